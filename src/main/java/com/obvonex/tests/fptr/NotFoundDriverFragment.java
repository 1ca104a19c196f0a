/*
 * Shows the page for a register driver that can't be found; newInstance keeps the menu index in
 * the fragment's arguments, and onCreate passes it to setShownIndex, so the index is kept when the
 * fragment is recreated.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page shown when the driver of the register can't be found.
 */
public class NotFoundDriverFragment extends IndexedFragment {

	public static NotFoundDriverFragment newInstance(int index) {
		NotFoundDriverFragment fr = new NotFoundDriverFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		fr.setArguments(args);

		return fr;
	}

	/**
	 * Takes the index from a bundle such as an activity's extras, using 0 when it is absent.
	 */
	public static NotFoundDriverFragment newInstance(Bundle bundle) {
		int index = bundle.getInt("index", 0);
		return newInstance(index);
	}

	@Override
	public void onCreate(Bundle myBundle) {
		super.onCreate(myBundle);
		setShownIndex(getArguments().getInt("index", 0));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.not_found_service_page, container, false);
	}
}
