// Stand-in for Google's InterstitialAd: ads can't be served here, so it is never loaded.
package com.google.android.gms.ads;

public class InterstitialAd {

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
