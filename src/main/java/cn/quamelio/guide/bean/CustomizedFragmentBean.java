/*
 * Holds one customization list item as plain strings, pairing the request's identifiers with its
 * reply's id and status and the display fields a list row needs.
 */
package cn.quamelio.guide.bean;

/**
 * 定制列表项
 */
public class CustomizedFragmentBean {

	private String made_id;// 定制ID
	private String answer_id;// 回复ID
	/**
	 * Reply status is plain text, and no set of allowed values is defined here.
	 */
	private String replyStatus;// 回复状态
	private String headImagePath;// 头像
	private String made_no;// 定制编号
	private String name;// 名称
	/**
	 * The day count is text, so numeric use needs parsing.
	 */
	private String days;// 天数

	public String getMade_id() {
		return made_id;
	}

	public void setMade_id(String made_id) {
		this.made_id = made_id;
	}

	public String getAnswer_id() {
		return answer_id;
	}

	public void setAnswer_id(String answer_id) {
		this.answer_id = answer_id;
	}

	public String getReplyStatus() {
		return replyStatus;
	}

	public void setReplyStatus(String replyStatus) {
		this.replyStatus = replyStatus;
	}

	public String getHeadImagePath() {
		return headImagePath;
	}

	public void setHeadImagePath(String headImagePath) {
		this.headImagePath = headImagePath;
	}

	public String getMade_no() {
		return made_no;
	}

	public void setMade_no(String made_no) {
		this.made_no = made_no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}
}
