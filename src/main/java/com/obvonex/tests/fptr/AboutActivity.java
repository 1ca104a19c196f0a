/*
 * Hosts the about page by returning an AboutFragment built from the bundle it is given.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;

/**
 * <b>АКТИВИТИ ДЛЯ ИНФОРМАЦИИ О СОФТЕ</b>
 *
 */
public class AboutActivity extends FragmentPageActivity {

    @Override
    public IndexedFragment getIndexedFragment(Bundle bundle) {
        return AboutFragment.newInstance(bundle);
    }

}
