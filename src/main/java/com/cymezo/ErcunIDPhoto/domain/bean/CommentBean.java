/*
 * Carries one integer control status on top of BaseBean, with a readable toString for logging.
 */
package com.cymezo.ErcunIDPhoto.domain.bean;

import com.cymezo.ErcunIDPhoto.domain.bean.base.BaseBean;

public class CommentBean extends BaseBean {

	private int control_status; //控制状态码

	/**
	 * There is no no-argument constructor, so every instance starts with an explicit status.
	 */
	public CommentBean(int control_status) {
		super();
		this.control_status = control_status;
	}

	public int getControl_status() {
		return control_status;
	}

	public void setControl_status(int control_status) {
		this.control_status = control_status;
	}

	@Override
	public String toString() {
		return "CommentBean{" +
				"control_status=" + control_status +
				'}';
	}
}
