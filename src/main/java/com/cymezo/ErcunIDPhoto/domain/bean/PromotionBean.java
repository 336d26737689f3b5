package com.cymezo.ErcunIDPhoto.domain.bean;

import com.cymezo.ErcunIDPhoto.domain.bean.base.BaseBean;

/** A promotion code's discount in cents. */
public class PromotionBean extends BaseBean {
    private int price;

    public int getPrice() {
        return price;
    }
}
