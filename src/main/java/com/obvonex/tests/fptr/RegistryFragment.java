/*
 * Lets the user query one of thirty registers of a fiscal cash register through the FptrImpl
 * driver and shows the formatted reply. onCreateView builds four spinners. Choosing a register
 * number runs updateForm, which shows only the extra spinners that register uses. The button maps
 * the selections to two int parameters and runs getRegister inside a RotationAwareEcrTask, and the
 * task calls back onTaskFinished, which reads the driver's result getters into txtResult. The
 * selections and the result text are copied into static fields on pause and put back on start, so
 * every instance in the process shares them.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvonex.drivers.fptr.FptrImpl;

import java.util.Date;

//----------------------------------------------------------------------------
// RegistryFragment
//

public class RegistryFragment extends IndexedFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, RotationAwareEcrTask.OnTaskFinishedListener {

	/**
	 * Request code passed to startNewTask and handed back to onTaskFinished, which does not branch
	 * on it because this fragment starts only this one kind of task.
	 */
	private final int REQUEST_GET_REGISTER = 1;

	// Данные для спинеров
	private String[] arrayRegistryNums;
	private String[] arrayCheckTypes;
	/**
	 * Device codes for check types, parallel by index to arrayCheckTypes: "Продажа" at position 0
	 * sends 1, and "Возврат покупки" at position 4 sends 5.
	 */
	private int[] arrayCheckValues;
	private String[] arrayPaymentTypes;
	private String[] arraySumTypes;

	// Views
	Spinner spinRegistryNum;
	/**
	 * Assigned only in onCreateView; restoreFormData in onStart and storeFormData in onPause use
	 * them, so they must be set before either runs.
	 */
	Spinner spinCheckType;
	Spinner spinPaymentType;
	Spinner spinSumType;
		
	TextView txtCheckType;
	TextView txtPaymentType;
	TextView txtSumType;
	TextView txtResult;

	// Хранение значений формы между вызовами onPause / onStart
	private static int storeRegistrNum = 0;
	/**
	 * Static, so these values outlive a recreated fragment instance, for example after rotation,
	 * and every RegistryFragment reads and writes the same copy.
	 */
	private static int storeCheckType = 0;
	private static int storePaymentType = 0;
	private static int storeSumType = 0;
	/**
	 * Starts empty, so the first start shows no result.
	 */
	private static String storeResult = "";

//----------------------------------------------------------------------------
    
    public RegistryFragment() {
    	super();
    	// Position p in this list stands for register number p + 1, and updateForm and onClick
    	// both add that 1, so the order must match the device's register numbering.
    	arrayRegistryNums = new String[] {
    		"1. Сумма регистраций",
    		"2. Сумма сторно",
    		"3. Сумма платежей",
    		"4. Сумма внесений",
    		"5. Сумма выплат",
    		"6. Кол-во регистраций",
    		"7. Кол-во сторно",
    		"8. Кол-во внесений",
    		"9. Кол-во выплат",
    		"10. Наличность в кассе",
    		"11. Выручка",
    		"12. Сменный итог",
    		"13. Необнуляемая сумма ФП",
    		"14. Необнуляемая сумма после перерегистрации",
    		"15. Остаток перерегистраций",
    		"16. Остаток сменных записей в ФП",
    		"17. Текущие дата/время",
    		"18. Дата/время закрытия смены",
    		"19. Информация о чеке",
    		"20. Сумма чека",
    		"21. Номер смены",
    		"22. Заводской номер",
    		"23. Модель, версия, подверсия ККТ",
    		"24. Ширина строки",
    		"25. Кол-во байт в пакете",
    		"26. Номер активизации ЭКЛЗ",
    		"27. ИНН, РНМ, Начальная смена",
    		"28. Номер ЭКЛЗ, дата и смена активизации",
    		"29. Фискальная станция",
    		"30. Сумма посл. записи в ФП"
    	};
    	arrayCheckTypes = new String[] {
    			"Продажа",
    			"Возврат",
    			"Аннулирование",
    			"Покупка",
    			"Возврат покупки",
    			"Аннулирование покупки"
    	};
    	arrayCheckValues = new int[] {
    			1,
    			2,
    			3,
    			4,
    			5,
    			6
    	};
    	arrayPaymentTypes = new String[] {
    			"Наличные",
    			"Тип оплаты 1",
    			"Тип оплаты 2",
    			"Тип оплаты 3",
    			"Тип оплаты 4",
    			"Тип оплаты 5",
    			"Тип оплаты 6",
    			"Тип оплаты 7",
    			"Тип оплаты 8",
    			"Тип оплаты 9"
    	};
    	arraySumTypes = new String[] {
    			"Итог по продажам",
    			"Итог по покупкам"
    	};
    }

    /**
     * Create a new instance of RegistryFragment, initialized to
     * show the text at 'index'.
     * (метод для создания фрагментов с указанием индекса)
     */
    public static RegistryFragment newInstance(int index) {
    	// The index goes into the arguments Bundle under "index", where onCreate reads it back.
    	RegistryFragment fr = new RegistryFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        fr.setArguments(args);

        return fr;
    }
    
    /**
     * (статический метод для создания фрагментов, получая индекс из Bundle)
     */
	public static RegistryFragment newInstance(Bundle bundle) {
		// A Bundle without "index" gives index 0.
		int index = bundle.getInt("index", 0);
		return newInstance(index);
	}

