/*
 * Portrait host that builds the low-level command page from the extras of the launching intent.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;

public class LowLevelActivity extends FragmentPageActivity {
    @Override
    public IndexedFragment getIndexedFragment(Bundle bundle) {
        return LowLevelFragment.newInstance(bundle);
    }
}
