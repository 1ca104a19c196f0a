/*
 * Holds a barcode form made of an EditText, two RadioGroups and two SeekBars, and turns the
 * checked controls into integer codes for FptrImpl.printBarcode. Printing runs inside a
 * RotationAwareEcrTask. Form values outlive each instance in static fields: onPause copies the
 * controls into them and onStart copies them back. This means the views bound in onCreateView must
 * exist before onStart. The SeekBar listener keeps the height and scale labels in step with the
 * bars.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvonex.drivers.fptr.FptrImpl;

/*
 * Фрагмент печати штрихкода
 */

public class PrintBarcodeFragment extends IndexedFragment 
	implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private EditText edBarcode;
	private RadioGroup grpBarcodeType;
	private RadioGroup grpAlign;
	private SeekBar seekHeight;
	private SeekBar seekScale;
	private TextView txtHeight;
	private TextView txtScale;
	/**
	 * Static, so every instance shares the last saved form for the life of the process; these
	 * defaults are what the first visit shows.
	 */
	private static String storeBarcode = "";
	private static int storeType = R.id.radioEan8;
	private static int storeAlign = R.id.radioLeft;
	/**
	 * Progress is zero-based, so 49 is displayed and sent as height 50.
	 */
	private static int storeHeight = 49;
	private static int storeScale = 0;
	
	public static PrintBarcodeFragment newInstance(int index) {
		PrintBarcodeFragment fr = new PrintBarcodeFragment();
		
		Bundle args = new Bundle();
		args.putInt("index", index);
		fr.setArguments(args);
		
		return fr;
	}
	
	public static PrintBarcodeFragment newInstance(Bundle currentData) {
		int index = currentData.getInt("index", 0);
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
		restoreFormData();
	}
	
	@Override
	public void onPause() {		
		super.onPause();
		RotationAwareEcrTask.resetContext();
		storeFormData();
	}
		
	/**
	 * The final updateProgressText call refreshes both labels even when setProgress triggers no
	 * change callback.
	 */
	private void restoreFormData() {
		edBarcode.setText(storeBarcode);
		grpBarcodeType.check(storeType);
		grpAlign.check(storeAlign);
		seekHeight.setProgress(storeHeight);
		seekScale.setProgress(storeScale);
		updateProgressText();
	}
	
	private void storeFormData() {
		storeBarcode = edBarcode.getText().toString();
		// getCheckedRadioButtonId returns -1 when nothing is checked. That value is stored, and
		// restoreFormData later passes it to check, which clears the group.
		storeType = grpBarcodeType.getCheckedRadioButtonId();
		storeAlign = grpAlign.getCheckedRadioButtonId();
		storeHeight = seekHeight.getProgress();
		storeScale = seekScale.getProgress();
	}
	
	void updateProgressText() {
		// Both bars count from zero, so one is added: height progress 0 shows 1, and scale
		// progress 2 shows (2+1)*100 = 300%.
		txtHeight.setText(String.valueOf(seekHeight.getProgress() + 1));
		txtScale.setText(String.valueOf((seekScale.getProgress() + 1) * 100) + "%");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.print_barcode_page, container, false);
		
		Button btnPrint = (Button) v.findViewById(R.id.btnPrintBarcode);
		btnPrint.setOnClickListener(this);
		
		edBarcode = (EditText) v.findViewById(R.id.edBarcode);
		grpBarcodeType = (RadioGroup) v.findViewById(R.id.grpBarcodeType);
		grpAlign = (RadioGroup) v.findViewById(R.id.grpAlign);
		seekHeight = (SeekBar) v.findViewById(R.id.seekHeigth);
		seekScale = (SeekBar) v.findViewById(R.id.seekScale);
		txtHeight = (TextView) v.findViewById(R.id.txtHeight);
		txtScale = (TextView) v.findViewById(R.id.txtScale);
		seekHeight.setOnSeekBarChangeListener(this);
		seekScale.setOnSeekBarChangeListener(this);
		
		return v;
	}
	
	private FptrImpl getECR() {
		return ((TestApplication) getActivity().getApplication()).getFptr();
	}
	
	@Override
	public void onClick(final View view) {
		final FptrImpl ecr = getECR();
		if (ecr == null) {
			Toast.makeText(getActivity(), "Служба ECRService не найдена!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (view.getId()) {
		case R.id.btnPrintBarcode:
			final String barcode = edBarcode.getText().toString();
			// The same offsets as the labels keep the sent values equal to what is shown: height
			// progress 49 sends 50, and scale progress 0 sends 100.0.
			final int height = seekHeight.getProgress() + 1;
			final double scale = (seekScale.getProgress() + 1) * 100;
			int align;
			// radioLeft and any unmatched id, such as -1 when nothing is checked, map to 0.
			switch (grpAlign.getCheckedRadioButtonId()) {
			case R.id.radioCenter: align = 1; break;
			case R.id.radioRight: align = 2; break;
			default: align = 0; break;
			}
			final int alignValue = align;
			int barcodeType;
			// radioEan8, the stored default, and any unmatched id map to 0, and the other seven
			// types take 1 to 7 in the order listed.
			switch (grpBarcodeType.getCheckedRadioButtonId()) {
			case R.id.radioEan13: barcodeType = 1; break;
			case R.id.radioUpca: barcodeType = 2; break;
			case R.id.radioCode39: barcodeType = 3; break;
			case R.id.radioQR: barcodeType = 4; break;
			case R.id.radioPDF417: barcodeType = 5; break;
			case R.id.radioItf14: barcodeType = 6; break;
			case R.id.radioInterleaved2of5: barcodeType = 7; break;
			default: barcodeType = 0; break;
			}
			// The final copies let the anonymous task capture these values, because align and
			// barcodeType are assigned in several branches and so cannot be captured themselves.
			final int barcodeTypeValue = barcodeType;
			RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
				@Override
				public void run() {
					// The argument order is text, alignment, height, type, scale, which differs
					// from the order in which the values were computed above.
					ecr.printBarcode(barcode, alignValue, height, barcodeTypeValue, scale);
				}
			}, null, 0);
			break;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		updateProgressText();
	}
}
