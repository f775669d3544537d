/*
 * Builds one button per screen from two parallel arrays, the screen classes and their titles,
 * chosen by the saved login type. Each button replaces the fragment in home_content with a new
 * instance of its screen, and a fresh start shows the first screen.
 */
package com.fennevia;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixmebex.dealndiscount.R;

/**
 * The home of a signed-in user: a row of buttons switches between the screens of the saved
 * login type.
 */
public class HomeActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// Compared ignoring case, so "merchant" also counts; any other value, including "" when
		// nothing was saved, gives the two consumer screens.
		boolean merchant = "Merchant".equalsIgnoreCase(Constants.getUserLoginType(this));
		final Class<?>[] screens = merchant
				? new Class<?>[] { HomeFragmentMarchant.class, CreateStoreFragment.class,
						CreateDealFragment.class, Profile.class }
				: new Class<?>[] { HomeFragmentConsumer.class, Profile.class };
		String[] titles = merchant
				? new String[] { "Deals", "Create Store", "Create Deal", "Profile" }
				: new String[] { "Deals", "Profile" };
		LinearLayout switcher = (LinearLayout) findViewById(R.id.home_switcher);
		for (int i = 0; i < screens.length; i++) {
			final Class<?> screen = screens[i];
			Button button = new Button(this);
			button.setText(titles[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					show(screen);
				}
			});
			// Width 0 with weight 1 splits the row evenly: four ways for a merchant, two for
			// others.
			switcher.addView(button, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// After a recreation the fragment manager restores the shown fragment itself, and
		// replacing it here would throw that state away.
		if (savedInstanceState == null) {
			show(screens[0]);
		}
	}

	private void show(Class<?> screen) {
		// Fragment.instantiate needs a public no-argument constructor in each screen class; no
		// back stack entry is added.
		getFragmentManager().beginTransaction()
				.replace(R.id.home_content, Fragment.instantiate(this, screen.getName()))
				.commit();
	}
}
