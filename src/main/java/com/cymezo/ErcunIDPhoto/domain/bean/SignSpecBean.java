/*
 * Wraps a single Spec object as its result, adding nothing to BaseBean beyond that one getter and
 * setter.
 */
package com.cymezo.ErcunIDPhoto.domain.bean;

import com.cymezo.ErcunIDPhoto.domain.Spec;
import com.cymezo.ErcunIDPhoto.domain.bean.base.BaseBean;

public class SignSpecBean extends BaseBean {

	private Spec result;

	public Spec getResult() {
		return result;
	}

	public void setResult(Spec result) {
		this.result = result;
	}

}
