package com.cymezo.ErcunIDPhoto.domain.bean;

import com.cymezo.ErcunIDPhoto.domain.bean.base.BaseBean;

/** An Alipay payment order: the order string handed to the Alipay SDK. */
public class PayBean extends BaseBean {
    private String order_string;

    public String getOrder_string() {
        return order_string;
    }
}
