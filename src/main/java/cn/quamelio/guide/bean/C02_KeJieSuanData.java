/*
 * Holds one finance order entirely as strings, so amounts, completion time and the status code are
 * text that callers must convert before computing.
 */
package cn.quamelio.guide.bean;

/**
 * 财务订单（可结算、待确认、结算明细）
 */
public class C02_KeJieSuanData {
	private String order_number;// 订单号
	private String order_type_name;// 订单类型名称
	private String actual_time;// 完成时间
	private String buyer_real_name;// 游客姓名
	private String buyer_mobile;// 游客手机号码
	/**
	 * Amounts must be parsed before any arithmetic. The refund, settleable and settled amounts are
	 * stored separately, and nothing here derives one from another.
	 */
	private String amount;// 订单总金额
	private String refund_amount;// 退款金额
	private String can_balance_amount;// 可结算金额
	private String balance_amount;// 结算金额
	private String status;// 订单状态：0 待付款 … 7 退款中

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getOrder_type_name() {
		return order_type_name;
	}

	public void setOrder_type_name(String order_type_name) {
		this.order_type_name = order_type_name;
	}

	public String getActual_time() {
		return actual_time;
	}

	public void setActual_time(String actual_time) {
		this.actual_time = actual_time;
	}

	public String getBuyer_real_name() {
		return buyer_real_name;
	}

	public void setBuyer_real_name(String buyer_real_name) {
		this.buyer_real_name = buyer_real_name;
	}

	public String getBuyer_mobile() {
		return buyer_mobile;
	}

	public void setBuyer_mobile(String buyer_mobile) {
		this.buyer_mobile = buyer_mobile;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getRefund_amount() {
		return refund_amount;
	}

	public void setRefund_amount(String refund_amount) {
		this.refund_amount = refund_amount;
	}

	public String getCan_balance_amount() {
		return can_balance_amount;
	}

	public void setCan_balance_amount(String can_balance_amount) {
		this.can_balance_amount = can_balance_amount;
	}

	public String getBalance_amount() {
		return balance_amount;
	}

	public void setBalance_amount(String balance_amount) {
		this.balance_amount = balance_amount;
	}

	/**
	 * The status code is kept as a string, so compare it with string values, not ints.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
