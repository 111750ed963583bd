/*
 * Collects a patient name and a device serial number, prefilling both from this activity's saved
 * preferences when it is created. Pressing next rejects blank fields; otherwise it trims and saves
 * both values and opens ICodeScreen. The other buttons close the screen or open the settings and
 * info screens.
 */
package com.zaldetra.icodeapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

@SuppressLint("NewApi")
public class DeviceDetails extends Activity implements View.OnClickListener {
	Button nextButton;
	EditText patientName,serialNumber;
	/**
	 * Static, so these hold the last loaded or saved values across instances of this screen rather
	 * than per instance.
	 */
	static String patientNameStr,serialNumberStr;
	ImageView backBtn;
	Button settingBtn,infoBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_detail);
		findID();
		loadPreferences();
		}
	
	public void findID(){
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		patientName = (EditText) findViewById(R.id.patient_name);
		serialNumber = (EditText) findViewById(R.id.serial_number);
		backBtn = (ImageView)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		settingBtn = (Button)findViewById(R.id.setting_btn);
		settingBtn.setOnClickListener(this);
		infoBtn = (Button)findViewById(R.id.info_btn);
		infoBtn.setOnClickListener(this);
			}
	
	public void onClick(View v) {
		if(v == nextButton){
			//checking empty fields
			if(serialNumber.getText().toString().trim().length()==0||patientName.getText().toString().trim().length()==0){
				Toast.makeText(getApplicationContext(), "Either patient name or device serial number is empty.",Toast.LENGTH_LONG).show();
			}else{
				Intent intent = new Intent();
				intent.setClass(DeviceDetails.this, ICodeScreen.class);
				patientNameStr=patientName.getText().toString().trim();
				serialNumberStr=serialNumber.getText().toString().trim();
				// Stored under the same keys that loadPreferences reads back and that ICodeScreen
				// and ManuallyICode read.
				SavePreferences("serialNumber", serialNumberStr);
				SavePreferences("patientName", patientNameStr);
				startActivity(intent);
			}
		}
				
		if(v==backBtn){
			finish();
		}
		if(v==settingBtn){
			Intent intent = new Intent(this, SaveUserDetails.class);
			startActivity(intent);
		}
		if(v==infoBtn){
			Intent intent = new Intent(this, PatientInfo.class);
			startActivity(intent);
		}
		
	}
	private void loadPreferences() {

		// getPreferences keeps a file named after this activity, which is the "DeviceDetails" file
		// the other screens open by name; missing keys load as empty strings.
		SharedPreferences mPrefs=getPreferences(MODE_PRIVATE);
		patientNameStr=mPrefs.getString("patientName", "");
		serialNumberStr=mPrefs.getString("serialNumber", "");
		serialNumber.setText(serialNumberStr);
		patientName.setText(patientNameStr);
		}
	public void SavePreferences(String key, String value){
		SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor=mPrefs.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the values are stored before startActivity opens the
		// next screen that reads them.
		editor.commit();
		}

	
}
