/*
 * Android fragment page for the fiscal register driver held by TestApplication: it shows the
 * selected device's name and address, connects or disconnects it, opens the settings and
 * parameters screens, and prints a status summary. Slow driver calls run inside
 * RotationAwareEcrTask jobs, and onTaskFinished picks the follow-up refresh by the request code
 * passed when the job started. The status text is kept in a static field on pause and put back on
 * start and resume. Settings edited in SettingsActivity are applied to the driver and saved in the
 * "DeviceInfo" preferences.
 */
package com.obvonex.tests.fptr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvonex.drivers.fptr.FptrImpl;
import com.obvonex.drivers.fptr.settings.SettingsActivity;

import java.util.Date;

public class DeviceFragment extends IndexedFragment implements
		View.OnClickListener, RotationAwareEcrTask.OnTaskFinishedListener {

    /**
     * Request codes are matched in onActivityResult (1 and 4) and onTaskFinished (2 and 3), so
     * each value must stay distinct.
     */
    private final int REQUEST_SHOW_SETTINGS = 1;
    private final int REQUEST_STATUS = 2;
    private final int REQUEST_ENABLE_DEVICE = 3;
    private final int REQUEST_SHOW_PARAMS = 4;

	/**
	 * Static, so it is shared by every instance and outlives a fragment that is rebuilt;
	 * restoreFormData copies it back into the new view.
	 */
	private static String storeStatus = "";

	private Button btnStatus = null;
    private Button btnParams = null;
	private Button btnEnable = null;
	private Button btnSettings = null;
	
	private TextView txtDeviceName = null;
	private TextView txtDeviceAddress = null;
	private TextView txtStatus = null;

	/**
	 * Create a new instance of DeviceFragment, providing "index"
	 * as an argument.
	 */
	public static DeviceFragment newInstance(int index) {
		DeviceFragment fr = new DeviceFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", index);
		fr.setArguments(args);

		return fr;
	}

	/**
	 * Return a new DeviceFragment from Bundle
	 */
	public static DeviceFragment newInstance(Bundle bundle) {
		// A bundle without "index" yields index 0.
		int index = bundle.getInt("index", 0);
		return newInstance(index);
	}


	@Override
	public void onCreate(Bundle myBundle) {
		super.onCreate(myBundle);
		// Reads the arguments bundle that newInstance sets, so instances are expected to come from
		// newInstance.
		setShownIndex(getArguments().getInt("index", 0));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.device_page, container, false);

		// Init device enable button
		btnEnable = (Button) v.findViewById(R.id.btnEnableDevice);
		btnEnable.setOnClickListener(this);

		// Init EcrParams button
		btnParams = (Button) v.findViewById(R.id.btnParams);
		btnParams.setOnClickListener(this);

		// Init settings button
		btnSettings = (Button) v.findViewById(R.id.btnSettings);
		btnSettings.setOnClickListener(this);

		// Init status button
		btnStatus = (Button) v.findViewById(R.id.btnStatus);
		btnStatus.setOnClickListener(this);

		// Init text views
		txtDeviceName = (TextView) v.findViewById(R.id.txtDeviceName);
		txtDeviceAddress = (TextView) v.findViewById(R.id.txtDeviceAddress);
		txtStatus = (TextView) v.findViewById(R.id.txtStatus);

		// Runs last because updatePage writes to the buttons and text views looked up above.
		updatePage();

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Registers this fragment as the task listener each time it becomes visible, so a job that
		// finishes later reports to this instance.
		RotationAwareEcrTask.setContext(getActivity(), this);
		restoreFormData();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Detaches the task helper while paused; onResume attaches it again.
		RotationAwareEcrTask.resetContext();
		storeFormData();
	}

	@Override
	public void onResume() {
		super.onResume();

		RotationAwareEcrTask.setContext(getActivity(), this);
		restoreFormData();
	}

	private void restoreFormData() {
		txtStatus.setText(storeStatus);
	}

	private void storeFormData() {
		storeStatus = txtStatus.getText().toString();
	}

	private FptrImpl getECR() {
		return ((TestApplication)getActivity().getApplication()).getFptr();
	}

	private void updateStatus() {
		FptrImpl ecr = getECR();

		if (ecr != null) {
			String status = "";

			// A nonzero result code from the last driver call replaces the whole summary, e.g.
			// code 5 gives "Ошибка: [5] " followed by the driver's description.
			if (ecr.resultCode() != 0) {
				status = "Ошибка: [" + ecr.resultCode() + "] " + ecr.resultDescription();
			} else {
				status += "Касса фискализирована: " + (ecr.isFiscal()? "Да" : "Нет");
				status += "\n";

				status += "Серийный номер: " + ecr.serialNumber();
				status += "\n";

				status += "Ширина ленты в символах: " + ecr.charLineLength();
				status += "\n";

				Date d = ecr.dateTime();
				status += "Дата: ";
				// The Date getters count months from 0 and years from 1900, hence the +1 and
				// +1900.
				status += String.format("%02d.%02d.%04d", d.getDate(), d.getMonth() + 1, d.getYear() + 1900);
				status += "\n";

				status += "Время: ";
				status += String.format("%02d:%02d:%02d", d.getHours(), d.getMinutes(), d.getSeconds());
				status += "\n";

				status += "Режим: ";
				status += String.format("%d ", ecr.mode());

				// An empty mode text leaves only the number, e.g. "Режим: 3 ".
				String strMode = ModeFragment.modeToText(ecr.mode());
				if (strMode.length() != 0) {
					status += "(" + strMode + ")";
				}

				status += "\n";

				status += "Смена открыта: " + (ecr.isSessionOpened()? "Да" : "Нет");
				status += "\n";

				status += "Наличие бумаги: " + (ecr.isPaperPresent()? "Да" : "Нет");
				status += "\n";

				status += "Смена: " + ecr.session();
				status += "\n";

				status += "Номер чека: " + ecr.checkNumber();
				status += "\n";

				status += "Номер документа: " + ecr.docNumber();
				status += "\n";

				status += "Состояние чека: ";
				// Check states 0 to 6 get a name; any other value is printed as its raw number.
				switch(ecr.checkState()) {
					case 0:
						status += "Чек закрыт";
						break;

					case 1:
						status += "Чек продажи";
						break;

					case 2:
						status += "Чек возврата";
						break;

					case 3:
						status += "Чек аннулирования";
						break;

					case 4:
						status += "Чек покупки";
						break;

					case 5:
						status += "Чек возврата покупки";
						break;

					case 6:
						status += "Чек аннулирования покупки";
						break;

					default:
						status += ecr.checkState();
						break;
				}

				status += "\n";
			}

			txtStatus.setText(status);
		}

	}

	private void updatePage() {
		FptrImpl ecr = getECR();

		if (ecr != null) {
			boolean enabled = ecr.isDeviceEnabled();

			String strDeviceName;
			String strDeviceAddr;

			// The transport string chooses the address format; USB-style devices, the fallback
			// branch, show VID:PID as 4-digit hex, e.g. VID 255 and PID 16 give "00FF:0010".
			String port = ecr.deviceTransport();
			if (port.equals("BLUETOOTH")) {
				strDeviceName = ecr.deviceName();
				strDeviceAddr = ecr.deviceBluetoothAddress();
			} else if (port.equals("UDPIP") || port.equals("TCPIP")) {
				strDeviceName = ecr.deviceName();
				strDeviceAddr = ecr.deviceIPAddress() + ":" + ecr.deviceIPPort();
			} else {
				strDeviceName = ecr.deviceName();
				strDeviceAddr = String.format("%04X:%04X", ecr.deviceVID(), ecr.devicePID());
			}

			// Settings can only be opened while disconnected and parameters only while connected.
			if (!enabled) {
				btnEnable.setText("Подключиться");
				btnSettings.setEnabled(true);
				btnParams.setEnabled(false);
			} else {
				btnEnable.setText("Отключиться");
				btnSettings.setEnabled(false);
				btnParams.setEnabled(true);
			}

			// Only the Bluetooth branch can reach this, since the other two addresses always
			// contain ':'.
			if (strDeviceAddr == null || strDeviceAddr.length() == 0) {
				strDeviceName = "Не выбрано";
				strDeviceAddr = "Устройство не выбрано";
			}

			txtDeviceName.setText(strDeviceName);
			txtDeviceAddress.setText(strDeviceAddr);
		} else {
			// Without a driver the connect and settings buttons are disabled.
			Toast.makeText(getActivity(), "Служба ECRService не найдена!", Toast.LENGTH_SHORT).show();
			btnEnable.setText("Подключиться");
			btnEnable.setEnabled(false);
			btnSettings.setEnabled(false);
		}
	}

	public void onClick(View view) {
		FptrImpl ecr = getECR();
		if (ecr == null) {
			Toast.makeText(getActivity(), "Служба ECRService не найдена!", Toast.LENGTH_SHORT).show();
			return;
		}

		switch (view.getId()) {
			case R.id.btnEnableDevice: {
				// Captured at click time, so the job flips the connection from the state shown
				// when the button was pressed; onTaskFinished then calls updatePage.
				final boolean enabled = ecr.isDeviceEnabled();

				RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {

					@Override
					public void run() {
						// Подключаемся к устройству или отключаемся от него
						ecr.enableDevice(!enabled);
					}
				}, this, REQUEST_ENABLE_DEVICE);
				break;
			}

			case R.id.btnSettings: {
				Intent intent = new Intent(getActivity(), SettingsActivity.class);

				// The current settings string goes out under the same extra key that
				// onActivityResult reads the edited string back from.
				String strSettings = ecr.deviceSettings();
				intent.putExtra("ECR_DEVICE_SETTINGS", strSettings);

				startActivityForResult(intent, REQUEST_SHOW_SETTINGS);
				break;
			}

			case R.id.btnParams: {
				Intent intent = new Intent(getActivity(), EcrParamsActivity.class);

				startActivityForResult(intent, REQUEST_SHOW_PARAMS);
				break;
			}

			case R.id.btnStatus: {
				// The job refreshes the driver's cached status; updateStatus reads those values
				// once onTaskFinished receives REQUEST_STATUS.
				RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr){

					@Override
					public void run() {
						// Получаем обновленный статус
						ecr.updateStatus();
					}
				}, this, REQUEST_STATUS);
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SHOW_SETTINGS) {
			// With no returned data the driver keeps its settings, but the page is still refreshed
			// and the current settings are still saved.
			if (data != null && data.getExtras() != null) {
				String settings = data.getExtras().getString("ECR_DEVICE_SETTINGS");

				FptrImpl ecr = getECR();
				ecr.setDeviceSettings(settings);
			}

			updatePage();
			// Сохраняем настройки в приложении
			saveECRSettings();
		} else if(requestCode == REQUEST_SHOW_PARAMS) {
			// Only the mode-change failure code gets feedback; other results from
			// EcrParamsActivity are ignored.
			if(resultCode == EcrParamsActivity.RESULT_CANT_SETMODE){
				Toast.makeText(getActivity(), "Не удалось сменить режим", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void saveECRSettings() {
		//Saving settings
		SharedPreferences settings = getActivity().getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();

		FptrImpl ecr = getECR();
		if (ecr != null) {
			String str = ecr.deviceSettings();
			ed.putString("settings", str);
			// commit writes the preferences synchronously before returning.
			ed.commit();
		}
	}

	@Override
	public void onTaskFinished(int request) {
		// Receives the request code given to startNewTask; codes other than these two do nothing.
		if (request == REQUEST_ENABLE_DEVICE) {
			updatePage();
		} else if (request == REQUEST_STATUS) {
			updateStatus();
		}
	}
}
