/*
 * Presents a text field with alignment and wrap RadioGroups. On the print button it maps the
 * checked buttons to integer codes and calls FptrImpl.printString inside a RotationAwareEcrTask.
 * Static fields carry the form across instances: onPause saves the controls and onStart restores
 * them into the views bound by onCreateView. onStart also registers the activity with
 * RotationAwareEcrTask, and onPause clears it.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obvonex.drivers.fptr.FptrImpl;

/*
 * Фрагмент печати строки
 */

public class PrintStringFragment extends IndexedFragment implements View.OnClickListener {
	private EditText text;
	private RadioGroup grpAlign;
	private RadioGroup grpWrap;
	/**
	 * Shared by all instances; on the first display these give an empty text with alignLeft and
	 * wrapNone checked.
	 */
	private static String storeText = "";
	private static int storeAlign = R.id.alignLeft;
	private static int storeWrap = R.id.wrapNone;
	
	public static PrintStringFragment newInstance(int index) {
		PrintStringFragment fr = new PrintStringFragment();
		
		Bundle args = new Bundle();
		args.putInt("index", index);
		fr.setArguments(args);
		
		return fr;
	}
	
	public static PrintStringFragment newInstance(Bundle currentData) {
		int index = currentData.getInt("index", 0);
		return newInstance(index);
	}

	@Override
	public void onCreate(Bundle myBundle) {
		super.onCreate(myBundle);
		// Relies on the arguments set by newInstance; without them getArguments returns null.
		setShownIndex(getArguments().getInt("index", 0));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		RotationAwareEcrTask.setContext(getActivity(), null);
		restoreFormData();
	}
	
	@Override
	public void onPause() {		
		super.onPause();
		RotationAwareEcrTask.resetContext();
		storeFormData();
	}
		
	private void restoreFormData() {
		text.setText(storeText);
		grpAlign.check(storeAlign);
		grpWrap.check(storeWrap);
	}
	
	/**
	 * A group with nothing checked stores -1, and restoreFormData then passes -1 to check, which
	 * leaves the group cleared.
	 */
	private void storeFormData() {
		storeText = text.getText().toString();
		storeAlign = grpAlign.getCheckedRadioButtonId();
		storeWrap = grpWrap.getCheckedRadioButtonId();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.print_string_page, container, false);
		
		Button btnPrint = (Button) v.findViewById(R.id.btnPrintString);
		btnPrint.setOnClickListener(this);
		
		text = (EditText) v.findViewById(R.id.edText);
		grpAlign = (RadioGroup) v.findViewById(R.id.grpAlign);
		grpWrap = (RadioGroup) v.findViewById(R.id.grpWrap);
		
		return v;
	}
	
	private FptrImpl getECR() {
		return ((TestApplication) getActivity().getApplication()).getFptr();
	}
	
	@Override
	public void onClick(View aView) {
		final FptrImpl ecr = getECR();
		// When there is no driver instance, the method shows a toast and returns without starting
		// a task.
		if (ecr == null) {
			Toast.makeText(getActivity(), "Служба ECRService не найдена!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (aView.getId()) {
		case R.id.btnPrintString:
			// The text is read at click time into a final local, so later edits do not alter a
			// task already started.
			final String strText = text.getText().toString();
			int align;
			// alignLeft and any unmatched id become 0, alignCenter 1 and alignRight 2, the same
			// codes the barcode page sends.
			switch (grpAlign.getCheckedRadioButtonId()) {
			case R.id.alignCenter: align = 1; break;
			case R.id.alignRight: align = 2; break;
			default: align = 0; break;
			}
			final int alignValue = align;
			int wrap;
			// wrapNone and any unmatched id, including -1, become 0, wrapWords 1 and wrapLine 2.
			switch (grpWrap.getCheckedRadioButtonId()) {
			case R.id.wrapWords: wrap = 1; break;
			case R.id.wrapLine: wrap = 2; break;
			default: wrap = 0; break;
			}
			final int wrapValue = wrap;
			RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
				@Override
				public void run() {
					// printString takes wrap before alignment, the reverse of the order in which
					// they are computed here.
					ecr.printString(strText, wrapValue, alignValue);
				}
			}, null, 0);
			break;
		}
	}
}
