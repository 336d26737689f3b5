package com.cymezo.ErcunIDPhoto.domain.bean;

import com.cymezo.ErcunIDPhoto.domain.Spec;
import com.cymezo.ErcunIDPhoto.domain.bean.base.BaseBean;

import java.util.List;

/** The spec search's answer: the specs found. */
public class SpecBean extends BaseBean {
    private List<Spec> specs;

    public List<Spec> getSpecs() {
        return specs;
    }
}
