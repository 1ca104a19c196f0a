/*
 * Shows the about page as two lines of text: the driver version from the application's shared
 * FptrImpl, or a Russian placeholder when that is null, followed by this package's versionName.
 * The page index is carried in fragment arguments under "index" and defaults to 0. Between onStart
 * and onPause the shared RotationAwareEcrTask context holds this fragment's activity with no
 * listener, and pausing resets it.
 */
package com.obvonex.tests.fptr;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvonex.drivers.fptr.FptrImpl;

public class AboutFragment extends IndexedFragment {

    /**
     * Create a new instance of Fragment, initialized to
     * show the text at 'index'.
     */
    public static AboutFragment newInstance(int index) {
        AboutFragment fr = new AboutFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        fr.setArguments(args);

        return fr;
    }

    /**
     * Falls back to index 0 when the bundle has no "index" entry, then builds the arguments
     * through the int overload.
     */
    public static AboutFragment newInstance(Bundle bundle) {
        int index = bundle.getInt("index", 0);
        return newInstance(index);
    }

    @Override
    public void onCreate(Bundle myBundle) {
        super.onCreate(myBundle);
        setShownIndex(getArguments().getInt("index", 0));
    }

    @Override
    public void onStart() {
        super.onStart();
        RotationAwareEcrTask.setContext(getActivity(), null);
    }

    @Override
    public void onPause() {
        super.onPause();
        RotationAwareEcrTask.resetContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_page, container, false);

        // Read information
        FptrImpl ecr = getECR();
        TextView txtVersion = (TextView) v.findViewById(R.id.txtVersion);
        // A null ECR skips version() entirely; the final text is driver version, newline, app
        // version, newline.
        String str = (ecr != null) ? ecr.version() : "не определена";
        str += "\n";
        // Kept when getPackageInfo throws NameNotFoundException, because the catch leaves version
        // unchanged.
        String version = "???";
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        str += version;
        str += "\n";
        txtVersion.setText(str);

        return v;
    }

    private FptrImpl getECR() {
        // Discover ECR service
        return ((TestApplication)getActivity().getApplication()).getFptr();
    }


}
