/*
 * Plain holder of one deal: object id, category, deal dates, image bytes, a store reference with
 * the store's name, template, title, description, owner id, contact phone and email, position, and
 * times. Every value is stored and returned as given; dates, times and position are text, so each
 * reader parses them itself.
 */
package com.fennevia.bean;

public class DealBean {

	private String	objectId;
	/**
	 * Kept in the case it was given; the tests store both "Food" and "food".
	 */
	private String	category;
	private String	dateofDeal;
	private String	dateofDeal1;
	/**
	 * Raw image bytes; Utility.getPhoto returns null for null, empty or undecodable bytes, and a
	 * list row then shows no image.
	 */
	private byte[]	dealImage;
	private String	dealStore;
	private String	dealStoreName;
	private String	dealTemplate;
	private String	dealTitle;
	private String	description;
	private String	userId;
	private String	createAt;
	private String	updateAt;
	private String	phone;
	private String	email;
	/**
	 * Latitude, like the longitude in lang, is text, so a value that is not a number fails only
	 * when a caller parses it.
	 */
	private String	lat;
	private String	lang;
	private String	dateTimestemp;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDateofDeal() {
		return dateofDeal;
	}

	public void setDateofDeal(String dateofDeal) {
		this.dateofDeal = dateofDeal;
	}

	public String getDateofDeal1() {
		return dateofDeal1;
	}

	public void setDateofDeal1(String dateofDeal1) {
		this.dateofDeal1 = dateofDeal1;
	}

	public byte[] getDealImage() {
		return dealImage;
	}

	public void setDealImage(byte[] dealImage) {
		this.dealImage = dealImage;
	}

	public String getDealStore() {
		return dealStore;
	}

	public void setDealStore(String dealStore) {
		this.dealStore = dealStore;
	}

	public String getDealStoreName() {
		return dealStoreName;
	}

	public void setDealStoreName(String dealStoreName) {
		this.dealStoreName = dealStoreName;
	}

	public String getDealTemplate() {
		return dealTemplate;
	}

	public void setDealTemplate(String dealTemplate) {
		this.dealTemplate = dealTemplate;
	}

	public String getDealTitle() {
		return dealTitle;
	}

	public void setDealTitle(String dealTitle) {
		this.dealTitle = dealTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLat() {
		return lat;
	}

	/**
	 * The setter is spelled setlat with a lower-case l, unlike getLat; callers must use this exact
	 * name.
	 */
	public void setlat(String lat) {
		this.lat = lat;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getDateTimestemp() {
		return dateTimestemp;
	}

	public void setDateTimestemp(String dateTimestemp) {
		this.dateTimestemp = dateTimestemp;
	}

}
