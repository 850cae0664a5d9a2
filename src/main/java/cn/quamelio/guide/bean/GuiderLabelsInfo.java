/*
 * Holds one guide label as four string fields with plain accessors, marked Serializable; fastjson
 * maps the JSON key "id" onto the uppercase ID property.
 */
package cn.quamelio.guide.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 导游标签
 */
public class GuiderLabelsInfo implements Serializable {
	/**
	 * Fixed serial version: Java serialization keeps accepting older serialized forms after field
	 * changes, so such changes must stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String ID;// 导游标签id
	private String styleId;// 标签id
	private String styleName;// 标签名称
	private String content;// 标签内容

	/**
	 * Both accessors carry the name "id", so fastjson reads and writes the lowercase key rather
	 * than a name derived from the getID/setID accessors.
	 */
	@JSONField(name = "id")
	public String getID() {
		return ID;
	}

	@JSONField(name = "id")
	public void setID(String ID) {
		this.ID = ID;
	}

	public String getStyleId() {
		return styleId;
	}

	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
