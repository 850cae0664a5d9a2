/*
 * Describes one sellable service item as string fields with plain accessors; the price and the
 * on-sale flag stay as text.
 */
package cn.quamelio.guide.bean;

/**
 * 可售服务商品
 */
public class P04_ServiceData {
	private String title;// 服务名称
	private String standardId;// 商品标准id
	private String type;// 商品类型
	private String content;// 补充说明
	/**
	 * Price as text; nothing here parses it or checks its range.
	 */
	private String fee;// 价格
	/**
	 * Nothing normalises it, so null, lowercase or any other value matches neither documented
	 * state.
	 */
	private String is_valid;// 是否上架：Y 上架，N 下架

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStandardId() {
		return standardId;
	}

	public void setStandardId(String standardId) {
		this.standardId = standardId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getIs_valid() {
		return is_valid;
	}

	public void setIs_valid(String is_valid) {
		this.is_valid = is_valid;
	}
}
