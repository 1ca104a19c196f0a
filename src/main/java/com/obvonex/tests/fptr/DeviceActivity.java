/*
 * Hosts the device information page by returning a DeviceFragment built from the given bundle.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;

/**
 * <b>АКТИВИТИ ДЛЯ ИНФОРМАЦИИ О УСТРОЙСТВЕ</b>
 *
 */
public class DeviceActivity extends FragmentPageActivity {

    @Override
    public IndexedFragment getIndexedFragment(Bundle bundle) {
        return DeviceFragment.newInstance(bundle);
    }

}
