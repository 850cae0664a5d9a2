/*
 * Carries one order row for a list, with every value held as a string. Amounts, quantities, dates
 * and status codes stay in the form they arrive in, and any parsing or formatting happens where
 * they are used. There are only plain getters and setters, with no validation or defaults, so
 * unset fields read as null.
 */
package cn.quamelio.guide.bean;

/**
 * 订单列表项
 */
public class OrderFragmentBean {

	private String orderId;// 订单ID
	/**
	 * The accessor names keep the underscore (getPlat_status), so a getter/setter-based JSON
	 * mapper sees the property as plat_status; renaming either the field or its accessors changes
	 * the key it matches.
	 */
	private String plat_status;// 平台仲裁状态
	private String status;// 订单状态
	private String seller_iscertain;// 卖家是否确认仲裁
	private String orderNumber;// 订单编号
	/**
	 * Kept as text: nothing here parses or checks it, so an empty or non-numeric value passes
	 * through unchanged.
	 */
	private String amount;// 订单金额
	/**
	 * UpdateMoneyDialog passes a refTitle through StringUtils.cutOut2, which keeps the text before
	 * the first "|" and falls back to the whole title when there is none.
	 */
	private String refTitle;// 商品名称
	private String num;// 数量
	private String refDate;// 出发时间
	/**
	 * Also text; UpdateMoneyDialog shows a refundAmount argument as is when opened with status
	 * "3".
	 */
	private String refundAmount;// 退款金额
	private String reason;// 退款理由
	private String refImg;// 封面图片
	private String unitPrice;// 单价
	private String orderType;// 订单类型

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPlat_status() {
		return plat_status;
	}

	public void setPlat_status(String plat_status) {
		this.plat_status = plat_status;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSeller_iscertain() {
		return seller_iscertain;
	}

	public void setSeller_iscertain(String seller_iscertain) {
		this.seller_iscertain = seller_iscertain;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getRefTitle() {
		return refTitle;
	}

	public void setRefTitle(String refTitle) {
		this.refTitle = refTitle;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getRefDate() {
		return refDate;
	}

	public void setRefDate(String refDate) {
		this.refDate = refDate;
	}

	public String getRefundAmount() {
		return refundAmount;
	}

	public void setRefundAmount(String refundAmount) {
		this.refundAmount = refundAmount;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getRefImg() {
		return refImg;
	}

	public void setRefImg(String refImg) {
		this.refImg = refImg;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
}
