package com.cymezo.ErcunIDPhoto.domain.bean;

import com.cymezo.ErcunIDPhoto.domain.bean.base.BaseBean;

/** The answer to a submitted print order: its message. */
public class ComposingBean extends BaseBean {
    private String result;

    public String getResult() {
        return result;
    }
}
