/*
 * Lets the user pick a report type, enter document and session number ranges and a clear-journal
 * flag, then runs the report on the driver in the background. The button handler maps the spinner
 * position to a driver code, parses the four number fields and hands everything to a
 * RotationAwareEcrTask. That task sets the driver properties and calls Report(). Form contents
 * outlive the fragment in static fields, written in onPause and read back in onStart. onStart also
 * attaches the activity to the shared task state and onPause detaches it.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.obvonex.drivers.fptr.FptrImpl;

/**
 * Both spinner callbacks route to updateForm, so any selection change, including the one caused by
 * restoring the position, passes through it.
 */
public class ReportsFragment extends IndexedFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		updateForm();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		updateForm();
	}

	private Spinner spinReportType;
	/**
	 * Spinner labels; onClick uses the selected position to index arrayValues, so a label without
	 * a matching code would throw ArrayIndexOutOfBoundsException there.
	 */
	private String[] arrayTypes =
	{
			"Гашение контрольной ленты",
			"Суточный отчет с гашением",
			"Суточный отчет без гашения",
			"Отчет по секциям",
			"Печать документа из ЭЖ по номеру",
			"Печать ЭЖ, полный",
			"Печать ЭЖ, сокращенный",
			"Состояние расчетов",
			"ЭЖ по диапазону номеров",
			"ЭЖ по диапазону смен"
	};
	// Driver report type codes, in the same order as arrayTypes
	private int[] arrayValues =
	{
			0,
			1,
			2,
			7,
			34,
			35,
			36,
			42,
			50,
			51
	};

	private CheckBox chkClearJournal;
	private EditText edDocNumber;
	private EditText edDocNumberEnd;
	private EditText edSessionNumber;
	private EditText edSessionNumberEnd;
	private Button btnReport;

	/**
	 * Static, so the values belong to the class and carry over to a new instance, for example
	 * after rotation, while the process lives; they keep raw text, so unparsable input comes back
	 * exactly as typed.
	 */
	private static String storeDocNumber = "";
	private static String storeDocNumberEnd = "";
	private static String storeSessionNumber = "";
	private static String storeSessionNumberEnd = "";
	private static boolean storeClearJournal = false;
	/**
	 * A spinner position, not a driver code: position 3 restores "Отчет по секциям", which sends
	 * code 7.
	 */
	private static int storeReportType = 0;

	/**
	 * The index goes into the arguments bundle, which onCreate reads back and the framework keeps
	 * when it recreates the fragment.
	 */
	public static ReportsFragment newInstance(int index) {
    	ReportsFragment fr = new ReportsFragment();
    	Bundle args = new Bundle();
        args.putInt("index", index);
        fr.setArguments(args);
        return fr;
    }

	/**
	 * A bundle with no "index" entry yields index 0.
	 */
	public static ReportsFragment newInstance(Bundle bundle) {
		int index = bundle.getInt("index", 0);
		return ReportsFragment.newInstance(index);
	}

    @Override
    public void onCreate(Bundle myBundle){
        super.onCreate(myBundle);
        // Requires arguments set by newInstance, since getArguments() is null otherwise.
        setShownIndex(getArguments().getInt("index", 0));
    }

	@Override
	public void onStart(){
		super.onStart();
		// Reattaches the activity with no finish listener, so a task still running from before
		// this instance gets its progress dialog back on the new screen.
		RotationAwareEcrTask.setContext(getActivity(),null);
		restoreFormData();
	}

	@Override
	public void onPause(){
		super.onPause();
		// Detaching clears the listener and dismisses the dialog; a task that ends while detached
		// shows no result.
		RotationAwareEcrTask.resetContext();
		storeFormData();
	}

	/**
	 * Uses views created in onCreateView, which the framework runs before onStart.
	 */
	private void restoreFormData(){
		edDocNumber.setText(storeDocNumber);
		edDocNumberEnd.setText(storeDocNumberEnd);
		edSessionNumber.setText(storeSessionNumber);
		edSessionNumberEnd.setText(storeSessionNumberEnd);
		chkClearJournal.setChecked(storeClearJournal);
		spinReportType.setSelection(storeReportType);
		updateForm();
	}

	private void storeFormData(){
		storeDocNumber = edDocNumber.getText().toString();
		storeDocNumberEnd = edDocNumberEnd.getText().toString();
		storeSessionNumber = edSessionNumber.getText().toString();
		storeSessionNumberEnd = edSessionNumberEnd.getText().toString();
		storeClearJournal = chkClearJournal.isChecked();
		storeReportType = spinReportType.getSelectedItemPosition();
	}

	private void updateForm(){
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.reports_page, container, false);

		btnReport = (Button)v.findViewById(R.id.btnReport);
		btnReport.setOnClickListener(this);

		chkClearJournal = (CheckBox)v.findViewById(R.id.chkClearJournal);

		edDocNumber = (EditText)v.findViewById(R.id.edDocNumber);
		edDocNumberEnd = (EditText)v.findViewById(R.id.edDocNumberEnd);
		edSessionNumber = (EditText)v.findViewById(R.id.edSessionNumber);
		edSessionNumberEnd = (EditText)v.findViewById(R.id.edSessionNumberEnd);

		spinReportType = (Spinner)v.findViewById(R.id.spinReportType);
		spinReportType.setOnItemSelectedListener(this);
		// The adapter is built from arrayTypes, so spinner positions line up with arrayValues
		// indexes.
		ArrayAdapter<String> adap = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayTypes);
		adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinReportType.setAdapter(adap);
		spinReportType.setPrompt("Выберите тип отчета");

		return v;
	}

	private FptrImpl getECR()
	{
		return ((TestApplication)getActivity().getApplication()).getFptr();
	}

	@Override
	public void onClick(View view) {
		// getFptr may return null, and then the click only shows a toast.
		FptrImpl ecr = getECR();
		if(ecr == null)
			Toast.makeText( getActivity(), "Служба ECRService не найдена!", Toast.LENGTH_SHORT).show();
		else {
			switch (view.getId()) {
				case R.id.btnReport:
					// For example, position 4 ("Печать документа из ЭЖ по номеру") sends report
					// type 34.
					final int type = arrayValues[spinReportType.getSelectedItemPosition()];
					final boolean clearJournal = chkClearJournal.isChecked();

					// A field that fails to parse keeps the previously parsed value
					int number = 0;
					try{
						number = Integer.parseInt(edDocNumber.getText().toString());
					}catch(NumberFormatException ex){}
					// Each value is copied to a final local so the anonymous task below can
					// capture it.
					final int docNumber = number;

					try{
						number = Integer.parseInt(edDocNumberEnd.getText().toString());
					}catch(NumberFormatException ex){}
					final int docNumberEnd = number;

					try{
						number = Integer.parseInt(edSessionNumber.getText().toString());
					}catch(NumberFormatException ex){}
					final int sessionNumber = number;

					try{
						number = Integer.parseInt(edSessionNumberEnd.getText().toString());
					}catch(NumberFormatException ex){}
					final int sessionNumberEnd = number;

					// If an earlier task is still pending, startNewTask returns false and this
					// press does nothing; no listener is given, so the only feedback is the result
					// toast.
					RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
						@Override
						public void run() {
							// Runs on the worker thread; all six properties are set on the driver
							// before Report() is called.
							ecr.driver().put_ReportType(type);
							ecr.driver().put_Session(sessionNumber);
							ecr.driver().put_SessionEnd(sessionNumberEnd);
							ecr.driver().put_DocNumber(docNumber);
							ecr.driver().put_DocNumberEnd(docNumberEnd);
							ecr.driver().put_ClearFlag(clearJournal);
							ecr.driver().Report();
						}
					}, null, 0);
					break;
				default:
					break;
			}
		}
	}
}
