/*
 * A print order's detail as the backend returns it, with the status code inherited from BaseBean.
 */
package com.cymezo.ErcunIDPhoto.domain;

import android.text.TextUtils;

import com.cymezo.ErcunIDPhoto.domain.bean.base.BaseBean;

/** A print order's detail: the serial number, the consignee and the delivery number once sent. */
public class OrderDetail extends BaseBean {
    private String result;
    private String serial_number;
    private String consignee_name;
    private String consignee_phone;
    private String consignee_addr;
    private String delivery_number;

    public String getResult() { return result; }

    public String getSerial_number() { return serial_number; }

    public String getConsignee_name() { return consignee_name; }

    public String getConsignee_phone() { return consignee_phone; }

    public String getConsignee_addr() { return consignee_addr; }

    public String getDelivery_number() { return delivery_number; }

    /**
     * True both when delivery_number is null and when it is an empty string, since
     * TextUtils.isEmpty checks for both.
     */
    public boolean isDelivery_numberEmpty() { return TextUtils.isEmpty(delivery_number); }
}
