package com.obvonex.tests.fptr;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.obvonex.drivers.fptr.FptrImpl;

/**
 * Page list screen. In landscape it also shows the selected page in the details pane.
 */
public class MainActivity extends FragmentActivity {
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
        // A second Back within 2000 ms exits. Otherwise it only shows the hint and restarts the
        // window.
        if (t - backPressedTime > 2000) {    // 2 secs
            backPressedTime = t;
            Toast.makeText(this, "Нажмите Back еще раз для выхода", Toast.LENGTH_SHORT).show();
        } else {    // this guy is serious
            // clean up
            if (getECR() != null) {
                // The device is disabled before leaving when a driver exists.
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
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Displays the page with the given id, either by showing a fragment next to the list
     * or by starting a new activity.
     */
    public void showFragmentByID(int id) {
        // Without a driver every page except ids 0 and -1 is redirected to -2, the
        // driver-not-found page.
        if (id != 0 && id != -1 && getECR() == null) {
            id = -2;
        }
        if (isMultiPane()) {
            // Check what fragment is currently shown, replace if needed.
            IndexedFragment fr = (IndexedFragment) getSupportFragmentManager().findFragmentById(R.id.details);
            // The fragment is rebuilt only when no page is shown or a different index is shown, so
            // reselecting the current page does nothing.
            if (fr == null || fr.getShownIndex() != id) {
                // Make new fragment to show this selection.
                IndexedFragment fragment;
                switch (id) {
                    case 1:
                        fragment = DeviceFragment.newInstance(id);
                        break;
                    case 2:
                        fragment = PrintStringFragment.newInstance(id);
                        break;
                    case 3:
                        fragment = PrintBarcodeFragment.newInstance(id);
                        break;
                    case 4:
                        fragment = ModeFragment.newInstance(id);
                        break;
                    case 5:
                        fragment = SessionFragment.newInstance(id);
                        break;
                    case 6:
                        fragment = DateTimeFragment.newInstance(id);
                        break;
                    case 7:
                        fragment = PeripheryFragment.newInstance(id);
                        break;
                    case 8:
                        fragment = ClicheFragment.newInstance(id);
                        break;
                    case 9:
                        fragment = CashinCashoutFragment.newInstance(id);
                        break;
                    case 10:
                        fragment = ReportsFragment.newInstance(id);
                        break;
                    case 11:
                        fragment = AboutFragment.newInstance(id);
                        break;
                    case 12:
                        fragment = RegistrationFragment.newInstance(id);
                        break;
                    case 13:
                        fragment = RegistryFragment.newInstance(id);
                        break;
                    case 14:
                        fragment = LowLevelFragment.newInstance(id);
                        break;
                    case -2:
                        fragment = NotFoundDriverFragment.newInstance(id);
                        break;
                    default:
                        // In multi-pane mode an unknown id, including 0 and -1, shows the
                        // not-found page.
                        fragment = NotFoundFragment.newInstance(id);
                        break;
                }


                // Execute a transaction, replacing any existing fragment
                // with this one inside the frame.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                ft.replace(R.id.details, fragment);
                ft.commit();
            }

        } else {
            // Otherwise we need to launch a new activity to display
            // the selected page.
            Intent intent = new Intent();
            switch (id) {
                case 1:
                    intent.setClass(this, DeviceActivity.class);
                    break;
                case 2:
                    intent.setClass(this, PrintStringActivity.class);
                    break;
                case 3:
                    intent.setClass(this, PrintBarcodeActivity.class);
                    break;
                case 4:
                    intent.setClass(this, ModeActivity.class);
                    break;
                case 5:
                    intent.setClass(this, SessionActivity.class);
                    break;
                case 6:
                    intent.setClass(this, DateTimeActivity.class);
                    break;
                case 7:
                    intent.setClass(this, PeripheryActivity.class);
                    break;
                case 8:
                    intent.setClass(this, ClicheActivity.class);
                    break;
                case 9:
                    intent.setClass(this, CashinCashoutActivity.class);
                    break;
                case 10:
                    intent.setClass(this, ReportsActivity.class);
                    break;
                case 11:
                    intent.setClass(this, AboutActivity.class);
                    break;
                case 12:
                    intent.setClass(this, RegistrationActivity.class);
                    break;
                case 13:
                    intent.setClass(this, RegistryActivity.class);
                    break;
                case 14:
                    intent.setClass(this, LowLevelActivity.class);
                    break;
                case -2:
                    intent.setClass(this, NotFoundDriverActivity.class);
                    break;
                default:
                    // In single-pane mode an unknown id, including 0 and -1, starts nothing.
                    return;
            }
            // The page activity reads this extra through FragmentPageActivity to build its
            // fragment.
            intent.putExtra("index", id);
            startActivity(intent);
        }
    }

}
