/*
 * Page for sending a raw command string to the device and showing the answer buffer. The run
 * button hands the command and the ENQ timeout to a RotationAwareEcrTask. onTaskFinished then
 * copies the driver's answer into the form when the result code is zero. The form text lives in
 * static fields that are saved in onPause and restored in onStart, so it outlives any single
 * fragment instance.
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

public class LowLevelFragment extends IndexedFragment implements View.OnClickListener, RotationAwareEcrTask.OnTaskFinishedListener {
    /**
     * Static, so the typed command, the answer and the timeout survive recreation of the fragment,
     * for example on rotation. The defaults are empty text and 5000.
     */
    private static String storeCommand = "";
    private static String storeAnswer = "";
    private static String storeTimeout = "5000";

    private Button btnRunCommand;
    private EditText editCommand;
    private EditText editAnswer;
    private EditText editTimeout;
    /**
     * Request code passed to the task and checked in onTaskFinished to recognize this run.
     */
    private final int REQUEST_RUN_COMMAND = 1;

    public static LowLevelFragment newInstance(int index) {
        LowLevelFragment fr = new LowLevelFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fr.setArguments(args);
        return fr;
    }

    public static LowLevelFragment newInstance(Bundle bundle) {
        // Reads the "index" extra that MainActivity puts on the intent, defaulting to 0.
        int index = bundle.getInt("index", 0);
        return LowLevelFragment.newInstance(index);
    }


    @Override
    public void onCreate(Bundle myBundle) {
        super.onCreate(myBundle);
        // The index stored here is what MainActivity compares with getShownIndex to decide whether
        // the pane needs a new fragment.
        setShownIndex(getArguments().getInt("index", 0));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The task helper gets the current activity while the page is visible and is reset again
        // in onPause.
        RotationAwareEcrTask.setContext(getActivity(), null);
        // Relies on onCreateView having created the edit fields already, which the fragment
        // lifecycle does before onStart.
        restoreFormData();
    }

    @Override
    public void onPause() {
        super.onPause();
        RotationAwareEcrTask.resetContext();
        storeFormData();
    }

    private void restoreFormData() {
        editCommand.setText(storeCommand);
        editAnswer.setText(storeAnswer);
        editTimeout.setText(storeTimeout);
    }

    private void storeFormData() {
        storeCommand = editCommand.getText().toString();
        storeAnswer = editAnswer.getText().toString();
        storeTimeout = editTimeout.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.low_level_page, container, false);
        btnRunCommand = (Button) v.findViewById(R.id.btnRunCommand);
        btnRunCommand.setOnClickListener(this);

        editCommand = (EditText) v.findViewById(R.id.editCommand);
        editAnswer = (EditText) v.findViewById(R.id.editAnswer);
        editTimeout = (EditText) v.findViewById(R.id.editTimeout);
        return v;
    }

    private FptrImpl getECR() {
        return ((TestApplication) getActivity().getApplication()).getFptr();
    }

    @Override
    public void onClick(View view) {
        final FptrImpl ecr = getECR();
        if (ecr == null) {
            Toast.makeText(getActivity(), "Служба ECRService не найдена!", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()) {
            case R.id.btnRunCommand:
                final String command = editCommand.getText().toString();
                // An empty or non-numeric timeout falls back to 5000.
                int tmp = 5000;
                try {
                    tmp = Integer.parseInt(editTimeout.getText().toString());
                } catch (NumberFormatException e) {
                }
                final int timeout = tmp;

                RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                    @Override
                    public void run() {
                        // Runs inside the task. The command buffer and timeout are set on the
                        // driver just before RunCommand.
                        ecr.driver().put_CommandBuffer(command);
                        ecr.driver().put_TimeoutENQ(timeout);
                        ecr.driver().RunCommand();
                    }
                }, this, REQUEST_RUN_COMMAND);
                break;
        }
    }

    @Override
    public void onTaskFinished(int request) {
        final FptrImpl ecr = getECR();
        // A nonzero result code, or any other request code, leaves the previous answer text in
        // place.
        if (ecr != null && request == REQUEST_RUN_COMMAND && ecr.resultCode() == 0) {
            editAnswer.setText(ecr.driver().get_AnswerBuffer());
        }
    }
}
