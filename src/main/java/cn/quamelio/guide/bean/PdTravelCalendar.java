/*
 * Describes one day in a guide's calendar: the date as yyyy-MM-dd text and whether it comes from
 * an order or from the guide's own mark.
 */
package cn.quamelio.guide.bean;

/**
 * 导游日历中的一天
 */
public class PdTravelCalendar {

	private String isOrder;// Y 有订单，N 导游标记的日期
	private String serviceDate;// 日期 yyyy-MM-dd

	public String getIsOrder() {
		return isOrder;
	}

	public void setIsOrder(String isOrder) {
		this.isOrder = isOrder;
	}

	public String getServiceDate() {
		return serviceDate;
	}

	public void setServiceDate(String serviceDate) {
		this.serviceDate = serviceDate;
	}
}
