/*
 * Lets the user pick a collection date, then get an iCode either by typing it on ManuallyICode or
 * by uploading a photo from the camera or gallery. A returned picture is confirmed in a dialog,
 * then ImageUpload runs postImage off the UI thread, which posts the image and the saved serial
 * number as a multipart form and keeps the response body. On a 200 reply that body goes to
 * ShowReport as the iCode, together with the collection date; otherwise an error dialog shows.
 * Fields such as requestCodeCondition, file, response and iCodeString carry state from one step of
 * this flow to the next.
 */
package com.zaldetra.icodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

//icode restfull client
public class ICodeScreen extends Activity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener {
	Button icodeManually, takePicture, useExistPicture, iCodeCloseScreen;
	ImageView settingBtn;
	EditText collectionDateEt;
	Button collectionDateBtn;
	/**
	 * Request codes told apart in onActivityResult; the accepted one is also copied into
	 * requestCodeCondition so postImage knows which source to read.
	 */
	private final int CAMERA_PIC_REQUEST = 101;
	private final int SELECT_PICTURE = 102;
	String iCodeString;
	private String selectedImagePath;
	HttpResponse response;
	Intent intent;
	File file;
	SimpleDateFormat df;

	/**
	 * Holds the request code of the last accepted picture: SELECT_PICTURE makes postImage use the
	 * gallery path, CAMERA_PIC_REQUEST the fixed camera file.
	 */
	int requestCodeCondition;

	/**
	 * Always kept in MM/dd/yyyy form through df, so the date picker can parse it back when it
	 * opens.
	 */
	private String collectionDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first, because the default date below and every later parse or format use it.
		df = new SimpleDateFormat("MM/dd/yyyy");
		setContentView(R.layout.icode_screen);
		findID();

