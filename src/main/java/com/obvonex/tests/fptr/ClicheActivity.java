/*
 * Hosts the header/footer printing page by returning a ClicheFragment built from the given bundle.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;

/**
 * <b>АКТИВИТИ ДЛЯ ПЕЧАТИ ШАПКИ/ПОДВАЛА</b>
 *
 */
public class ClicheActivity extends FragmentPageActivity {

    @Override
    public IndexedFragment getIndexedFragment(Bundle bundle) {
        return ClicheFragment.newInstance(bundle);
    }

}
