/*
 * Hosts the cash-in/cash-out page by returning a CashinCashoutFragment built from the given
 * bundle.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;

/**
 * <b>АКТИВИТИ ДЛЯ ВНЕСЕНИЯ/ИЗЪЯТИЯ</b>
 *
 */
public class CashinCashoutActivity extends FragmentPageActivity {

    @Override
    public IndexedFragment getIndexedFragment(Bundle bundle) {
        return CashinCashoutFragment.newInstance(bundle);
    }

}
