// Stand-in for the AppRate rating prompt (not served): it shows nothing.
package com.tjeannin.apprate;

import android.app.Activity;

public class AppRate {

	public AppRate(Activity activity) {
	}

	public void init() {
	}
}
