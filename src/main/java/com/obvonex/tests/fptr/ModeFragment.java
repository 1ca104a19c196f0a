/*
 * Lets the user read, set and reset the device's mode through the FptrImpl object held by
 * TestApplication. Each button starts a RotationAwareEcrTask with a request code. onTaskFinished
 * shows the new mode only for update requests that succeed. The shown text and the spinner choice
 * are copied into static fields on pause and back on start, so they carry over to a newly created
 * instance. The task context is set in onStart and reset in onPause.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvonex.drivers.fptr.FptrImpl;

public class ModeFragment extends IndexedFragment 
	implements View.OnClickListener, RotationAwareEcrTask.OnTaskFinishedListener {

	/**
	 * Request codes passed to each task and handed back to onTaskFinished.
	 */
	private final int REQUEST_UPDATEMODE	= 1;
	private final int REQUEST_SETMODE		= 2;
	private final int REQUEST_RESETMODE		= 3;
	
	private Button btnResetMode;
	private Button btnUpdateMode;
	private Button btnSetMode;
	private TextView txtMode;
	private Spinner spinMode;
	
	/**
	 * Static, so the values outlive this fragment and are shared by every instance in the process.
	 */
	private static String storeCurrentMode="";
	private static int storeCurrentSelection = 0;
	
	public static ModeFragment newInstance(int index) {
        ModeFragment fr = new ModeFragment();
        
        // The index travels in the arguments bundle so that onCreate can read it back after the
        // fragment is re-created.
        Bundle args = new Bundle();
        args.putInt("index", index);
        fr.setArguments(args);
        
        return fr;
    }
	
	public static ModeFragment newInstance(Bundle bundle){
    	int index = bundle.getInt("index", 0);
    	return ModeFragment.newInstance(index);
	}
   
    @Override
    public void onCreate(Bundle myBundle) {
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
		// Needs the views from onCreateView, which runs before onStart.
		txtMode.setText(storeCurrentMode);
		spinMode.setSelection(storeCurrentSelection);
	}
	
	private void storeFormData(){
		storeCurrentMode = txtMode.getText().toString();
		storeCurrentSelection = spinMode.getSelectedItemPosition();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mode_page, container, false);
        
        btnUpdateMode = (Button)v.findViewById(R.id.btnUpdateMode);
        btnUpdateMode.setOnClickListener(this);
        
        btnSetMode = (Button)v.findViewById(R.id.btnSetMode);
        btnSetMode.setOnClickListener(this);
        
        btnResetMode = (Button)v.findViewById(R.id.btnResetMode);
        btnResetMode.setOnClickListener(this);
        
        txtMode = (TextView)v.findViewById(R.id.txtMode);
        spinMode = (Spinner)v.findViewById(R.id.spinMode);

        // The spinner position is passed to setMode as the mode number: picking the fourth entry
        // calls setMode(3), which modeToText names "Z-отчеты".
        String arrayModes[] = {
        		"Выбора",
        		"Регистрации",
        		"Отчетов без гашения",
        		"Отчетов с гашением"
        	};
		ArrayAdapter<String> adap = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, arrayModes);
		adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinMode.setAdapter(adap);
		spinMode.setPrompt("Выберите режим ККТ");
		
        return v;
    } 

	private FptrImpl getECR(){
		TestApplication app = (TestApplication)getActivity().getApplication();
		return app.getFptr();
	}
	
	@Override	
	public void onClick(View view){
		FptrImpl ecr = getECR();
    	// Without a driver only a toast is shown and no task starts.
    	if (ecr==null)
    	{
    		Toast.makeText(getActivity(), "Служба ECRService не найдена!", Toast.LENGTH_SHORT).show();
    	}else{
    		switch (view.getId()){
    		case R.id.btnUpdateMode:
    			RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr){
		    		public void run(){
		    			ecr.updateStatus();
		    		}
	    		}, this, REQUEST_UPDATEMODE);
    			break;
    		case R.id.btnSetMode:
    	    	// Read at the click, before the task starts, and captured as final by the task.
    	    	final int mode = spinMode.getSelectedItemPosition(); 
    			RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr){
		    		public void run(){
		    			ecr.setMode(mode);
		    		}
	    		}, this, REQUEST_SETMODE);
    			break;
    		case R.id.btnResetMode:
    			RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr){
		    		public void run(){
		    			ecr.resetMode();
		    		}
	    		}, this, REQUEST_RESETMODE);
    			break;
    		}
    	}
	}

	/**
	 * Codes outside 0 to 6 give an empty string, so an unknown mode such as 7 prints as "7 ()".
	 */
	public static String modeToText(int mode)
	{
		String str = "";
		switch (mode)
		{
		case 0:
			str += "Выбор";
			break;
		case 1:
			str += "Регистрация";
			break;		
		case 2:
			str += "\u0425-отчеты ";
			break;
		case 3:
			str += "Z-отчеты";
			break;
		case 4:
			str += "Программирование";
			break;
		case 5:
			str += "Доступ к ФП";
			break;
		case 6:
			str += "Доступ к ЭКЛЗ";
			break;
		default:
			break;
		}		
		return str;		
	}
	
	@Override
	public void onTaskFinished(int request)
	{
		FptrImpl ecr = getECR();
		
		// Results of set and reset requests, and any update with a non-zero result code, leave the
		// text unchanged.
		if(ecr == null || request != REQUEST_UPDATEMODE || ecr.resultCode() != 0) return;
	
		// With mode 1 the text reads "Текущий режим: 1 (Регистрация)".
		String str = "Текущий режим: ";
		str += String.format("%d", ecr.mode());
		str += " (" + modeToText(ecr.mode()) + ")";

		txtMode.setText(str);		
	}	
}
