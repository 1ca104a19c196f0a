/*
 * Supplies this activity's page by passing its bundle to PrintBarcodeFragment.newInstance.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;

public class PrintBarcodeActivity extends FragmentPageActivity {
	
	@Override 
	public IndexedFragment getIndexedFragment(Bundle bundle) {
		return PrintBarcodeFragment.newInstance(bundle);
	}
}
