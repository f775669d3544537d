/*
 * Holds the app's custom permission names as string constants inside the nested permission class.
 */
package com.ixmebex.dealndiscount;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE=
				"com.ixmebex.dealndiscount.permission.C2D_MESSAGE";
		public static final java.lang.String MAPS_RECEIVE=
				"com.ixmebex.dealndiscount.permission.MAPS_RECEIVE";
	}
}
