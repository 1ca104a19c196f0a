/*
 * Keeps one FptrImpl for the whole process, created in onCreate; the first getFptr call loads
 * saved device settings from SharedPreferences.
 */
package com.obvonex.tests.fptr;

import android.app.Application;
import android.content.SharedPreferences;

import com.obvonex.drivers.fptr.FptrImpl;

public class TestApplication extends Application {

	private FptrImpl ecr = null;
	private boolean ecrInitialized = false;

	@Override
	public void onCreate() {
        super.onCreate();
        ecr = new FptrImpl(this);
    }

	public FptrImpl getFptr(){
		if(!ecrInitialized){
			setECRSettings();
		}
		return ecr;
	}

	public void setECRSettings(){
		String settings;
		SharedPreferences sPref = getSharedPreferences("DeviceInfo", MODE_PRIVATE);
		settings = sPref.getString("settings", null);
		// With no stored settings, setDeviceSettings is skipped, yet the flag is still set, so the
		// lookup is not repeated.
		if(settings != null)
			ecr.setDeviceSettings(settings);
		ecrInitialized = true;
	}

}
