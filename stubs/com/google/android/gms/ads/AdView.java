// Stand-in for Google's AdView: ads can't be served here; only its type is used.
package com.google.android.gms.ads;

public class AdView {
}
