/*
 * Shows one report for the icode and collection date passed in by the launching intent. From it
 * the user can open the report in a browser, open the settings screen, or email the report to up
 * to four forwarding addresses. onCreate reads the extras, builds the report Uri through Report
 * and loads the addresses and location ids from the user_details preferences into static arrays. A
 * send click reloads and checks those arrays, then starts EmailSender. Its background step posts
 * the form and leaves the reply in the shared response field, which onPostExecute reports on the
 * UI thread.
 */
package com.zaldetra.icodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * @ Description This is to enable user to send emails to forwarding addresses
 */

public class ShowReport extends Activity implements View.OnClickListener {
	/**
	 * icode and collectionDate come from the intent extras and feed both the report Uri and the
	 * email form.
	 */
	String reportUrl, icode, collectionDate;
	Button viewReport, sendMail;
	Uri reportUri;
	static String subject = "ICode report for ";
	/**
	 * These are four-slot arrays filled by loadPreferences, and slot n of mailAddress pairs with
	 * slot n of locations; sendMail indexes slots 0 to 3 directly, so they must be loaded before
	 * any send.
	 */
	static String mailAddress[];
	static String locations[];
	static String patientName;
	/**
	 * Written by sendMail on the background thread, then read and reset to null by onPostExecute;
	 * null means no reply was stored.
	 */
	HttpResponse response;
	ImageView setting_btn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_report);
		findID();
		SharedPreferences devicePrefs = getSharedPreferences("DeviceDetails",
		    MODE_PRIVATE);
		SharedPreferences prefs = getSharedPreferences("user_details", MODE_PRIVATE);
		Intent reportIntent = getIntent();
		collectionDate = reportIntent.getExtras().getString("collection_date");
		icode = reportIntent.getExtras().getString("icode");

		// Get the Uri of the report to be opened in the browser
		reportUri = Report.getURI(icode, collectionDate, prefs, devicePrefs);
		// Loads the arrays here so they exist before any click handler can read them.
		loadPreferences();
	}

	public void findID() {
		sendMail = (Button) findViewById(R.id.send_email);
		sendMail.setOnClickListener(this);
		viewReport = (Button) findViewById(R.id.view_report);
		viewReport.setOnClickListener(this);
		setting_btn = (ImageView) findViewById(R.id.setting_btn);
		setting_btn.setOnClickListener(this);

	}

	/**
	 * Returns true as soon as one slot is non-empty; four empty strings from unset preferences
	 * give false.
	 */
	public boolean hasForwardingAddresses() {
		boolean hasAddress = false;

		for (String s : mailAddress) {
			if (s.length() > 0) {
				hasAddress = true;
				break;
			}
		}

		return hasAddress;
	}

	/**
	 * Compares each non-empty slot with every other non-empty slot, so blank slots never count as
	 * duplicates. Example: {a, "", a, ""} gives true at i=0, j=2, while {"", "", "", b} gives
	 * false.
	 */
	public boolean hasDuplicateAddresses() {
		boolean hasDuplicate = false;

		for (int i = 0; i < mailAddress.length; i++) {
			if (mailAddress[i].length() != 0) { // Only look for duplicate addresses if an address has been entered for this position
				for (int j = 0; j < mailAddress.length; j++) {
					if (j != i && mailAddress[j].length() != 0) { // No duplicate address if this is the same position or j is an empty address
						if (mailAddress[i].equals(mailAddress[j])) {
							hasDuplicate = true;
							break;
						}
					}
				}
			}
		}

		return hasDuplicate;
	}

	public void onClick(View v) {
		if (v == sendMail) {
			// Reloaded on every send so that addresses changed in the settings screen since
			// onCreate are used.
			loadPreferences();

			if (!hasForwardingAddresses() || hasDuplicateAddresses()) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				    ShowReport.this);
				alertDialog.setTitle("Error");
				alertDialog.setNeutralButton("OK",
				    new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
						    dialog.cancel();
					    }
				    });
				// A duplicate needs at least one non-empty address, so the else branch is reached
				// only when every slot is empty.
				if (hasDuplicateAddresses()) {
					alertDialog.setMessage("The same forwarding address has been entered more than once. Please ensure each address is unique and try again.");
				} else {
					alertDialog.setMessage("No valid email addresses have been entered. Please add a forwarding address and try again.");
				}
				alertDialog.show();
			} else {
				// A new task is made per click, since an AsyncTask instance can be executed only
				// once.
				EmailSender email = new EmailSender();
				email.execute();
			}
		}
		if (v == viewReport) {
			Intent browse = new Intent(Intent.ACTION_VIEW, reportUri);
			startActivity(browse);

		}
		if (v == setting_btn) {
			Intent it = new Intent(ShowReport.this, SaveUserDetails.class);
			startActivity(it);
		}
	}

	/**
	 * Runs sendMail off the UI thread; the outcome comes back through the response field, not the
	 * Long result, which is always null.
	 */
	private class EmailSender extends AsyncTask<Void, Integer, Long> {
		ProgressDialog dialog;

		protected Long doInBackground(Void... arg) {
			sendMail();
			return null;
		}

		protected void onPostExecute(Long result) {
			dialog.dismiss();

			super.onPostExecute(result);

			// A null reply covers an encoding failure or a thrown ClientProtocolException or
			// IOException, since sendMail then stores nothing.
			if (response == null) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				    ShowReport.this);
				alertDialog.setTitle("Error");
				alertDialog.setNeutralButton("OK",
				    new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
						    dialog.cancel();
					    }
				    });
				alertDialog
				    .setMessage("Network error." + " Please ensure that you have an active internet connection and try again.");
				alertDialog.show();
			} else if (response.getStatusLine().getStatusCode() == 200) {
				Toast.makeText(ShowReport.this, "Emails sent successfully",
				    Toast.LENGTH_LONG).show();
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				    ShowReport.this);
				alertDialog.setTitle("Error");
				alertDialog.setNeutralButton("OK",
				    new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
						    dialog.cancel();
					    }
				    });
				alertDialog
				    .setMessage("Emails could not be sent successfully."
				        + " Please ensure the addresses are set correctly and try again.");
				alertDialog.show();
			}

			// Cleared so the next send starts with no reply.
			response = null;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and cancelable; cancelling it calls cancel(true), which
			// interrupts the background thread and makes AsyncTask skip onPostExecute.
			dialog = ProgressDialog.show(ShowReport.this, "", "Sending...", true,
			    true, new DialogInterface.OnCancelListener() {
				    public void onCancel(DialogInterface dialog) {
					    EmailSender.this.cancel(true);
				    }
			    });
		}
	}

	public void sendMail() {
		// Cleared first, as the reply of a cancelled send can land after its onPostExecute was
		// skipped.
		response = null;

		SharedPreferences devicePrefs = getSharedPreferences("DeviceDetails",
		    MODE_PRIVATE);
		SharedPreferences prefs = getSharedPreferences("user_details", MODE_PRIVATE);

		// Initialize HttpClient
		DefaultHttpClient client = new DefaultHttpClient();
		// Set POST url
		HttpPost post = new HttpPost("https://reports.example/send_email");

		// Fields email0 to email3 and id0 to id3 are copied slot by slot, empty strings included.
		// Report.buildForm then gets the list with the icode, date and both preference files
		// before it is encoded.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("email0", mailAddress[0]));
		nameValuePairs.add(new BasicNameValuePair("email1", mailAddress[1]));
		nameValuePairs.add(new BasicNameValuePair("email2", mailAddress[2]));
		nameValuePairs.add(new BasicNameValuePair("email3", mailAddress[3]));
		nameValuePairs.add(new BasicNameValuePair("id0", locations[0]));
		nameValuePairs.add(new BasicNameValuePair("id1", locations[1]));
		nameValuePairs.add(new BasicNameValuePair("id2", locations[2]));
		nameValuePairs.add(new BasicNameValuePair("id3", locations[3]));

		Report.buildForm(nameValuePairs, icode, collectionDate, prefs, devicePrefs);

		try {
			// If encoding fails the method returns with response still null, which onPostExecute
			// reports as a network error.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}

		try {
			// Exceptions are only printed, so response stays null and the user sees the network
			// error.
			response = client.execute(post);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The client is shut down right after the call; later code reads only the status line of
		// the reply.
		client.getConnectionManager().shutdown();
	}

	/**
	 * Missing keys read as empty strings, which the check methods treat as unset slots. Each call
	 * replaces both arrays with new four-element ones in the same slot order.
	 */
	private void loadPreferences() {
		SharedPreferences setting = getSharedPreferences("user_details",
		    MODE_PRIVATE);
		String OneEmail = setting.getString("one_email", "");
		String TwoEmail = setting.getString("two_email", "");
		String ThreeEmail = setting.getString("three_email", "");
		String FourEmail = setting.getString("four_email", "");
		String OneID = setting.getString("one_name", "");
		String TwoID = setting.getString("two_name", "");
		String ThreeID = setting.getString("three_name", "");
		String FourID = setting.getString("four_name", "");
		patientName = setting.getString("patientName", "");

		locations = new String[] { OneID, TwoID, ThreeID, FourID };
		mailAddress = new String[] { OneEmail, TwoEmail, ThreeEmail, FourEmail };
	}
}
