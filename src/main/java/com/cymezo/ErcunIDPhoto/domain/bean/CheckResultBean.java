/*
 * Serializable holder for a check outcome: an integer status, an error text and a CheckResult
 * object, kept next to whatever BaseBean adds. It has plain getters and setters and no logic of
 * its own.
 */
package com.cymezo.ErcunIDPhoto.domain.bean;

import com.cymezo.ErcunIDPhoto.domain.CheckResult;
import com.cymezo.ErcunIDPhoto.domain.bean.base.BaseBean;

import java.io.Serializable;

public class CheckResultBean extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int check_result;
	
	private String error;//返回检测失败
	
	private CheckResult result;

	public int getCheck_result() {
		return check_result;
	}

	public void setCheck_result(int check_result) {
		this.check_result = check_result;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public CheckResult getResult() {
		return result;
	}

	public void setResult(CheckResult result) {
		this.result = result;
	}
	
}
