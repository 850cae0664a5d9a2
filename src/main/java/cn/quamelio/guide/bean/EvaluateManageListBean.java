/*
 * Holds one review entry as strings: the reviewer's name and avatar, the review text, the order
 * and seller ids it refers to, and three separate scores.
 */
package cn.quamelio.guide.bean;

/**
 * 评价列表项
 */
public class EvaluateManageListBean {

	private String headImagePath;// 评价人头像
	/**
	 * The three scores are stored independently as text. Nothing here combines them, so an average
	 * needs each one parsed by the caller.
	 */
	private String score_fwzl;// 服务质量
	private String score_fwtd;// 服务态度
	private String score_msxf;// 描述相符
	/**
	 * The order number links the review to its order; the bean holds no other order details.
	 */
	private String order_number;// 订单号
	private String seller_id;// 导游id
	private String name;// 评价人
	private String content;// 评价内容

	public String getHeadImagePath() {
		return headImagePath;
	}

	public void setHeadImagePath(String headImagePath) {
		this.headImagePath = headImagePath;
	}

	public String getScore_fwzl() {
		return score_fwzl;
	}

	public void setScore_fwzl(String score_fwzl) {
		this.score_fwzl = score_fwzl;
	}

	public String getScore_fwtd() {
		return score_fwtd;
	}

	public void setScore_fwtd(String score_fwtd) {
		this.score_fwtd = score_fwtd;
	}

	public String getScore_msxf() {
		return score_msxf;
	}

	public void setScore_msxf(String score_msxf) {
		this.score_msxf = score_msxf;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
