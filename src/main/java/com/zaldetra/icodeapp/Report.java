/*
 * Turns saved form values into the request parameters for the report service. getURI sends them as
 * query parameters on a fixed HTTPS address, and buildForm appends them as name/value pairs to a
 * caller's list. Both methods send the same keys in the same order. The serial number and patient
 * name come from devicePrefs, the code and collection date from the arguments, and every other
 * value from prefs. Dates pass through convertDate, which turns MM/dd/yyyy text into yyyy-MM-dd.
 */
package com.zaldetra.icodeapp;

import android.content.SharedPreferences;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Report {
	/**
	 * Parses MM/dd/yyyy and re-emits it as yyyy-MM-dd, so "03/15/2020" becomes "2020-03-15". Text
	 * that fails to parse, such as the empty string from a missing preference, yields today's date
	 * instead of an error.
	 */
	public static String convertDate(String date){
		SimpleDateFormat dfOrig = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat dfBmc = new SimpleDateFormat("yyyy-MM-dd");
		String converted;
		try {
			converted = dfBmc.format(dfOrig.parse(date));
		} catch (ParseException e) {
			Calendar c = Calendar.getInstance();
			converted = dfBmc.format(c.getTime());
		}
		return converted;
	}
	
	public static Uri getURI(String icode, String collectionDate, SharedPreferences prefs, SharedPreferences devicePrefs){
		// appendQueryParameter percent-encodes each value, so spaces or an ampersand in a stored
		// address don't break the query string.
		Uri.Builder builder = Uri.parse("https://report-service.example/Report.aspx").buildUpon();
		builder.appendQueryParameter("sn", devicePrefs.getString("serialNumber", ""));
		builder.appendQueryParameter("dtc", convertDate(collectionDate));
		builder.appendQueryParameter("ic1", icode);
		// ic2 through ic7 are always sent empty and un is always "0"; only ic1 carries the given
		// code.
		builder.appendQueryParameter("ic2", "");
		builder.appendQueryParameter("ic3", "");
		builder.appendQueryParameter("ic4", "");
		builder.appendQueryParameter("ic5", "");
		builder.appendQueryParameter("ic6", "");
		builder.appendQueryParameter("ic7", "");
		builder.appendQueryParameter("un", "0");
		builder.appendQueryParameter("hpi", prefs.getString("hpi", ""));
		// The name is read from devicePrefs under "patientName", not from prefs like the fields
		// around it.
		builder.appendQueryParameter("hnm", devicePrefs.getString("patientName", ""));
		builder.appendQueryParameter("had", prefs.getString("had", ""));
		builder.appendQueryParameter("hph", prefs.getString("hph", ""));
		// hgd is stored as an int with default 0 and sent as its decimal text, so 1 becomes "1".
		builder.appendQueryParameter("hgd", Integer.toString(prefs.getInt("hgd", 0)));
		// A missing hdb or hdf reads as "", fails to parse, and is therefore sent as today's date.
		builder.appendQueryParameter("hdb", convertDate(prefs.getString("hdb", "")));
		builder.appendQueryParameter("hdf", convertDate(prefs.getString("hdf", "")));
		builder.appendQueryParameter("gor",prefs.getString("gor", ""));
		builder.appendQueryParameter("gs1",prefs.getString("gs1", ""));
		builder.appendQueryParameter("gs2",prefs.getString("gs2", ""));
		builder.appendQueryParameter("gct",prefs.getString("gct", ""));
		builder.appendQueryParameter("gph",prefs.getString("gph", ""));
		builder.appendQueryParameter("ynm", prefs.getString("ynm", ""));
		builder.appendQueryParameter("yor",prefs.getString("yor", ""));
		builder.appendQueryParameter("ys1",prefs.getString("ys1", ""));
		builder.appendQueryParameter("ys2",prefs.getString("ys2", ""));
		builder.appendQueryParameter("yct",prefs.getString("yct", ""));
		builder.appendQueryParameter("yph",prefs.getString("yph", ""));
		builder.appendQueryParameter("yem",prefs.getString("yem", ""));
		return builder.build();
	}
	
	/**
	 * Appends to the caller's list without clearing it, so a non-empty list or a second call
	 * yields duplicate keys. Keep the entries in step with getURI when adding a parameter.
	 */
	public static void buildForm(List<NameValuePair> form, String icode, String collectionDate, SharedPreferences prefs, SharedPreferences devicePrefs){
		form.add(new BasicNameValuePair("sn", devicePrefs.getString("serialNumber", "")));
		form.add(new BasicNameValuePair("dtc", convertDate(collectionDate)));
		form.add(new BasicNameValuePair("ic1", icode));
		form.add(new BasicNameValuePair("ic2", ""));
		form.add(new BasicNameValuePair("ic3", ""));
		form.add(new BasicNameValuePair("ic4", ""));
		form.add(new BasicNameValuePair("ic5", ""));
		form.add(new BasicNameValuePair("ic6", ""));
		form.add(new BasicNameValuePair("ic7", ""));
		form.add(new BasicNameValuePair("un", "0"));
		form.add(new BasicNameValuePair("hpi", prefs.getString("hpi", "")));
		form.add(new BasicNameValuePair("hnm", devicePrefs.getString("patientName", "")));
		form.add(new BasicNameValuePair("had", prefs.getString("had", "")));
		form.add(new BasicNameValuePair("hph", prefs.getString("hph", "")));
		form.add(new BasicNameValuePair("hgd",Integer.toString(prefs.getInt("hgd", 0))));
		form.add(new BasicNameValuePair("hdb", convertDate(prefs.getString("hdb", ""))));
		form.add(new BasicNameValuePair("hdf", convertDate(prefs.getString("hdf", ""))));
		form.add(new BasicNameValuePair("gor", prefs.getString("gor", "")));
		form.add(new BasicNameValuePair("gs1", prefs.getString("gs1", "")));
		form.add(new BasicNameValuePair("gs2", prefs.getString("gs2", "")));
		form.add(new BasicNameValuePair("gct", prefs.getString("gct", "")));
		form.add(new BasicNameValuePair("gph", prefs.getString("gph", "")));
		form.add(new BasicNameValuePair("ynm", prefs.getString("ynm", "")));
		form.add(new BasicNameValuePair("yor", prefs.getString("yor", "")));
		form.add(new BasicNameValuePair("ys1", prefs.getString("ys1", "")));
		form.add(new BasicNameValuePair("ys2", prefs.getString("ys2", "")));
		form.add(new BasicNameValuePair("yct", prefs.getString("yct", "")));
		form.add(new BasicNameValuePair("yph", prefs.getString("yph", "")));
		form.add(new BasicNameValuePair("yem", prefs.getString("yem", "")));
		
	}

}
