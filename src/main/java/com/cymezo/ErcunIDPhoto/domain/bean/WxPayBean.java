/*
 * The backend's answer to a WeChat Pay order: the status code comes from BaseBean, and the signed
 * request fields are nested in PayString.
 */
package com.cymezo.ErcunIDPhoto.domain.bean;

import com.cymezo.ErcunIDPhoto.domain.bean.base.BaseBean;

/** A WeChat Pay payment order: the fields of WeChat's pay request. */
public class WxPayBean extends BaseBean {
    private PayString order_string;

    public PayString getOrder_string() {
        return order_string;
    }

    /**
     * getOrder_string is null when the answer carried no order_string, so check it before reading
     * these fields.
     */
    public static class PayString {
        private String noncestr;
        private String partnerid;
        private String prepayid;
        private String timestamp;
        private String sign;

        public String getNoncestr() { return noncestr; }

        public String getPartnerid() { return partnerid; }

        public String getPrepayid() { return prepayid; }

        public String getTimestamp() { return timestamp; }

        public String getSign() { return sign; }
    }
}
