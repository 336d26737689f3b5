package com.cymezo.ErcunIDPhoto.domain.bean.base;

/** The answer's status code ("200" is success) common to the backend's answers. */
public class BaseBean {
    private String code;

    public BaseBean() {
    }

    public String getCode() {
        return code;
    }
}
