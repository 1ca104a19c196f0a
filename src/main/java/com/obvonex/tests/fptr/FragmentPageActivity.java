package com.obvonex.tests.fptr;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Portrait-only host that shows one page fragment full screen. In landscape, MainActivity shows
 * the page next to the list instead.
 */
public abstract class FragmentPageActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the page is shown next to the list,
            // so this activity isn't needed.
            finish();
            // Return so no fragment is added to an activity that is already finishing.
            return;
        }

        // A recreated activity gets its page back from the saved state.
        if (savedInstanceState == null && getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            // The extras carry the "index" set by MainActivity.showFragmentByID.
            IndexedFragment fr = getIndexedFragment(bundle);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fr).commit();
        }

    }

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.hold, R.anim.pull_out_to_right);
        super.onPause();
    }

    public abstract IndexedFragment getIndexedFragment(Bundle bundle);
}
