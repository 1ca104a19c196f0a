/*
 * Hosts the mode page, supplying a ModeFragment built from the given bundle.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;

public class ModeActivity extends FragmentPageActivity {

	@Override
	public IndexedFragment getIndexedFragment(Bundle b){
		return ModeFragment.newInstance(b);
	}
}
