package com.fennevia;

import android.app.Application;

import com.ixmebex.dealndiscount.R;
import com.parse.Parse;

/**
 * The app's start: connects Parse to the server named in the string resources.
 */
public class DealApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_app_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url)).build());
	}
}
