/*
 * Supplies a RegistrationFragment, built from the passed Bundle arguments, as this activity's
 * fragment.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;

public class RegistrationActivity extends FragmentPageActivity {

	@Override
	public IndexedFragment getIndexedFragment(Bundle args) {
		return RegistrationFragment.newInstance(args);
	}

}
