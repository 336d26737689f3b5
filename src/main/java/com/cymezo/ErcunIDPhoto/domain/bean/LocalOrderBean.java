/*
 * Holds a list of OrderList records. Each record describes one photo order: its spec, creation
 * time, image addresses, serial number, fee text, print state and a checked flag. The outer bean
 * only wraps the list, and each OrderList instance is bound to an enclosing LocalOrderBean. All
 * values are plain strings, ints or a boolean set from outside.
 */
package com.cymezo.ErcunIDPhoto.domain.bean;

import com.cymezo.ErcunIDPhoto.domain.bean.base.BaseBean;

import java.util.List;

public class LocalOrderBean extends BaseBean {
	/**
	 * Reached through getOrder_list and setOrder_list. The setter keeps the caller's list
	 * reference itself, so later edits to that list show up here, and a null is stored as is.
	 */
	private List<OrderList> order_list_final_ordered;

	public List<OrderList> getOrder_list() {
		return order_list_final_ordered;
	}

	public void setOrder_list(List<OrderList> order_list) {
		order_list_final_ordered = order_list;
	}

	@Override
	public String toString() {
		// Prints the list under the label order_list_already, and each element appears through
		// OrderList.toString.
		return "LocalOrderBean{" +
				"order_list_already=" + order_list_final_ordered +
				'}';
	}

	/**
	 * A non-static inner class, so creating one needs an enclosing LocalOrderBean instance, as in
	 * outer.new OrderList().
	 */
	public class OrderList {
		private String order_id;
		private String spec_name;// 规格
		private String create_time;// 创建时间
		private String url;// url地址
		private int back_number;// 连拍张数
		private String serial_number;//流水号
		private String fee; //所需费用
		private int order_state;
		/**
		 * Starts false for every new record and changes only through setChecked.
		 */
		private boolean isChecked = false;
		private String order_id_print;//打印小图的id
		private int is_print;//是否已经打印过，0，1
		private String composing_price;//组合的价格
		private String url_print;//组合的小图地址
		private int spec_id;

		public String getFee() {
			return fee;
		}

		public void setFee(String fee) {
			this.fee = fee;
		}

		public int getOrder_state() {
			return order_state;
		}

		public void setOrder_state(int order_state) {
			this.order_state = order_state;
		}

		public String getComposing_price() {
			return composing_price;
		}

		public void setComposing_price(String composing_price) {
			this.composing_price = composing_price;
		}

		/**
		 * getComposingUrl and setComposingUrl read and write url_print, so the composing URL and
		 * url_print are the same value.
		 */
		public String getComposingUrl() {
			return url_print;
		}

		public void setComposingUrl(String composingUrl) {
			this.url_print = composingUrl;
		}

		public String getOrder_id_print() {
			return order_id_print;
		}

		public void setOrder_id_print(String order_id_print) {
			this.order_id_print = order_id_print;
		}

		public int getBack_number() {
			return back_number;
		}

		public void setBack_number(int back_number) {
			this.back_number = back_number;
		}

		public int getIs_print() {
			return is_print;
		}

		public void setIs_print(int is_print) {
			this.is_print = is_print;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean checked) {
			isChecked = checked;
		}

		public String getOrder_id() {
			return order_id;
		}

		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}

		public String getSpec_name() {
			return spec_name;
		}

		public void setSpec_name(String spec_name) {
			this.spec_name = spec_name;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getSerial_number() {
			return serial_number;
		}

		public void setSerial_number(String serial_number) {
			this.serial_number = serial_number;
		}

		public int getSpec_id() {
			return spec_id;
		}

		public void setSpec_id(int spec_id) {
			this.spec_id = spec_id;
		}

		@Override
		public String toString() {
			// Leaves out fee, order_state, back_number, order_id_print, composing_price and
			// url_print. It prints spec_id between quotes even though it is an int, as in
			// spec_id='3'.
			return "OrderList{" +
					"order_id='" + order_id + '\'' +
					", spec_name='" + spec_name + '\'' +
					", create_time=" + create_time +
					", url='" + url + '\'' +
					", serial_number='" + serial_number + '\'' +
					", spec_id='" + spec_id + '\'' +
					", isChecked=" + isChecked +
					", is_print=" + is_print +
					'}';
		}
	}
}