//----------------------------------------------------------------------------
	
    @Override
    public void onCreate(Bundle myBundle) {
        super.onCreate(myBundle);        
        // getArguments() is dereferenced directly, so the fragment must be made with newInstance;
        // the bare constructor leaves no arguments and this line would throw a
        // NullPointerException.
        int index = getArguments().getInt("index", 0);
        setShownIndex(index);
    }	
    
//----------------------------------------------------------------------------
    
	@Override
	public void onStart() {
		super.onStart();
        // Hands the current activity to RotationAwareEcrTask on every start; onPause calls
        // resetContext, so the two calls bracket the time the fragment is visible.
        RotationAwareEcrTask.setContext( getActivity(), null );
		restoreFormData();		
	}	
	
//----------------------------------------------------------------------------
	
	@Override
	public void onPause() {
		super.onPause();
		RotationAwareEcrTask.resetContext();
		storeFormData();
	}
	
//----------------------------------------------------------------------------
	
	private void restoreFormData() {
		spinRegistryNum.setSelection(storeRegistrNum);
		spinCheckType.setSelection(storeCheckType);
		spinPaymentType.setSelection(storePaymentType);
		spinSumType.setSelection(storeSumType);
		txtResult.setText(storeResult);
		// Called explicitly so the extra rows match the restored register selection at once,
		// without waiting for a selection callback.
		updateForm();
	}
	
//----------------------------------------------------------------------------
	
	private void storeFormData() {
		storeRegistrNum = spinRegistryNum.getSelectedItemPosition();
		storeCheckType = spinCheckType.getSelectedItemPosition();
		storePaymentType = spinPaymentType.getSelectedItemPosition();
		storeSumType = spinSumType.getSelectedItemPosition();
		// Saving the text lets a reply shown before a pause reappear after the next start.
		storeResult = txtResult.getText().toString();
	}
	
//----------------------------------------------------------------------------
	
	private void updateForm() {
		// Stays 0 when nothing is selected (position -1), so no case below matches and all three
		// extra rows are hidden.
		int registryNum = 0;
		if (spinRegistryNum.getSelectedItemPosition() >= 0)
			registryNum = spinRegistryNum.getSelectedItemPosition() + 1;
		boolean typeCheckVisible = false;
		boolean typePaymentVisible = false;
		boolean typeSumVisible = false;
		// Position 2 gives register 3, which shows both check and payment type; position 11 gives
		// 12, which shows only the sum type; register 10 shows none.
		switch (registryNum) {
		case 1:
		case 2:
		case 6:
		case 7:
			typeCheckVisible = true;
			break;
		case 3:
			typeCheckVisible = true;
			typePaymentVisible = true;
			break;
		case 12:
		case 13:
		case 14:
		case 30:
			typeSumVisible = true;
			break;
		}
		// GONE rather than INVISIBLE, so hidden rows take no space in the layout.
		if (typeCheckVisible) {
			txtCheckType.setVisibility(View.VISIBLE);
			spinCheckType.setVisibility(View.VISIBLE);
		} else {
			txtCheckType.setVisibility(View.GONE);
			spinCheckType.setVisibility(View.GONE);
		}
		if (typePaymentVisible) {
			txtPaymentType.setVisibility(View.VISIBLE);
			spinPaymentType.setVisibility(View.VISIBLE);
		} else {
			txtPaymentType.setVisibility(View.GONE);
			spinPaymentType.setVisibility(View.GONE);
		}
		if (typeSumVisible) {
			txtSumType.setVisibility(View.VISIBLE);
			spinSumType.setVisibility(View.VISIBLE);
		} else {
			txtSumType.setVisibility(View.GONE);
			spinSumType.setVisibility(View.GONE);
		}
	}
	
