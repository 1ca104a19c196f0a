/*
 * Shows four buttons that each send one command through the FptrImpl held by TestApplication.
 * onCreateView registers this fragment as the click listener for every button, and onClick wraps
 * the matching FptrImpl call in an anonymous RotationAwareEcrTask. onStart registers the activity
 * with RotationAwareEcrTask through setContext, and onPause clears it with resetContext. The page
 * index travels in the arguments bundle under "index".
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.obvonex.drivers.fptr.FptrImpl;

/*
 * Фрагмент  с кнопками
 */

public class PeripheryFragment extends IndexedFragment implements View.OnClickListener {
	private Button btnFullCut;
	private Button btnPartialCut;
	private Button btnOpenDrawer;
	private Button btnBeep;
	
	public static PeripheryFragment newInstance(int index) {
		PeripheryFragment fr = new PeripheryFragment();
		
		Bundle args = new Bundle();
		args.putInt("index", index);
		fr.setArguments(args);
		
		return fr;
	}
	
	/**
	 * Reads "index" from the bundle, or 0 if it is absent, and delegates to the int overload so
	 * that both paths build the same arguments.
	 */
	public static PeripheryFragment newInstance(Bundle currentData) {
		int index = currentData.getInt("index", 0);
		return newInstance(index);
	}

	@Override
	public void onCreate(Bundle myBundle) {
		super.onCreate(myBundle);
		// Relies on the arguments set by newInstance; a fragment made without newInstance has null
		// arguments and would fail here.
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

		View v = inflater.inflate(R.layout.periphery_page, container, false);
		
		btnFullCut = (Button) v.findViewById(R.id.btnFullCut);
		btnFullCut.setOnClickListener(this);
		btnPartialCut = (Button) v.findViewById(R.id.btnPartialCut);
		btnPartialCut.setOnClickListener(this);
		btnOpenDrawer = (Button) v.findViewById(R.id.btnOpenDrawer);
		btnOpenDrawer.setOnClickListener(this);
		btnBeep = (Button) v.findViewById(R.id.btnBeep);
		btnBeep.setOnClickListener(this);
		
		return v;
	}
	
	/**
	 * Can return null, which onClick reports instead of starting a task.
	 */
	private FptrImpl getECR() {
		return ((TestApplication) getActivity().getApplication()).getFptr();
	}
	
	@Override
	public void onClick(View view) {
		final FptrImpl ecr = getECR();
		// With no driver instance, no task starts, and the toast is the only feedback.
		if (ecr == null) {
			Toast.makeText(getActivity(), "Служба ECRService не найдена!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Each case captures the final ecr in a task whose run makes one call, then passes null
		// and 0 to startNewTask.
		switch (view.getId()) {
		case R.id.btnBeep:
			RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
				@Override
				public void run() {
					ecr.beep();
				}
			}, null, 0);
			break;
		case R.id.btnFullCut:
			RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
				@Override
				public void run() {
					ecr.paperCutFull();
				}
			}, null, 0);
			break;
		case R.id.btnOpenDrawer:
			RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
				@Override
				public void run() {
					ecr.openDrawer();
				}
			}, null, 0);
			break;
		case R.id.btnPartialCut:
			RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
				@Override
				public void run() {
					ecr.paperCutPartial();
				}
			}, null, 0);
			break;
		}
	}
}
