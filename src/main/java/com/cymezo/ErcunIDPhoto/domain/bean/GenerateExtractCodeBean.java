package com.cymezo.ErcunIDPhoto.domain.bean;

import com.cymezo.ErcunIDPhoto.domain.bean.base.BaseBean;

/** The answer to a free order: its extraction code, or the message why there is none. */
public class GenerateExtractCodeBean extends BaseBean {
    private String result;

    public String getResult() {
        return result;
    }
}
