/*
 * Supplies this activity's page by passing its bundle to PeripheryFragment.newInstance.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;

public class PeripheryActivity extends FragmentPageActivity {
	
	@Override 
	public IndexedFragment getIndexedFragment(Bundle bundle) {
		return PeripheryFragment.newInstance(bundle);
	}
}
