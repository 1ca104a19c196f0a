/*
 * Lets the user enter a sum and send it to the application's shared FptrImpl as a cash-in or a
 * cash-out, each run as a RotationAwareEcrTask. The typed sum survives leaving the page: onPause
 * copies it into a static field and onStart writes it back, which relies on onCreateView having
 * already bound edSum. Both operations start with no finish listener and request code 0, so this
 * fragment never reacts to their completion.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obvonex.drivers.fptr.FptrImpl;

public class CashinCashoutFragment extends IndexedFragment implements View.OnClickListener {

    /**
     * Create a new instance of Fragment, initialized to
     * show the text at 'index'.
     */
    public static CashinCashoutFragment newInstance(int index) {
        CashinCashoutFragment fr = new CashinCashoutFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        fr.setArguments(args);

        return fr;
    }

    public static CashinCashoutFragment newInstance(Bundle bundle) {
        int index = bundle.getInt("index", 0);
        return newInstance(index);
    }

    /**
     * Static, so the sum outlives this fragment instance and is shared by every instance in the
     * process; it starts empty.
     */
    private static String storeSum = "";

    private Button btnCashIn, btnCashOut;

    private EditText edSum;

    @Override
    public void onCreate(Bundle myBundle) {
        super.onCreate(myBundle);
        setShownIndex(getArguments().getInt("index", 0));
    }

    @Override
    public void onStart() {
        super.onStart();
        RotationAwareEcrTask.setContext(getActivity(), null);
        // Must follow onCreateView, which assigns edSum; the fragment lifecycle runs onCreateView
        // first.
        restoreFormData();
    }

    @Override
    public void onPause() {
        super.onPause();
        RotationAwareEcrTask.resetContext();
        storeFormData();
    }


    private void restoreFormData() {
        edSum.setText(storeSum);
    }

    private void storeFormData() {
        // Запоминаем всё на потом
        storeSum = edSum.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cashin_cashout_page, container, false);

        btnCashIn = (Button) v.findViewById(R.id.btnCashin);
        btnCashIn.setOnClickListener(this);

        btnCashOut = (Button) v.findViewById(R.id.btnCashout);
        btnCashOut.setOnClickListener(this);

        edSum = (EditText) v.findViewById(R.id.edSum);

        return v;
    }

    private FptrImpl getECR() {
        // Discover ECR service
        return ((TestApplication)getActivity().getApplication()).getFptr();
    }

    @Override
    public void onClick(View view) {
        // Checked before parsing, so a missing ECR only shows a toast and nothing is read from the
        // field.
        FptrImpl ecr = getECR();
        if(ecr == null) {
            Toast.makeText(getActivity(), "Служба ECRService не найдена!", Toast.LENGTH_SHORT).show();
            return;
        }

        double dbl;
        try {
            // Any text that is not a number, including an empty field, becomes 0.0. For example
            // "12.5" gives 12.5, while "abc" gives 0.0 and is still sent.
            dbl = Double.parseDouble(edSum.getText().toString());
        } catch (NumberFormatException e) {
            dbl = 0.0;
        }
        // Copied into a final local so the anonymous task bodies below can capture it.
        final double sum = dbl;

        switch(view.getId()) {
            case R.id.btnCashin:
                RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                    public void run() {
                        ecr.cashIn(sum);
                    }
                }, null, 0);
                break;
            case R.id.btnCashout:
                RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                    public void run() {
                        ecr.cashOut(sum);
                    }
                }, null, 0);
                break;
        }
    }


}
