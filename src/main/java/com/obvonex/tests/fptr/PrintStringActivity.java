/*
 * Supplies this activity's page by passing its bundle to PrintStringFragment.newInstance.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;

public class PrintStringActivity extends FragmentPageActivity {
	
	@Override 
	public IndexedFragment getIndexedFragment(Bundle bundle) {
		return PrintStringFragment.newInstance(bundle);
	}
}
