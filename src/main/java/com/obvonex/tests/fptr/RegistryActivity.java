/*
 * Page activity whose pages are RegistryFragment instances built from the supplied bundle.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;

public class RegistryActivity extends FragmentPageActivity {

    @Override
    public IndexedFragment getIndexedFragment(Bundle b) {
        return RegistryFragment.newInstance(b);
    }

}
