/*
 * Plain holder of one theme colour as text, with its object id and its creation and update times,
 * also text; nothing is parsed or validated here.
 */
package com.fennevia.bean;

public class ThemeColorBean {

	private String	objectId;
	private String	themeColor;
	private String	createAt;
	private String	updateAt;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getThemeColor() {
		return themeColor;
	}

	public void setThemeColor(String themeColor) {
		this.themeColor = themeColor;
	}

	public String getCreateAt() {
		return createAt;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}

	public String getUpdateAt() {
		return updateAt;
	}

	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}

}
