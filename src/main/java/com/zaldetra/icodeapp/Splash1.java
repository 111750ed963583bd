package com.zaldetra.icodeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ViewFlipper;

public class Splash1 extends Activity {
  ViewFlipper viewFlipper;

  // This is Splash Thread for this Splash Activity
  private Thread mSplashThread;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash1);

    // Splash screen view

    // Create a new thread that shows the splash screen for a short time
    mSplashThread = new Thread() {
      // Pause briefly, then move on to the main screen
      public void run() {
        try {
          // wait() must hold this thread object's monitor. Nothing calls notify, so this is a 500
          // ms pause.
          synchronized (this) {
            // Wait given period of time
            wait(500);
          }
        } catch (InterruptedException ex) {
        }

        // Start the main screen
        Intent intent = new Intent();
        // This runs on the background thread after the pause.
        intent.setClass(Splash1.this, Splash.class);
        startActivity(intent);
        // finish() removes the splash, so pressing Back from the main screen does not return here.
        finish();
      }
    };

    // Start the new created Thread
    mSplashThread.start();
  }

  /**
   * @Event overridden method to disable the back button
   */

  public void onBackPressed() {
    // Back is ignored, so the splash always leaves through the timed transition.
    return;
  }
}
