/*
 * Page activity whose pages are ReportsFragment instances built from the supplied bundle.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;

public class ReportsActivity extends FragmentPageActivity {

    @Override
    public IndexedFragment getIndexedFragment(Bundle b) {
        return ReportsFragment.newInstance(b);
    }
}
