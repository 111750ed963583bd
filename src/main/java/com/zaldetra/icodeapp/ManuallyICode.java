/*
 * Lets the user type a 16-character iCode and checks it against the server before showing the
 * report. The submit button and the keyboard action both go through doSubmit, which rejects a
 * wrong length locally and otherwise runs ValidateString. Its background step, doValidate, sends
 * the saved serial and the code as a GET query. A 200 reply opens ShowReport with the code and the
 * collection date passed in from ICodeScreen; any other status or a network failure shows an error
 * dialog.
 */
package com.zaldetra.icodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ManuallyICode extends Activity implements View.OnClickListener {
	Button icodeSubmit;
	EditText icodeET;
	private String collectionDate;
	
	private enum ValidationResult {	
		VALID, 		// The server accepted the code.
		INVALID, 	// The server answered with any other status.
		NETWORK_ERROR // A network error occurred during the validation.
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Requires the launching intent to carry extras; the only launch shown, in ICodeScreen,
		// always adds collection_date.
		collectionDate = intent.getExtras().getString("collection_date");
		setContentView(R.layout.manually_icode_screen);
		findID();
		Log.w(getClass().getName(), collectionDate);
	}

	public void findID() {
		icodeET = (EditText) findViewById(R.id.icode_et);
		icodeSubmit = (Button) findViewById(R.id.icode_submit);
		icodeSubmit.setOnClickListener(this);
		icodeET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			
			// A null event comes from an editor action such as Done; with a real key event only
			// ACTION_DOWN submits, so one Enter press, which sends both down and up, submits once.
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				
				System.out.print(actionId);
				System.out.println();
				if (event != null&& (event.getAction() != KeyEvent.ACTION_DOWN)) {
				   return false;
				} else {
				   doSubmit();
				   return true;
				}
				
			}
		});
				
		
	}

	public ValidationResult doValidate() {
		SharedPreferences mPrefs = getSharedPreferences("DeviceDetails",
				MODE_PRIVATE);
		org.apache.http.client.HttpClient httpclient = new DefaultHttpClient();
		// Both values are URL-encoded, so a serial of "A B" is sent as "A+B" and an & inside the
		// code cannot start a new parameter.
		String serial = URLEncoder.encode(mPrefs.getString("serialNumber",
				null));
		String code = URLEncoder.encode(icodeET.getText().toString().trim());
		String formattedString = String.format("?serial=%s&icode=%s", serial,
				code);
		String urlWithCodes = "https://api.imaging.example/validate"
				+ formattedString;

		HttpGet httpRequest = new HttpGet(urlWithCodes);

		// FIXME: There is a breach of separation between the UI and the
		// networking.
		HttpResponse rp;
		try {
			// ClientProtocolException is a subclass of IOException, so its catch must come first;
			// both end as NETWORK_ERROR.
			rp = httpclient.execute(httpRequest);
		} catch (ClientProtocolException e) {
			return ValidationResult.NETWORK_ERROR;
		} catch (IOException e) {
			return ValidationResult.NETWORK_ERROR;
		}
		httpclient.getConnectionManager().shutdown();

		// Only status 200 counts as valid; every other status, such as 400 or 500, maps to
		// INVALID.
		if (rp.getStatusLine().getStatusCode() == 200)
			return ValidationResult.VALID;
		else
			return ValidationResult.INVALID;

	}

	public void doSubmit() {
		// Only the trimmed length is checked here, so any 16 characters pass and surrounding
		// spaces are ignored; the server judges the content.
		if (icodeET.getText().toString().trim().length() != 16) {
			System.out.println("if length "
					+ icodeET.getText().toString().trim().length());
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Error");
			alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alert
					.setMessage("iCode string must be exactly 16 digits long. Please check that the iCode was entered correctly and try again.");
			alert.show();
		} else {
			ValidateString vs = new ValidateString();
			vs.execute();
		}

		
	}

	public void onClick(View v) {
		if (v == icodeSubmit) {
			doSubmit();
		}
	}

	private class ValidateString extends AsyncTask<Void, Integer, ValidationResult> {

		
		@Override
		protected void onPreExecute() {
			// The progress view stays visible from here until onPostExecute hides it, whatever the
			// result.
			findViewById(R.id.icode_validation_progress).setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(ValidationResult result) {
			findViewById(R.id.icode_validation_progress).setVisibility(View.INVISIBLE);
			if (result != ValidationResult.VALID) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						ManuallyICode.this);
				alert.setTitle("Error");
				alert.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				if(result == ValidationResult.INVALID)
					alert.setMessage(getResources().getString(R.string.manual_icode_invalid));
				else if(result == ValidationResult.NETWORK_ERROR)
					alert.setMessage(getResources().getString(R.string.manual_icode_network_error));
				alert.show();

			} else {
				Intent intent = new Intent(ManuallyICode.this, ShowReport.class);
				intent.putExtra("collection_date", ManuallyICode.this.collectionDate);
				// Read again from the field and trimmed, which gives the same value that
				// doValidate encoded and sent.
				intent.putExtra("icode", ManuallyICode.this.icodeET.getText().toString().trim());
				ManuallyICode.this.startActivity(intent);
			}
		}
		
		@Override
		protected ValidationResult doInBackground(Void... voids) {
			return doValidate();
		}
		
	}
}
