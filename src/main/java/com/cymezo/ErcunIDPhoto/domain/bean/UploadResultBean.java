/*
 * Serializable holder whose only field is a nested Result. Result groups the order id, serial
 * number, print id, check status and CheckResult, the fee, and three lists of full-size URLs,
 * small-print URLs and sizes. Result is a non-static inner class, so each one belongs to an
 * enclosing UploadResultBean.
 */
package com.cymezo.ErcunIDPhoto.domain.bean;

import com.cymezo.ErcunIDPhoto.domain.CheckResult;
import com.cymezo.ErcunIDPhoto.domain.bean.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class UploadResultBean extends BaseBean implements Serializable{

	private static final long serialVersionUID = 3L;
	private Result result;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * Serializing a Result also writes its hidden reference to the enclosing UploadResultBean, so
	 * the outer class has to stay Serializable too.
	 */
	public class Result implements Serializable{
		private static final long serialVersionUID = 4L;
		private int check;
		private String order_id;
		private String serial_number;//流水号
		private String order_id_print;//打印小图的id
		private CheckResult check_result;
		private int is_print;//是否已经打印过，0，1
		/**
		 * Held as a float here, while the order beans keep fee as a string.
		 */
		private float fee;
		/**
		 * The three lists are set independently, and nothing here checks that url, url_print and
		 * size have matching lengths.
		 */
		private List<String> url;//大图地址
		private List<String> url_print;//小图地址
		private List<Integer> size;//尺寸
		public List<Integer> getSize() {
			return size;
		}

		public void setSize(List<Integer> size) {
			this.size = size;
		}

		public List<String> getUrl_print() {
			return url_print;
		}

		public void setUrl_print(List<String> url_print) {
			this.url_print = url_print;
		}

		public List<String> getUrl() {
			return url;
		}

		public void setUrl(List<String> url) {
			this.url = url;
		}

		public int getCheck() {
			return check;
		}

		public float getFee() {
			return fee;
		}

		public void setFee(float fee) {
			this.fee = fee;
		}

		public String getOrder_id_print() {
			return order_id_print;
		}

		public void setOrder_id_print(String order_id_print) {
			this.order_id_print = order_id_print;
		}

		public void setCheck(int check) {
			this.check = check;
		}

		public String getOrder_id() {
			return order_id;
		}

		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}

		public String getSerial_number() {
			return serial_number;
		}

		public void setSerial_number(String serial_number) {
			this.serial_number = serial_number;
		}

		public CheckResult getCheck_result() {
			return check_result;
		}

		public void setCheck_result(CheckResult check_result) {
			this.check_result = check_result;
		}

		public int getIs_print() {
			return is_print;
		}

		public void setIs_print(int is_print) {
			this.is_print = is_print;
		}

		@Override
		public String toString() {
			return "Result{" +
					"check=" + check +
					", order_id='" + order_id + '\'' +
					", serial_number='" + serial_number + '\'' +
					", order_id_print='" + order_id_print + '\'' +
					", check_result=" + check_result +
					", is_print=" + is_print +
					", url='" + url + '\'' +
					", url_print='" + url_print + '\'' +
					'}';
		}
	}
}