		Calendar c = Calendar.getInstance();
		collectionDate = df.format(c.getTime());
		collectionDateEt.setText(collectionDate);
	}

	public void findID() {
		icodeManually = (Button) findViewById(R.id.icode_manually);
		icodeManually.setOnClickListener(this);
		takePicture = (Button) findViewById(R.id.take_picture);
		takePicture.setOnClickListener(this);
		useExistPicture = (Button) findViewById(R.id.use_exist_picture);
		useExistPicture.setOnClickListener(this);
		iCodeCloseScreen = (Button) findViewById(R.id.icode_screen_close);
		iCodeCloseScreen.setOnClickListener(this);
		settingBtn = (ImageView) findViewById(R.id.setting_btn);
		settingBtn.setOnClickListener(this);
		collectionDateEt = (EditText)findViewById(R.id.collection_date_et);
		collectionDateBtn = (Button)findViewById(R.id.collection_date_btn);
		collectionDateBtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v == icodeManually) {
			intent = new Intent(this, ManuallyICode.class);
			intent.putExtra("collection_date", collectionDate);
			startActivity(intent);
		}
		if (v == takePicture) {
			// The camera writes into the file given as EXTRA_OUTPUT; any earlier img.jpg in the
			// BMC folder is deleted and an empty one created, and postImage later reads this same
			// path.
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String path = Environment.getExternalStorageDirectory().toString();
			File pathDir = new File(path + "/BMC");
			if (!pathDir.isDirectory())
				pathDir.mkdir();
			file = new File(path + "/BMC", "img.jpg");
			if (file.exists())
				file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, CAMERA_PIC_REQUEST);

		}

		if (v == useExistPicture) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(
					Intent.createChooser(intent, "Select Picture"),
					SELECT_PICTURE);
		}
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing Splash in the task,
		// returning to it instead of stacking a new copy.
		if (v == iCodeCloseScreen) {
			intent = new Intent(this, Splash.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}
		if (v == settingBtn) {
			intent = new Intent(this, SaveUserDetails.class);
			startActivity(intent);
		}
		if(v == collectionDateBtn){
			GregorianCalendar c = new GregorianCalendar();
			try {
				// The picker opens on the date already chosen; Calendar.MONTH is zero-based, which
				// is what DatePickerDialog expects.
				c.setTime(df.parse(collectionDate));
			} catch (ParseException e) {
				// Shouldn't happen since the current collection date will
				// always be a value that we've chosen
			}
			DatePickerDialog collectionDatePicker =
				new DatePickerDialog(this, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
			collectionDatePicker.show();
			
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CAMERA_PIC_REQUEST) {
			// Only a successful capture is offered for upload; a cancelled camera shows no dialog.
			if (resultCode == Activity.RESULT_OK) {
				requestCodeCondition = requestCode;
				dialogPostImage();
			}
		} else if (requestCode == SELECT_PICTURE) {
			// The gallery branch checks only that data came back, not resultCode; a null path from
			// getPath stops with a toast before any upload dialog.
			if (data != null) {
				requestCodeCondition = requestCode;
				Uri selectedImageUri = data.getData();
				System.out.println("url        " + selectedImageUri);

				selectedImagePath = getPath(selectedImageUri);
				System.out.println("Image Path : " + selectedImagePath);
				// NOW WE HAVE OUR WANTED STRING
				if (selectedImagePath == null) {
					Toast.makeText(getApplicationContext(),
							"Error: image format", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					dialogPostImage();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"Error: image format", Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	/**
	 * Returns the DATA column of the first row for the chosen image, which is its file path, or
	 * null when the provider gives no such row or column.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null)
			return null;
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst())
			return null;
		return cursor.getString(column_index);
	}

	public void postImage() throws IOException {
		String path = Environment.getExternalStorageDirectory().toString();
		// Picks the upload file from the source recorded in onActivityResult: the path found by
		// getPath, or the fixed camera file.
		if (requestCodeCondition == SELECT_PICTURE) {
			// IMAGE FROM GALLERY
			file = new File(selectedImagePath);
		} else if (requestCodeCondition == CAMERA_PIC_REQUEST) {
			// IMAGE FROM CAMERA
			file = new File(path + "/BMC", "img.jpg");
		}
		// The same "DeviceDetails" file that DeviceDetails writes through getPreferences.
		SharedPreferences mPrefs = getSharedPreferences("DeviceDetails",
				MODE_PRIVATE);
		String patientName = mPrefs.getString("patientName", null);
		String serialNumber = mPrefs.getString("serialNumber", null);

		org.apache.http.client.HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://api.imaging.example/process_image");

		MultipartEntity mpEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		ContentBody foto = new FileBody(file, "image/jpeg");

		// The form has two parts: the image under img_file as image/jpeg, and the serial number
		// under serial.
		mpEntity.addPart("img_file", foto);
		mpEntity.addPart("serial", new StringBody(serialNumber));
		httppost.setEntity(mpEntity);

		// A blocking call, which is why postImage runs from ImageUpload.doInBackground; an
		// IOException here propagates to it and is reported as a network error.
		response = httpclient.execute(httppost);
		int responseCode = response.getStatusLine().getStatusCode();
		System.out.println("response code   " + responseCode);
		// The body is read only on 200, so after any other status iCodeString keeps its earlier
		// value; onPostExecute checks the status before showing the report.
		if (responseCode == 200) {
			HttpEntity resEntity = response.getEntity();
			InputStream is = resEntity.getContent();
			iCodeString = convertStreamToString(is);
			System.out.println("response string   " + iCodeString);
			if (resEntity != null) {
				resEntity.consumeContent();
			}

		}
		httpclient.getConnectionManager().shutdown();
	}

	/**
	 * readLine drops line breaks, so a body of "AB", a newline, then "CD" comes back as "ABCD";
	 * the stream is closed in finally whether reading succeeds or not.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Sends the same two extras, icode and collection_date, that ManuallyICode sends after a valid
	 * manual entry.
	 */
	public void showReport() {
		Intent intent = new Intent(this, ShowReport.class);
		intent.putExtra("icode", iCodeString);
		intent.putExtra("collection_date", collectionDate);
		startActivity(intent);

	}

	/**
	 * The upload starts only on Yes; No just cancels the dialog and the picture stays unsent.
	 */
	public void dialogPostImage() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle("Uploading...");

		// Setting Dialog Message
		alertDialog.setMessage("Are you sure you want to upload this image?");

		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.icon);

		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ImageUpload iu = new ImageUpload();
						iu.execute();
					}

				});

		// Setting Negative "NO" Button
		alertDialog.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * true means postImage threw an IOException; false means the server answered with a status
	 * other than 200, shown with the icode_ocr_error message.
	 */
	public void showUploadError(Boolean networkError) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Error");
		alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		if (networkError) {
			alert.setMessage(R.string.manual_icode_network_error);
		} else {
			alert.setMessage(R.string.icode_ocr_error);
		}
		alert.show();
	}

	/**
	 * Returns true for a network failure and false otherwise; the status code itself is read from
	 * the shared response field in onPostExecute.
	 */
	private class ImageUpload extends AsyncTask<Void, Integer, Boolean> {
		ProgressDialog dialog;

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				postImage();
			} catch (IOException e) {
				e.printStackTrace();
				return true; // network exception
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean networkError) {
			// The network failure is checked first, because in that case response was not set by
			// this upload.
			dialog.dismiss();
			if (networkError)
				showUploadError(networkError);
			else if (response.getStatusLine().getStatusCode() == 200)
				showReport();
			else
				showUploadError(networkError);
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is indeterminate and cancelable; cancelling calls cancel(true),
			// after which AsyncTask skips onPostExecute, so neither the report nor an error
			// appears.
			dialog = ProgressDialog.show(ICodeScreen.this, "", "Uploading...",
					true, true, new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							ImageUpload.this.cancel(true);
						}
					});
		}

	}

	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is zero-based, as GregorianCalendar expects: month 0 and day 9 format as
		// 01/09 followed by the year.
		GregorianCalendar c = new GregorianCalendar(year, monthOfYear, dayOfMonth);
		collectionDate = df.format(c.getTime());
		collectionDateEt.setText(collectionDate);
	}
}
