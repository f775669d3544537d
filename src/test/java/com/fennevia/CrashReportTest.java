/*
 * Checks that the crash handler writes a readable crash report into the app's files directory and
 * then passes the same throwable on to the default handler. The test replaces the JVM-wide default
 * handler with a recording lambda, calls the handler directly, and parses "stack.trace". It
 * restores the old default afterwards, even if an assertion fails.
 */
package com.fennevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import CrashReport.CustomUncaughtExceptionHandler;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@After
	public void tearDown() {
		TestSupport.resetParse();
	}

	@Test
	public void writesStackTraceThenHandsOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<Throwable>();
		// The recorder is installed before the handler is built, so it is the default handler
		// whatever the handler is given the crash.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		try {
			Activity screen = Robolectric.buildActivity(Login.class).setup().get();
			CustomUncaughtExceptionHandler handler = new CustomUncaughtExceptionHandler(screen);
			Throwable cause = new IllegalStateException("disk full");
			Throwable crash = new RuntimeException("save failed", cause);
			// The handler is called directly on the test thread, so the file exists once this call
			// returns and nothing has to be waited for.
			handler.uncaughtException(Thread.currentThread(), crash);

			String report = TestSupport.read(new FileInputStream(new File(screen.getFilesDir(), "stack.trace")));
			assertTrue(report, report.startsWith("java.lang.RuntimeException: save failed\n"));
			// Each frame is expected on its own line after a blank line, indented by four spaces;
			// only the first frame of each trace is checked.
			assertTrue(report, report.contains("--------- Stack trace ---------\n\n    " + crash.getStackTrace()[0] + "\n"));
			assertTrue(report, report.contains("--------- Cause ---------\n\njava.lang.IllegalStateException: disk full\n\n    "
					+ cause.getStackTrace()[0] + "\n"));
			// The crash must be passed on exactly once, and as the same object, not the wrapped
			// cause.
			assertEquals(Collections.singletonList(crash), handedOn);
		} finally {
			// The default handler is shared by the whole JVM, so leaving the recorder in place
			// would swallow crashes in later tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
