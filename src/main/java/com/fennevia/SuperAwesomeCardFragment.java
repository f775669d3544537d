package com.fennevia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One page of the category pager. It shows only the category name: the screens show the deal
 * list of the selected category themselves, outside the pager.
 */
public class SuperAwesomeCardFragment extends Fragment {

	private static final String	ARG_NAME	= "name";

	public static SuperAwesomeCardFragment newInstance(int position, String name) {
		SuperAwesomeCardFragment fragment = new SuperAwesomeCardFragment();
		Bundle args = new Bundle();
		args.putString(ARG_NAME, name);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView textView = new TextView(getActivity());
		textView.setGravity(Gravity.CENTER);
		textView.setText(getArguments().getString(ARG_NAME));
		return textView;
	}

}
