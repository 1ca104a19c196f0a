/*
 * Hosts a page whose fragment NotFoundDriverFragment builds from the given bundle.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;

public class NotFoundDriverActivity extends FragmentPageActivity {
	@Override
	public IndexedFragment getIndexedFragment(Bundle b){
		return NotFoundDriverFragment.newInstance(b);
	}
}
