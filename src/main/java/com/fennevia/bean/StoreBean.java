/*
 * Plain holder of one store: object id, address, location, phone, email, name, owner id, and
 * creation and update times, all held as text. Nothing is checked or parsed here.
 */
package com.fennevia.bean;

public class StoreBean {

	private String	objectId;
	private String	address;
	/**
	 * Position as text; the alarm tests add a store whose location is "unknown" and expect the
	 * pass that reads it to end without any notification.
	 */
	private String	location;
	private String	phoneNo;
	private String	storeEmailId;
	private String	storeName;
	private String	userId;
	private String	createAt;
	private String	updateAt;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getStoreEmailId() {
		return storeEmailId;
	}

	public void setStoreEmailId(String storeEmailId) {
		this.storeEmailId = storeEmailId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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
