/*
 * Shared helpers for the Robolectric tests. They run ICodeServers as a separate JVM process
 * reached over port 443, step the main looper while waiting for background results, and act on
 * views and dialogs as a user would. One server process serves all tests in the JVM: startServers
 * reuses it while it is alive, stopServers ends it, and pauseServers freezes it. All the waiting
 * helpers rest on await, which alternates sleeping with idling the main looper so that results
 * posted from worker threads are delivered.
 */
package com.zaldetra.icodeapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starts and stops the stub servers of stubs/ICodeServers.java, and plays the user's part. */
final class TestSupport {
  /**
   * Relative to the working directory; passed to the server process as its outbox folder, where
   * ReportTest reads the messages.
   */
  static final File OUTBOX = new File("target/outbox");
  private static Process servers;

  static void startServers() throws Exception {
    if (servers != null && servers.isAlive())
      return;
    // Runs the single-file source program with the same Java installation; inheritIO sends its
    // output to the test log.
    servers = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "stubs/ICodeServers.java", OUTBOX.getPath()).inheritIO().start();
    // Destroys the process when the test JVM exits, since no test stops it at the end.
    Runtime.getRuntime().addShutdownHook(new Thread(servers::destroy));
    // Polls the port up to 300 times, 100 ms apart (about 30 seconds), and returns at the first
    // connection.
    for (int i = 0; i < 300; i++) {
      try (Socket socket = new Socket("127.0.0.1", 443)) {
        return;
      } catch (IOException notYet) {
        Thread.sleep(100);
      }
    }
    throw new IllegalStateException("the stub servers did not start");
  }

  static void stopServers() throws Exception {
    if (servers != null) {
      servers.destroy();
      // Waiting for the exit frees port 443, and isAlive becomes false, so the next startServers
      // launches a new process.
      servers.waitFor();
    }
  }

  /** Stops or resumes the stub servers' process, so that a request waits for them meanwhile. */
  static void pauseServers(boolean pause) throws Exception {
    // SIGSTOP freezes the process and SIGCONT resumes it; this needs a kill command and an already
    // started process.
    new ProcessBuilder("kill", pause ? "-STOP" : "-CONT", String.valueOf(servers.pid())).start().waitFor();
  }

  /** Whether some thread is in the named method, as an AsyncTask's background work is. */
  static boolean running(String method) {
    // Matches a method name in any thread's current stack, regardless of class.
    return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
        .anyMatch(frame -> frame.getMethodName().equals(method));
  }

  /** Runs the main looper until done holds, as an AsyncTask's result arrives from its thread. */
  static void await(BooleanSupplier done) throws InterruptedException {
    // Runs up to 600 rounds of 50 ms (about 30 seconds). Each round idles the main looper so
    // posted results run, and the assertion below fails on timeout.
    for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      idle();
    }
    assertTrue(done.getAsBoolean());
  }

  /** Waits until no progress dialog shows: the task that showed it has ended. */
  static void awaitProgress() throws InterruptedException {
    // Holds once the latest dialog is not a ProgressDialog or is no longer showing.
    await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
        && ShadowDialog.getLatestDialog().isShowing()));
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  static String text(Activity activity, int id) {
    return ((EditText) activity.findViewById(id)).getText().toString();
  }

  /** The class that the activity started last, or null when it started none. */
  static String started(Activity activity) {
    // Consumes the intent it returns, so repeated calls never see the same start twice.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    return intent == null ? null : intent.getComponent().getClassName();
  }

  static String latestMessage() {
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  static SharedPreferences prefs(String name) {
    return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  /** Clicks the date button and sets the date in the picker that it opens. */
  static void pickDate(Activity activity, int button, int year, int month, int day) {
    activity.findViewById(button).performClick();
    // The picker must be the latest dialog; the month is zero-based, as in DatePicker.
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateDate(year, month, day);
    click(picker, DialogInterface.BUTTON_POSITIVE);
  }

  static void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    // Idling runs the work posted by the button's listener before the caller checks its effects.
    idle();
  }
}
