/*
 * Shows a form of patient, provider and physician fields, fills it from the "user_details"
 * preferences when the screen is created, and writes it back when the submit button is pressed,
 * then closes. Each field's preference key is the view's own tag, so loadField and saveField treat
 * all eighteen views alike. The gender radio group is the one special case, and it is stored as an
 * int. The two date buttons open a picker seeded from the matching text field and write the chosen
 * date back as MM/dd/yyyy, the same pattern Report.convertDate parses.
 */
package com.zaldetra.icodeapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PatientInfo extends Activity implements View.OnClickListener{
	
	EditText patientId,patientAddress,patientPhone,patientDob,patientTherapyFrom;
	EditText providerOrganization,providerStreet1,providerStreet2,providerCity,providerPhone;
	EditText physicianName,physicianOrganization,physicianStreet1,physicianStreet2,physicianCity,physicianPhone,physicianEmail;
	RadioGroup patientGender;
	Button dobBtn,therapyFromBtn,infoSubmit;
	/**
	 * One formatter is used for both parsing and writing the two date fields, so picked dates are
	 * written in the same MM/dd/yyyy pattern the picker later parses back.
	 */
	SimpleDateFormat df;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_info);
		df = new SimpleDateFormat("MM/dd/yyyy");
		// The layout must be set before findID looks up views, and findID must run before
		// loadSettings, which dereferences every field that findID assigns.
		findID();
		loadSettings();
	}
	
	/**
	 * Binds each view field and registers this activity as the click handler for the three
	 * buttons; onClick tells the buttons apart by reference.
	 */
	public void findID(){
		infoSubmit = (Button) findViewById(R.id.info_submit);
		infoSubmit.setOnClickListener(this);
		dobBtn = (Button) findViewById(R.id.dob_btn);
		dobBtn.setOnClickListener(this);
		therapyFromBtn = (Button) findViewById(R.id.therapy_from_btn);
		therapyFromBtn.setOnClickListener(this);
		patientId = (EditText) findViewById(R.id.patient_id);
		patientAddress = (EditText) findViewById(R.id.patient_address);
		patientPhone = (EditText) findViewById(R.id.patient_phone);
		patientDob = (EditText) findViewById(R.id.patient_dob);
		patientTherapyFrom = (EditText) findViewById(R.id.patient_therapy_from);
		patientGender = (RadioGroup) findViewById(R.id.patient_gender);
		providerOrganization = (EditText) findViewById(R.id.provider_organization);
		providerStreet1 = (EditText) findViewById(R.id.provider_street1);
		providerStreet2 = (EditText) findViewById(R.id.provider_street2);
		providerCity = (EditText) findViewById(R.id.provider_city);
		providerPhone = (EditText) findViewById(R.id.provider_phone);
		physicianName = (EditText) findViewById(R.id.physician_name);
		physicianOrganization = (EditText) findViewById(R.id.physician_organization);
		physicianStreet1 = (EditText) findViewById(R.id.physician_street1);
		physicianStreet2 = (EditText) findViewById(R.id.physician_street2);
		physicianCity = (EditText) findViewById(R.id.physician_city);
		physicianPhone = (EditText) findViewById(R.id.physician_phone);
		physicianEmail = (EditText) findViewById(R.id.physician_email);
	}
	
	public void loadSettings(){
		// Reads the same private "user_details" file that saveSettings writes; keys missing from
		// it leave text fields empty and select male.
		SharedPreferences prefs = getSharedPreferences("user_details", MODE_PRIVATE);
		loadField(patientId,prefs);
		loadField(patientAddress,prefs);
		loadField(patientPhone,prefs);
		loadField(patientDob,prefs);
		loadField(patientTherapyFrom,prefs);
		loadField(patientGender,prefs);
		loadField(providerOrganization,prefs);
		loadField(providerStreet1,prefs);
		loadField(providerStreet2,prefs);
		loadField(providerCity,prefs);
		loadField(providerPhone,prefs);
		loadField(physicianName,prefs);
		loadField(physicianOrganization,prefs);
		loadField(physicianStreet1,prefs);
		loadField(physicianStreet2,prefs);
		loadField(physicianCity,prefs);
		loadField(physicianPhone,prefs);
		loadField(physicianEmail,prefs);
	}
	
	public void saveSettings(){
		SharedPreferences prefs = getSharedPreferences("user_details", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		saveField(patientId,editor);
		saveField(patientAddress,editor);
		saveField(patientPhone,editor);
		saveField(patientDob,editor);
		saveField(patientTherapyFrom,editor);
		saveField(patientGender,editor);
		saveField(providerOrganization,editor);
		saveField(providerStreet1,editor);
		saveField(providerStreet2,editor);
		saveField(providerCity,editor);
		saveField(providerPhone,editor);
		saveField(physicianName,editor);
		saveField(physicianOrganization,editor);
		saveField(physicianStreet1,editor);
		saveField(physicianStreet2,editor);
		saveField(physicianCity,editor);
		saveField(physicianPhone,editor);
		saveField(physicianEmail,editor);
		// All eighteen puts go into one editor and are written by a single synchronous commit, so
		// the form is stored in one write rather than one per field.
		editor.commit();
	}
	
	public void loadField(View v, SharedPreferences prefs){
		// The preference key is the view's tag as set in the layout, so renaming a tag in the
		// layout changes which stored value the field reads and writes.
		String tag = (String) v.getTag();
		if (v == patientGender){
			RadioGroup genderGroup = (RadioGroup) v;
			int gender = prefs.getInt(tag, 0);
			// A stored 0 selects male and any other value selects female, matching saveField's 0/1
			// encoding; a missing key reads as 0.
			if (gender == 0)
				genderGroup.check(R.id.patient_gender_male);
			else
				genderGroup.check(R.id.patient_gender_female);
		} else {
			// Every view other than the gender group is cast to EditText, so passing another
			// widget type here throws ClassCastException.
			EditText field = (EditText) v;
			field.setText(prefs.getString(tag,""));
		}
	}
	
	public void saveField(View v, SharedPreferences.Editor editor){
		String tag = (String) v.getTag();
		if (v == patientGender){
			RadioGroup genderGroup = (RadioGroup) v;
			// Male stores 0; any other state, including female or nothing checked (-1), stores 1,
			// which loadField then shows as female.
			editor.putInt(tag,genderGroup.getCheckedRadioButtonId() == R.id.patient_gender_male ? 0 : 1);
		} else {
			EditText field = (EditText) v;
			// Values are trimmed before storing, so " 5551234 " is saved as "5551234".
			editor.putString(tag, field.getText().toString().trim());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == dobBtn || v == therapyFromBtn){
			final EditText textField;
			if(v == dobBtn)
				textField = patientDob;
			else
				textField = patientTherapyFrom;
			// The picker defaults to the current date. If the field's text doesn't parse, for
			// example an empty field, the exception is ignored and the picker opens on today.
			Calendar c = Calendar.getInstance();
			try{
				Date d = df.parse(textField.getText().toString());
				c.setTime(d);
			}catch(ParseException e){}
			
			DatePickerDialog picker;
			if (v==dobBtn)
				picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// DatePickerDialog reports months zero-based, as GregorianCalendar
						// expects, so picking 15 March 2020 passes month 2 and the field reads
						// "03/15/2020".
						Calendar c = new GregorianCalendar(year,month,day);
						patientDob.setText(df.format(c.getTime()));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			else
				picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// This is the same conversion as the birth-date listener, but it writes to
						// patientTherapyFrom.
						Calendar c = new GregorianCalendar(year,month,day);
						patientTherapyFrom.setText(df.format(c.getTime()));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			picker.show();
				
				
				
		}else if (v == infoSubmit){
			// Saving runs before finish so the stored values are in place when the activity
			// closes; no field is checked first.
			saveSettings();
			finish();
		}
	}

}
