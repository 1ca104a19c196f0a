/*
 * Offers two buttons that make the application's shared FptrImpl print the header or the footer,
 * each as a RotationAwareEcrTask. The page index is carried in fragment arguments under "index",
 * defaulting to 0. While the fragment is started, the shared task context holds its activity with
 * no listener, and onPause resets it. Tasks start with a null listener and request code 0, so
 * completion is not handled here.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.obvonex.drivers.fptr.FptrImpl;

public class ClicheFragment extends IndexedFragment implements View.OnClickListener {

    /**
     * Create a new instance of Fragment, initialized to
     * show the text at 'index'.
     */
    public static ClicheFragment newInstance(int index) {
        ClicheFragment fr = new ClicheFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        fr.setArguments(args);

        return fr;
    }

    /**
     * Uses index 0 when the bundle lacks "index", then delegates to the int overload.
     */
    public static ClicheFragment newInstance(Bundle bundle) {
        int index = bundle.getInt("index", 0);
        return newInstance(index);
    }

    private Button btnPrintHeader, btnPrintFooter;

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
        View v = inflater.inflate(R.layout.cliche_page, container, false);

        // Both buttons share this fragment as listener; onClick tells them apart by view id.
        btnPrintHeader = (Button) v.findViewById(R.id.btnPrintHeader);
        btnPrintHeader.setOnClickListener(this);

        btnPrintFooter = (Button) v.findViewById(R.id.btnPrintFooter);
        btnPrintFooter.setOnClickListener(this);

        return v;
    }

    private FptrImpl getECR() {
        // Discover ECR service
        return ((TestApplication)getActivity().getApplication()).getFptr();
    }

    @Override
    public void onClick(View view) {
        // Looked up on each click; a null result shows a toast and starts no task.
        FptrImpl ecr = getECR();
        if(ecr == null) {
            Toast.makeText(getActivity(), "Служба ECRService не найдена!", Toast.LENGTH_SHORT).show();
            return;
        }

        switch(view.getId()) {
            case R.id.btnPrintHeader:
                // The task body is only the single printHeader() call; running it is left to
                // startNewTask.
                RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                    public void run() {
                        ecr.printHeader();
                    }
                }, null, 0);
                break;
            case R.id.btnPrintFooter:
                RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                    public void run() {
                        ecr.printFooter();
                    }
                }, null, 0);
                break;
        }
    }


}
