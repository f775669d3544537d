/*
 * Plain holder of one category: its object id, its name in categoryType, an integer order, and
 * creation and update times held as text. No method checks or converts a value.
 */
package com.fennevia.bean;

public class CategoryBean {

	private String	objectId;
	private String	categoryType;
	private int	order;
	private String	createAt;
	private String	updateAt;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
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
