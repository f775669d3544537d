/*
 * Plain holder of one user as Login.saveUser copies it from the server: identity, password,
 * verification flag, address parts, deal range, name, phone, picture bytes, email, user type and
 * times. Every field is set and read as given, with no checks.
 */
package com.fennevia.bean;

public class UserBean {

	private String	objectId;
	private String	userName;
	private String	password;
	/**
	 * Text "true" or "false", since Login stores String.valueOf of the server's boolean.
	 */
	private String	emailVerified;
	private String	address;
	private String	area;
	private String	city;
	private String	country;
	/**
	 * Filled from the server's DealRangeKM field as text, not as a number.
	 */
	private String	dealRange;
	private String	name;
	private String	phone;
	private String	pinCode;
	/**
	 * Picture bytes, or 1024 zero bytes when the server user has none; Utility.getPhoto yields
	 * null for those.
	 */
	private byte[]	profilePic;
	private String	state;
	private String	email;
	/**
	 * Copy of the server's usertype, the same value Login saves through Constants for
	 * HomeActivity.
	 */
	private String	userType;
	/**
	 * Login formats this, and updateAt, with the pattern "MMM dd, yyyy, HH:mm".
	 */
	private String	createdAt;
	private String	updateAt;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmailVerified() {
		return emailVerified;
	}

	public void setEmailVerified(String emailVerified) {
		this.emailVerified = emailVerified;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDealRange() {
		return dealRange;
	}

	public void setDealRange(String dealRange) {
		this.dealRange = dealRange;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPinCode() {
		return pinCode;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public byte[] getProfilePic() {
		return profilePic;
	}

	public void setProfilePic(byte[] profilePic) {
		this.profilePic = profilePic;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdateAt() {
		return updateAt;
	}

	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}

}
