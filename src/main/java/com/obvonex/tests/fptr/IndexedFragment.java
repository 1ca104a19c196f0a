/*
 * Fragment base that records which page id it shows; the id is 0 until it is set.
 */
package com.obvonex.tests.fptr;

import android.support.v4.app.Fragment;

public class IndexedFragment extends Fragment {
    private int index = 0;

    public int getShownIndex() {
        return index;
    }
    public void setShownIndex(int index) {
        this.index = index;
    }
}
