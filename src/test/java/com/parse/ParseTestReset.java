package com.parse;

/**
 * Test helper: Parse keeps its set-up in static fields, which outlive the Application that
 * Robolectric makes anew for each test.
 */
public class ParseTestReset {

	public static void destroy() {
		try {
			Parse.destroy();
		} catch (NullPointerException e) {
			// The offline command queue's own clean-up fails under Robolectric: do the rest.
			ParseCorePlugins.getInstance().reset();
			ParsePlugins.reset();
		}
	}
}
