/*
 * Hosts the main menu and routes each menu id to a page. In landscape the page is shown as a
 * fragment in the details pane. In portrait a separate activity is started with the id as the
 * "index" extra, and the page activity turns it back into the same fragment. Without a driver,
 * most ids are routed to the driver-not-found page. A second Back press within two seconds
 * disables the device and finishes the activity.
 */
package com.obvonex.tests.fptr;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.obvonex.drivers.fptr.FptrImpl;

public class MainActivity extends FragmentActivity {
    /**
     * Time of the last Back press that showed the exit hint. Because it starts at 0, the first
     * press always shows the hint.
     */
    private long backPressedTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        setContentView(R.layout.main);
    }

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.hold, R.anim.pull_out_to_right);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        long t = System.currentTimeMillis();
        // Presses at t and t+1500 ms exit. Presses at t and t+2500 ms show the hint again and
        // restart the two-second window.
        if (t - backPressedTime > 2000) {    // 2 secs
            backPressedTime = t;
            Toast.makeText(this, "Нажмите Back еще раз для выхода", Toast.LENGTH_SHORT).show();
        } else {    // this guy is serious
            // clean up
            if (getECR() != null) {
                // The device is disabled only on a confirmed exit, not on the first press.
                getECR().enableDevice(false);
            }
            finish();
            super.onBackPressed();
        }
    }

    private FptrImpl getECR() {
        return ((TestApplication) getApplication()).getFptr();
    }

    /**
     * Check whether the activity is in multi-pane mode (i.e. we're showing a list + details using
     * two fragments.
     */
    public boolean isMultiPane() {
        // Orientation alone decides the layout mode. FragmentPageActivity uses the same test to
        // finish itself in landscape.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Displays the page with the given id, either by showing a fragment next to the list
     * or by starting a new activity.
     */
    public void showFragmentByID(int id) {
        // Without a driver every page except ID_GROUP and ID_NOTFOUND is redirected to the
        // driver-not-found page.
        if (id != MenuItem.ID_GROUP && id != MenuItem.ID_NOTFOUND && getECR() == null) {
            // The redirect happens before the layout choice, so both landscape and portrait show
            // the driver-not-found page.
            id = MenuItem.ID_DRIVERNOTFOUND;
        }
        if (isMultiPane()) {
            // Check what fragment is currently shown, replace if needed.
            IndexedFragment fr = (IndexedFragment) getSupportFragmentManager().findFragmentById(R.id.details);
            // A fragment already showing this id is kept, so picking the same item again does
            // nothing. A missing details fragment always leads to a new one.
            if (fr == null || fr.getShownIndex() != id) {
                // Make new fragment to show this selection.
                IndexedFragment fragment;
                // LowLevelFragment, for example, stores the id from its arguments as its shown
                // index in onCreate, and the check above relies on that.
                switch (id) {
                    case MenuItem.ID_DEVICE:
                        fragment = DeviceFragment.newInstance(id);
                        break;
                    case MenuItem.ID_PRINT_STRING:
                        fragment = PrintStringFragment.newInstance(id);
                        break;
                    case MenuItem.ID_PRINT_BARCODE:
                        fragment = PrintBarcodeFragment.newInstance(id);
                        break;
                    case MenuItem.ID_MODE:
                        fragment = ModeFragment.newInstance(id);
                        break;
                    case MenuItem.ID_SESSION:
                        fragment = SessionFragment.newInstance(id);
                        break;
                    case MenuItem.ID_DATETIME:
                        fragment = DateTimeFragment.newInstance(id);
                        break;
                    case MenuItem.ID_PERIPHERY:
                        fragment = PeripheryFragment.newInstance(id);
                        break;
                    case MenuItem.ID_CLICHE:
                        fragment = ClicheFragment.newInstance(id);
                        break;
                    case MenuItem.ID_CASHIN_CASHOUT:
                        fragment = CashinCashoutFragment.newInstance(id);
                        break;
                    case MenuItem.ID_REPORTS:
                        fragment = ReportsFragment.newInstance(id);
                        break;
                    case MenuItem.ID_ABOUT:
                        fragment = AboutFragment.newInstance(id);
                        break;
                    case MenuItem.ID_REGISTRATION:
                        fragment = RegistrationFragment.newInstance(id);
                        break;
                    case MenuItem.ID_REGISTRY:
                        fragment = RegistryFragment.newInstance(id);
                        break;
                    case MenuItem.ID_LOW_LEVEL:
                        fragment = LowLevelFragment.newInstance(id);
                        break;
                    case MenuItem.ID_DRIVERNOTFOUND:
                        fragment = NotFoundDriverFragment.newInstance(id);
                        break;
                    default:
                        // In multi-pane mode an unknown id, including ID_GROUP and ID_NOTFOUND,
                        // shows the not-found page.
                        fragment = NotFoundFragment.newInstance(id);
                        break;
                }


                // Execute a transaction, replacing any existing fragment
                // with this one inside the frame.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // The fade animations apply only to this replacement in the details pane.
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                ft.replace(R.id.details, fragment);
                ft.commit();
            }

        } else {
            // Otherwise we need to launch a new activity to display
            // the selected page.
            Intent intent = new Intent();
            // Each id maps to its own page activity. LowLevelActivity, like any
            // FragmentPageActivity, finishes itself in landscape, where the pane is used instead.
            switch (id) {
                case MenuItem.ID_DEVICE:
                    intent.setClass(this, DeviceActivity.class);
                    break;
                case MenuItem.ID_PRINT_STRING:
                    intent.setClass(this, PrintStringActivity.class);
                    break;
                case MenuItem.ID_PRINT_BARCODE:
                    intent.setClass(this, PrintBarcodeActivity.class);
                    break;
                case MenuItem.ID_MODE:
                    intent.setClass(this, ModeActivity.class);
                    break;
                case MenuItem.ID_SESSION:
                    intent.setClass(this, SessionActivity.class);
                    break;
                case MenuItem.ID_DATETIME:
                    intent.setClass(this, DateTimeActivity.class);
                    break;
                case MenuItem.ID_PERIPHERY:
                    intent.setClass(this, PeripheryActivity.class);
                    break;
                case MenuItem.ID_CLICHE:
                    intent.setClass(this, ClicheActivity.class);
                    break;
                case MenuItem.ID_CASHIN_CASHOUT:
                    intent.setClass(this, CashinCashoutActivity.class);
                    break;
                case MenuItem.ID_REPORTS:
                    intent.setClass(this, ReportsActivity.class);
                    break;
                case MenuItem.ID_ABOUT:
                    intent.setClass(this, AboutActivity.class);
                    break;
                case MenuItem.ID_REGISTRATION:
                    intent.setClass(this, RegistrationActivity.class);
                    break;
                case MenuItem.ID_REGISTRY:
                    intent.setClass(this, RegistryActivity.class);
                    break;
                case MenuItem.ID_LOW_LEVEL:
                    intent.setClass(this, LowLevelActivity.class);
                    break;
                case MenuItem.ID_DRIVERNOTFOUND:
                    intent.setClass(this, NotFoundDriverActivity.class);
                    break;
                default:
                    // In single-pane mode an unknown id, including ID_GROUP and ID_NOTFOUND, starts
                    // nothing.
                    return;
            }
            // Page activities pass these extras to getIndexedFragment.
            // LowLevelFragment.newInstance(Bundle), for one, reads this key and defaults to 0.
            intent.putExtra("index", id);
            startActivity(intent);
        }
    }

}
