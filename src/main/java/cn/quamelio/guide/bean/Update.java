/*
 * Holds server update information: download address, version string and release notes, all as text
 * with plain accessors.
 */
package cn.quamelio.guide.bean;

/**
 * 版本更新信息
 */
public class Update {
	private String appurl;// 下载地址
	private String versionnum;// 版本号
	private String remark;// 更新说明

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}

	public String getVersionnum() {
		return versionnum;
	}

	public void setVersionnum(String versionnum) {
		this.versionnum = versionnum;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
