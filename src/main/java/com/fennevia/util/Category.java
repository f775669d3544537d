/*
 * Pairs a category name with a boolean flag, which is set and read through setBoolCheck and
 * isBoolCheck.
 */
package com.fennevia.util;

public class Category {

	private String	name;
	private boolean	boolCheck;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isBoolCheck() {
		return boolCheck;
	}

	public void setBoolCheck(boolean boolCheck) {
		this.boolCheck = boolCheck;
	}

}
