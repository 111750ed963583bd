/*
 * Entry screen with one image button. onCreate wires that button to onClick, which starts the
 * DeviceDetails activity when it is tapped and ignores any other view.
 */
package com.zaldetra.icodeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * @ Splash screen with button to take user to the device details activity
 */
public class Splash extends Activity implements View.OnClickListener {
  ImageView getReport;
  
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_screen);
    getReport = (ImageView) findViewById(R.id.getreport);
    getReport.setOnClickListener(this);
    
  }

  public void onClick(View v) {
    if (v == getReport) {
      Intent intget = new Intent(Splash.this, DeviceDetails.class);
      startActivity(intget);
    }
    
  }
}