//----------------------------------------------------------------------------
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to
		// container itself.
		View v = inflater.inflate(R.layout.registry_page, container, false);
		
		// Кнопки
        Button b = (Button)v.findViewById(R.id.btnGetRegistry);
        b.setOnClickListener(this);
                
        // Текстовые поля
        txtCheckType = (TextView)v.findViewById(R.id.txtCheckType);
        txtPaymentType = (TextView)v.findViewById(R.id.txtPaymentType);
        txtSumType = (TextView)v.findViewById(R.id.txtSumType);
        txtResult = (TextView)v.findViewById(R.id.txtResult);
        
        // Спинеры
        spinRegistryNum = (Spinner)v.findViewById(R.id.spinRegistryNum);
        // Only the register spinner gets a listener, because only its value decides which other
        // rows are shown.
        spinRegistryNum.setOnItemSelectedListener(this);
        spinCheckType = (Spinner)v.findViewById(R.id.spinCheckType);
        spinPaymentType = (Spinner)v.findViewById(R.id.spinPaymentType);
        spinSumType = (Spinner)v.findViewById(R.id.spinSumType);
        // Each adapter lists its array in order, so a spinner position equals the array index that
        // onClick uses as an index or sends as a raw value.
        ArrayAdapter<String> checkTypeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayCheckTypes);
        checkTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinCheckType.setAdapter(checkTypeAdapter);
        spinCheckType.setPrompt("Выберите тип чека");
        ArrayAdapter<String> paymentTypeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayPaymentTypes);
        paymentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinPaymentType.setAdapter(paymentTypeAdapter);
        spinPaymentType.setPrompt("Выберите тип оплаты");
        ArrayAdapter<String> sumTypeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arraySumTypes);
        sumTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinSumType.setAdapter(sumTypeAdapter);
        spinSumType.setPrompt("Выберите тип итога");
        ArrayAdapter<String> registryNumAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayRegistryNums);
        registryNumAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinRegistryNum.setAdapter(registryNumAdapter);
        spinRegistryNum.setPrompt("Выберите номер регистра");
        
        return v;        
    }
    
//----------------------------------------------------------------------------
    
	private FptrImpl getECR() {
		// The driver comes from the application object, so all screens share one instance; it may
		// be null, and each caller checks for that.
		return ( (TestApplication) getActivity().getApplication() ).getFptr();
	}
    
//----------------------------------------------------------------------------
    
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Any change of register number, including losing the selection, re-runs the visibility
		// rules.
		updateForm();
	}

//----------------------------------------------------------------------------
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		updateForm();		
	}
    
//----------------------------------------------------------------------------
    
	@Override
	public void onClick(View view) {         
		// Without a driver a toast is shown and no task starts.
		final FptrImpl ecr = getECR();
		if (ecr == null) {
			Toast.makeText(getActivity(), "Служба ECRService не найдена!", Toast.LENGTH_SHORT).show();
			return;
		}				
		switch (view.getId()) {
		case R.id.btnGetRegistry: {
			// Position 19, for example, gives register 20, the check sum.
			final int num = spinRegistryNum.getSelectedItemPosition() + 1;
			// Registers that take no extra parameters send zeros; register 10 sends (10, 0, 0).
			int val1 = 0;
			int val2 = 0;
			switch (num) {
			case 1:
			case 2:
			case 6:
			case 7:
				// Mapped through arrayCheckValues rather than sent as the position: "Возврат" at
				// position 1 becomes 2.
				val1 = arrayCheckValues[spinCheckType.getSelectedItemPosition()];
				break;
			case 3:
				val1 = arrayCheckValues[spinCheckType.getSelectedItemPosition()];
				// The position itself is the payment type, as in the payment: "Наличные" is 0.
				val2 = spinPaymentType.getSelectedItemPosition();
				break;
			case 12:
			case 13:
			case 14:
			case 30:
				// The sum type is sent as the raw spinner position (0 or 1).
				val1 = spinSumType.getSelectedItemPosition();
				break;
			}
			// val1 and val2 are assigned in several branches, so they are copied into finals that
			// the anonymous task can capture.
			final int param1 = val1;
			final int param2 = val2;
			// run() performs only the driver call; RegistryFragment.this is the listener that gets
			// REQUEST_GET_REGISTER back once the task finishes.
			RotationAwareEcrTask.startNewTask( new RotationAwareEcrTask(getActivity(), ecr) {				
				@Override
				public void run() {
					ecr.getRegister(num, param1, param2);
				}				
			}, RegistryFragment.this, REQUEST_GET_REGISTER );
		} break;
	}
}

