/*
 * Edits four name/email pairs kept in the "user_details" preferences, filling the form from
 * storage on creation and writing it back when the save button is pressed. On save, each non-empty
 * email is checked with isEmailValid and the result is held in a flag. saveData then stores all
 * eight trimmed values and closes the screen. If any flag is false, it instead resets the flags
 * and shows an "Invalid email" toast, leaving the stored values untouched.
 */
package com.zaldetra.icodeapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SaveUserDetails extends Activity implements View.OnClickListener{
	
    EditText nameOne, nameTwo,nameThree, nameFour, emailOne,emailTwo,emailThree, emailFour;
	Button saveBtn;
	/**
	 * True means the matching email is empty or valid. onClick overwrites a flag only when its
	 * email is non-empty, and saveData restores all four to true after a failed save.
	 */
	boolean oneFlag = true;
	boolean twoFlag = true;
	boolean threeFlag = true;
	boolean fourFlag = true;
    

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_user_details);	
		findID();
		loadPreferences();
	}
	
	public void findID(){
		
		nameOne = (EditText)findViewById(R.id.name_one);
		nameTwo = (EditText)findViewById(R.id.name_two);
		nameThree = (EditText)findViewById(R.id.name_three);
		nameFour = (EditText)findViewById(R.id.name_four);
		emailOne = (EditText)findViewById(R.id.email_one);		
		emailTwo = (EditText)findViewById(R.id.email_two);
		emailThree = (EditText)findViewById(R.id.email_three);
		emailFour = (EditText)findViewById(R.id.email_four);
		saveBtn = (Button)findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if(v == saveBtn){

			// Blank emails skip the check and keep their flag true, so an empty email field never
			// blocks saving.
			if(emailOne.getText().toString().trim().length() != 0){
			oneFlag = isEmailValid(emailOne.getText().toString().trim());
			}
			if(emailTwo.getText().toString().trim().length() != 0){
				twoFlag = isEmailValid(emailTwo.getText().toString().trim());
			}
			if(emailThree.getText().toString().trim().length() != 0){
				threeFlag = isEmailValid(emailThree.getText().toString().trim());
			}
			if(emailFour.getText().toString().trim().length() != 0){
		    fourFlag = isEmailValid(emailFour.getText().toString().trim());
			}
			saveData();
	}
	}
	
	public boolean isEmailValid(String email){
		boolean isValid = false;		
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if(matcher.matches())
		   {	isValid = true;  } 	  
		return isValid;
		}
	
	public void saveData(){
		// Each SavePreferences call commits on its own, so the eight values are written with eight
		// separate synchronous commits.
		if(oneFlag && twoFlag && threeFlag && fourFlag){
			SavePreferences("one_name", nameOne.getText().toString().trim());
			SavePreferences("two_name", nameTwo.getText().toString().trim());
			SavePreferences("three_name", nameThree.getText().toString().trim());
			SavePreferences("four_name", nameFour.getText().toString().trim());
			SavePreferences("one_email", emailOne.getText().toString().trim());
			SavePreferences("two_email", emailTwo.getText().toString().trim());
			SavePreferences("three_email", emailThree.getText().toString().trim());
			SavePreferences("four_email", emailFour.getText().toString().trim());
			finish();
		}else{
		// The flags go back to true so that the next click rechecks only the emails present at
		// that time.
		oneFlag = threeFlag = twoFlag = fourFlag = true;
		Toast.makeText(getApplicationContext(), "Invalid email", Toast.LENGTH_LONG).show();
		}
	}
	
	public void SavePreferences(String key, String value) {
		// Shares the "user_details" file that PatientInfo reads and writes, using the keys
		// one_name through four_email.
		SharedPreferences sharedPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Writes value under key in "user_details" exactly as SavePreferences does.
	 */
	private void ClearPreferences(String key, String value) {
		SharedPreferences sharedPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();

	}
	

	/**
	 * Absent keys read as "", so a first run shows an empty form.
	 */
	private void loadPreferences() {
		SharedPreferences sharedPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
		String nameOneStr = sharedPreferences.getString("one_name", "");
		String nameTwoStr = sharedPreferences.getString("two_name", "");
		String nameThreeStr = sharedPreferences.getString("three_name", "");
		String nameFourStr = sharedPreferences.getString("four_name", "");
		String emailOneStr = sharedPreferences.getString("one_email", "");
        String emailTwoStr = sharedPreferences.getString("two_email", "");
        String emailThreeStr = sharedPreferences.getString("three_email", "");
        String emailFourStr = sharedPreferences.getString("four_email", "");
        nameOne.setText(nameOneStr);
        nameTwo.setText(nameTwoStr);
        nameThree.setText(nameThreeStr);
        nameFour.setText(nameFourStr);
        emailOne.setText(emailOneStr);
        emailTwo.setText(emailTwoStr);
        emailThree.setText(emailThreeStr);
		emailFour.setText(emailFourStr);
	}
	
}
