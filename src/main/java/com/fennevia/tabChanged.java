/*
 * Declares a single callback that receives the current tab index as an int.
 */
package com.fennevia;

public interface tabChanged {
	public void tabChanged(int current);

}