//----------------------------------------------------------------------------

@Override
public void onTaskFinished( int request ) {
	FptrImpl ecr = getECR();
	// The register number is read again from the current spinner selection and picks how the
	// driver's reply is formatted.
	final int num = spinRegistryNum.getSelectedItemPosition() + 1;
	if (ecr == null) 
		return;
	String result = "";
	// A nonzero code produces only the error line with the code and its description; no register
	// values are read.
	if ( ecr.resultCode() != 0 ) {
		result = "Ошибка: " + "[" + ecr.resultCode() + "] " + ecr.resultDescription();
	} else {
		switch(num) {
			// Sums use two decimals through String.format with the default locale, so a sum of
			// 1234.5 shows as "1234,50" under a Russian locale and "1234.50" under an English one.
			case  1: result = "Сумма регистраций: " + String.format("%.2f", ecr.sum()); break;
			case  2: result = "Сумма сторно: " + String.format("%.2f", ecr.sum()); break;
			case  3: result = "Сумма платежей: " + String.format("%.2f", ecr.sum()); break;
			case  4: result = "Сумма внесений: " + String.format("%.2f", ecr.sum()); break;
			case  5: result = "Сумма выплат: " + String.format("%.2f", ecr.sum()); break;
			// Counters come from count() and print as plain integers.
			case  6: result = "Количество регистраций: " + String.valueOf(ecr.count()); break;
			case  7: result = "Количество сторно: " + String.valueOf(ecr.count()); break;
			case  8: result = "Количество внесений: " + String.valueOf(ecr.count()); break;
			case  9: result = "Количество выплат: " + String.valueOf(ecr.count()); break;
			case 10: result = "Наличность в кассе: " + String.format("%.2f", ecr.sum()); break;
			case 11: result = "Выручка: " + String.format("%.2f", ecr.sum()); break;
			case 12: result = "Сменный итог: " + String.format("%.2f", ecr.sum()); break;
			case 13: result = "Необнуляемая сумма по всем записям ФП + сменный итог текущей смены: " + String.format("%.2f", ecr.sum()); break;
			case 14: result = "Необнуляемая сумма после последней перерегистрации + сменный итог текущей смены: " + String.format("%.2f", ecr.sum()); break;
			case 15: result = "Количество оставшихся перерегистраций: " + String.valueOf(ecr.count()); break;
			case 16: result = "Количество оставшихся сменных записей в ФП: " + String.valueOf(ecr.count()); break;
			case 17: 
				{
					Date d = ecr.dateTime(); 
					result = "Текущая дата: ";
					// The Date getters are used as-is: getMonth() counts from 0, so 1 is added,
					// and getYear() counts years since 1900, so 1900 is added; month 0 prints as
					// "01".
					result += String.format("%02d.%02d.%04d", d.getDate(), d.getMonth() + 1, d.getYear() + 1900);
					result = result + "\n";
					result = result + "Текущее время: ";
					result += String.format("%02d:%02d:%02d", d.getHours(), d.getMinutes(), d.getSeconds());
					break;
				}
	        case 18:
	        	{	            	
	        		// Register 18 reports the session flag first, then reads dateTime() as the
	        		// time the session was closed.
	        		boolean sessionOpened = ecr.isSessionOpened(); 
					result = "Смена открыта: " + (sessionOpened ? "Да" : "Нет");
					result = result + "\n";
					Date d = ecr.dateTime();
					result = result + "Дата закрытия смены: ";
					result += String.format("%02d.%02d.%04d", d.getDate(), d.getMonth() + 1, d.getYear() + 1900);
					result = result + "\n";
					result = result + "Время закрытия смены: ";
					result += String.format("%02d:%02d:%02d", d.getHours(), d.getMinutes(), d.getSeconds());
					break;
	        	}
	        	case 19:
	        	{
	        		int mode = ecr.mode();
	        		result = "Режим работы: "; 
	        		result += String.format("%d ", mode);
	        		// The mode text is put in parentheses only when modeToText returns a non-empty
	        		// string.
	        		String strMode = ModeFragment.modeToText(mode);
	        		if (strMode.length() != 0)
	        			result += "(" + strMode + ")";
	        		result += "\n";
	        		int checkState = ecr.checkState();
	        		result += String.format("Состояние чека: %d (", checkState);
	        		// Codes 0 to 6 get a name; any other code leaves the parentheses empty, so 7
	        		// prints "Состояние чека: 7 ()".
	        		switch (ecr.checkState()) {
	        		case 0: 
	        			result += "Чек закрыт"; 
	        			break;
	        		case 1: 
	        			result += "Чек продажи"; 
	        			break;
	        		case 2: 
	        			result += "Чек возврата"; 
	        			break;
	        		case 3: 
	        			result += "Чек аннулирования"; 
	        			break;
	        		case 4: 
	        			result += "Чек покупки"; 
	        			break;
	        		case 5: 
	        			result += "Чек возврата покупки"; 
	        			break;
	        		case 6: 
	        			result += "Чек аннулирования покупки"; 
	        			break;
	        		}
	        		result += ")";
	        		result += "\n";
	        		result += "Номер чека: " + ecr.checkNumber();
	        		result += "\n";
	        		result += "Сквозной номер документа: " + ecr.docNumber();
	        		break;
	        	}
	        	case 20: result = "Сумма чека: " + String.format("%.2f", ecr.sum()); break;
	        	case 21: result = "Номер смены: " + ecr.session(); break;
	        	case 22: result = "Заводской номер: " + ecr.serialNumber(); break;
	        	// The driver's info line is shown as it comes, with no label.
	        	case 23: result = ecr.infoLine(); break;
	        	case 24: result = "Ширина строки ЧЛ в символах: " + ecr.charLineLength(); break;
	        	// Registers 25 and 26 also read their single value from count().
	        	case 25: result = "Максимальное количество передаваемых байт пакета: " + ecr.count(); break;
	        	case 26: result = "Номер текущей активизации ЭКЛЗ: " + ecr.count(); break;
	        	case 27: 
	        	{
	        		// Register 27 reads its fields from the general getters: session() gives the
	        		// initial session and dateTime() the fiscalization date, printed without a
	        		// time.
	        		result = "ИНН: " + ecr.inn();
	        		result = result + "\n";
	        		result = result + "РНМ: " + ecr.machineNumber();
	        		result = result + "\n";
	        		result = result + "Начальная смена: " + ecr.session();
	        		result = result + "\n";
	        		Date d = ecr.dateTime();
	        		result = result + "Дата фискализации/перерегистрации: ";
					result += String.format("%02d.%02d.%04d", d.getDate(), d.getMonth() + 1, d.getYear() + 1900);
	        		break;
	        	}
	        	case 28:
	        	{
	        		// Register 28 reads serialNumber(), dateTime() and session() as the number,
	        		// date and session of activation.
	        		result = "Номер ЭКЛЗ: " + ecr.serialNumber();
	        		result = result + "\n";
	        		Date d = ecr.dateTime();
	        		result = result + "Дата активизации: ";
					result += String.format("%02d.%02d.%04d", d.getDate(), d.getMonth() + 1, d.getYear() + 1900);
					result = result + "\n";
	        		result = result + "Смена активизации: " + ecr.session();
	        		break;
	        	}
	        	case 29:
	        	{
	        		// Only codes 1 and 4 get a name; any other code is appended as a bare number,
	        		// so 2 prints "Фискальная станция: 2".
	        		int station = ecr.printPurpose();
					result = "Фискальная станция: ";
					switch (station) {
					case 1: result += "(1) Чековая лента"; break;
					case 4: result += "(4) Принтер ПД"; break;
					default: result += station; break;
					}
					break;
	        	}
	        	case 30: result = "Сумма последней записи в ФП: " + String.format("%.2f", ecr.sum()); break;
		}				
	}
	// Runs on both the error and the success path; when num matches no case, for example 0 with
	// nothing selected, the result area is cleared.
	txtResult.setText(result);
	}
}
