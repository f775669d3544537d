// Stand-in for Google Maps' MapView: Play services can't run here, so this is a plain
// FrameLayout that draws no map and keeps one GoogleMap stand-in that records what it is given.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final GoogleMap map = new GoogleMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The same map on every call. */
	public GoogleMap getMap() {
		return map;
	}

	// The lifecycle calls a host forwards; with no map to draw they do nothing.

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}
}
