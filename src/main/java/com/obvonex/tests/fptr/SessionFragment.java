/*
 * Two buttons run either openSession or updateStatus on the driver through RotationAwareEcrTask,
 * each time registering this fragment as the finish listener together with a request ID.
 * onTaskFinished rewrites the status text only for the refresh request with result code 0; every
 * other outcome shows only the task's toast. The text outlives the fragment in a static field,
 * written in onPause and read back in onStart. Because onStart reattaches with no listener, a task
 * that finishes after the fragment is recreated does not call back here.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvonex.drivers.fptr.FptrImpl;

public class SessionFragment extends IndexedFragment implements View.OnClickListener, RotationAwareEcrTask.OnTaskFinishedListener {
	/**
	 * Passed to startNewTask and returned in onTaskFinished, so the callback can tell which
	 * operation ended.
	 */
	private final int REQUEST_UPDATE_SESSION = 1;
	private final int REQUEST_OPEN_SESSION = 2;

	private Button btnUpdateSession;
	private Button btnOpenSession;
	private TextView txtSession;

	/**
	 * Static, so a new instance shows the last status text while the process lives.
	 */
	private static String storeSession = "";

	public static SessionFragment newInstance(int index) {
    	SessionFragment fr = new SessionFragment();
    	Bundle args = new Bundle();
        args.putInt("index", index);
        fr.setArguments(args);
        return fr;
    }

	public static SessionFragment newInstance(Bundle bundle) {
		int index = bundle.getInt("index", 0);
		return SessionFragment.newInstance(index);
	}

    @Override
    public void onCreate(Bundle myBundle){
        super.onCreate(myBundle);
        setShownIndex(getArguments().getInt("index", 0));
    }

	@Override
	public void onStart(){
		super.onStart();
		RotationAwareEcrTask.setContext(getActivity(), null);
		restoreFormData();
	}

	@Override
	public void onPause(){
		super.onPause();
		RotationAwareEcrTask.resetContext();
		storeFormData();
	}

	private void restoreFormData(){
		// Uses the view from onCreateView, which runs before onStart.
		txtSession.setText(storeSession);
	}

	private void storeFormData(){
		storeSession = txtSession.getText().toString();
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.session_page, container, false);
		btnUpdateSession = (Button)v.findViewById(R.id.btnUpdateSession);
		btnUpdateSession.setOnClickListener(this);
		btnOpenSession = (Button)v.findViewById(R.id.btnOpenSession);
		btnOpenSession.setOnClickListener(this);
		txtSession = (TextView) v.findViewById(R.id.txtSession);
		return v;
	}

	private FptrImpl getECR()
	{
		return ((TestApplication)getActivity().getApplication()).getFptr();
	}

	@Override
	public void onClick(View view) {
		FptrImpl ecr = getECR();
		// getFptr may return null, and then no task is started.
		if(ecr == null) {
			Toast.makeText(getActivity(), "Служба ECRService не найдена!", Toast.LENGTH_SHORT).show();
		}else {
			switch (view.getId()) {
				case R.id.btnOpenSession:
					// Ignored if another task is still pending, as startNewTask then returns
					// false.
					RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
						@Override
						public void run() {
							ecr.openSession();
						}
					}, this, REQUEST_OPEN_SESSION);
					break;
				case R.id.btnUpdateSession:
					RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
						@Override
						public void run() {
							ecr.updateStatus();
						}
					}, this, REQUEST_UPDATE_SESSION);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onTaskFinished(int request) {
		FptrImpl ecr = getECR();

		// A failed refresh or an open-session request leaves the previous text unchanged.
		if(ecr != null && request == REQUEST_UPDATE_SESSION && ecr.resultCode() == 0){
            String str = "Текущее состояние: " + ((ecr.isSessionOpened())? "Смена открыта" : "Смена закрыта");
            str += "\n";
            str += "Номер смены: " + ecr.session();
            // This text is what storeFormData saves in onPause.
            txtSession.setText(str);
		}
	}

}
