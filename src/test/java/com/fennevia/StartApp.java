package com.fennevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmebex.dealndiscount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app (README: "Start the app"): the launcher activity in Robolectric, against the
 * Parse server of server/start.sh, with a GPS fix set as a phone has it. It prints what each
 * screen shows and saves a screenshot of it in target/screens/. With -Dapp.user and
 * -Dapp.password it then signs in through the guest's menu. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.setLocation(Double.parseDouble(System.getProperty("app.lat", "43.05")),
				Double.parseDouble(System.getProperty("app.lng", "-87.91")));

		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Activity screen = show(shadowOf(launcher).getNextStartedActivity());
		String user = System.getProperty("app.user");
		if (user != null && screen instanceof GuestUser) {
			shadowOf(screen).clickMenuItem(R.id.action_signin);
			Activity login = show(shadowOf(screen).getNextStartedActivity());
			((EditText) login.findViewById(R.id.etUserName)).setText(user);
			((EditText) login.findViewById(R.id.etPassword)).setText(System.getProperty("app.password", ""));
			login.findViewById(R.id.btSignIn).performClick();
			settle();
			Intent home = shadowOf(login).getNextStartedActivity();
			if (home == null) {
				print(login.getWindow().getDecorView());
			} else {
				show(home);
			}
		}
	}

	private Activity show(Intent intent) throws Exception {
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		settle();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getAbsolutePath());
		return activity;
	}

	/** Lets the background work and the server's answers reach the screen. */
	private static void settle() throws Exception {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
