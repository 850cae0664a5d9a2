/*
 * Holds one settlement application as strings: its totals, plus an application time and a
 * settlement time in the yyyy-MM-dd HH:mm:ss form noted on the fields.
 */
package cn.quamelio.guide.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 结算申请（结算中、已结算）
 */
public class C05_JieSuanZhongData {
	private String ID;// 申请单号
	/**
	 * In this fixed-width format, text order matches time order: 2020-01-09 08:00:00 sorts before
	 * 2020-01-10 07:00:00.
	 */
	private String apply_time;// 申请时间 yyyy-MM-dd HH:mm:ss
	private String order_total_amount;// 订单总金额
	private String refound_total_amount;// 退款总金额
	private String balance_total_amount;// 结算总金额
	private String fini_time;// 结算时间 yyyy-MM-dd HH:mm:ss

	/**
	 * The JSONField annotations on the getter and setter pin this property's JSON key to exactly
	 * ID for both reading and writing, whatever name the bean rules would derive from getID.
	 */
	@JSONField(name = "ID")
	public String getID() {
		return ID;
	}

	@JSONField(name = "ID")
	public void setID(String ID) {
		this.ID = ID;
	}

	public String getApply_time() {
		return apply_time;
	}

	public void setApply_time(String apply_time) {
		this.apply_time = apply_time;
	}

	public String getOrder_total_amount() {
		return order_total_amount;
	}

	public void setOrder_total_amount(String order_total_amount) {
		this.order_total_amount = order_total_amount;
	}

	public String getRefound_total_amount() {
		return refound_total_amount;
	}

	public void setRefound_total_amount(String refound_total_amount) {
		this.refound_total_amount = refound_total_amount;
	}

	public String getBalance_total_amount() {
		return balance_total_amount;
	}

	public void setBalance_total_amount(String balance_total_amount) {
		this.balance_total_amount = balance_total_amount;
	}

	public String getFini_time() {
		return fini_time;
	}

	public void setFini_time(String fini_time) {
		this.fini_time = fini_time;
	}
}
