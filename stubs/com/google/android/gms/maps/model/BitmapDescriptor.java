// Stand-in for Google Maps' BitmapDescriptor: the picture of a pin, which nothing draws here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
