/*
 * Hosts the date and time page by returning a DateTimeFragment built from the given bundle.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;

/**
 * <b>АКТИВИТИ ДЛЯ ДАТЫ И ВРЕМЕНИ</b>
 *
 */
public class DateTimeActivity extends FragmentPageActivity {

    @Override
    public IndexedFragment getIndexedFragment(Bundle bundle) {
        return DateTimeFragment.newInstance(bundle);
    }

}
