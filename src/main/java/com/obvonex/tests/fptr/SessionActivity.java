/*
 * Page activity whose page fragment is a SessionFragment built from the bundle.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;

public class SessionActivity extends FragmentPageActivity {

	@Override
	public IndexedFragment getIndexedFragment(Bundle b) {
		return SessionFragment.newInstance(b);
	}

}
