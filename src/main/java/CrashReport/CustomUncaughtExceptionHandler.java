/*
 * Builds a text crash report from an uncaught throwable and saves it before normal crash handling
 * goes on. The report holds the throwable's string form, its stack frames and the frames of its
 * direct cause. It is logged, then written to the app-private file "stack.trace", and the
 * throwable is then handed to the handler that was the default when the Activity constructor ran.
 * On the way, the Android release, brand, device and package details are read through the
 * Activity's resources and package manager, but only the exception report goes into the file. If
 * this instance is still the default handler when it is finalized, the earlier handler is put
 * back.
 */
package CrashReport;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.ixmebex.dealndiscount.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * The process default handler captured when the Activity constructor ran. Every crash is
	 * passed on to it after the report is saved, so the usual crash behaviour still follows.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH;
	private Activity app = null;

	public CustomUncaughtExceptionHandler() {
	}

	/**
	 * The Activity supplies the string resources, the package manager and the private file storage
	 * that the crash path uses.
	 */
	public CustomUncaughtExceptionHandler(Activity app) {
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		this.app = app;

	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {

		// get the Stack trace
		StackTraceElement[] arr = e.getStackTrace();
		// The report starts with the throwable's class and message, followed by one line per stack
		// frame, each indented four spaces.
		String report = e.toString() + "\n\n";
		report += "--------- Stack trace ---------\n\n";
		for (int i = 0; i < arr.length; i++) {
			report += "    " + arr[i].toString() + "\n";
		}
		report += "-------------------------------\n\n";

		// get a cause if any
		report += "--------- Cause ---------\n\n";
		// Only the direct cause is added. Causes further down the chain are not walked.
		Throwable cause = e.getCause();
		if (cause != null) {
			report += cause.toString() + "\n\n";
			arr = cause.getStackTrace();
			for (int i = 0; i < arr.length; i++) {
				report += "    " + arr[i].toString() + "\n";
			}
		}
		report += "-------------------------------\n\n";
		Log.i("report", report);

		Log.i("send mail", "start");

		// Any failure while reading device or package details is logged and swallowed, so the file
		// write and the hand-off below still run.
		try {
			StringBuffer buf = new StringBuffer();

			String version_release = "<b>Version Release</b>";
			Spanned conBold = Html.fromHtml(version_release);
			buf.append("\n" + conBold + " = {" + Build.VERSION.RELEASE + "}");
			buf.append("\n" + app.getResources().getString(R.string.brand)
					+ " = {" + Build.BRAND + "}");
			buf.append("\n" + app.getResources().getString(R.string.device)
					+ " = {" + Build.DEVICE + "}");

			String content = buf.toString();

			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss z");
			Date now = new Date();
			String currentDateandTime = sdf.format(now);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			PackageManager pManager = app.getPackageManager();

			try {

				PackageInfo info = pManager.getPackageInfo(app.getPackageName(),
						0);

				String packageInfo = app.getResources().getString(R.string.package_name) + " = "
						+ info.packageName + " " + "(" + info.versionName + ")"
						+ "  " + currentDateandTime;
				String versionInfo = app.getResources().getString(R.string.version_code) + " = "
						+ info.versionCode + "\n"
						+ app.getResources().getString(R.string.version_name)
						+ " = " + info.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			catch (Exception e1) {
				Log.e("SendMail", e1.getMessage(), e1);
			}

		} catch (Exception e1) {
			Log.e("SendMail", e1.getMessage(), e1);
		}
		Log.i("send mail", "stop");
		// MODE_PRIVATE replaces any earlier stack.trace, so only the latest crash report is kept.
		// Write errors are ignored so the hand-off still happens.
		try {
			FileOutputStream trace = app.openFileOutput("stack.trace",
					Context.MODE_PRIVATE);
			trace.write(report.getBytes());
			trace.close();
		} catch (IOException ioe) {
		}

		// Passes the same thread and throwable on, leaving the final crash handling to the earlier
		// default handler.
		defaultUEH.uncaughtException(t, e);
	}

	@Override
	protected void finalize() throws Throwable {
		// restore the previous default handler if this one is still installed
		if (Thread.getDefaultUncaughtExceptionHandler().equals(this)) {
			Thread.setDefaultUncaughtExceptionHandler(defaultUEH);
		}
		super.finalize();
	}
}
