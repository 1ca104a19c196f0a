package com.obvonex.tests.fptr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page shown beside the menu when no page is picked (a header, or nothing yet).
 */
public class NotFoundFragment extends IndexedFragment {

	public static NotFoundFragment newInstance(int index) {
		NotFoundFragment fr = new NotFoundFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		fr.setArguments(args);

		return fr;
	}

	@Override
	public void onCreate(Bundle myBundle) {
		super.onCreate(myBundle);
		setShownIndex(getArguments().getInt("index", 0));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.not_found_page, container, false);
	}
}
