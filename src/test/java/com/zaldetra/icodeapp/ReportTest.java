/*
 * Exercises ShowReport with a fixed code and collection date. It checks the browser intent for the
 * report, e-mail sending through the ICodeServers process, and Report.convertDate. E-mails are
 * checked as files the server writes into OUTBOX, one per forwarding address, read back in write
 * order. The error test walks from errors found before any request, to a server rejection, to a
 * reply that arrives after its dialog was cancelled, and then to a later network failure.
 */
package com.zaldetra.icodeapp;

import static com.zaldetra.icodeapp.TestSupport.OUTBOX;
import static com.zaldetra.icodeapp.TestSupport.await;
import static com.zaldetra.icodeapp.TestSupport.awaitProgress;
import static com.zaldetra.icodeapp.TestSupport.idle;
import static com.zaldetra.icodeapp.TestSupport.latestMessage;
import static com.zaldetra.icodeapp.TestSupport.prefs;
import static com.zaldetra.icodeapp.TestSupport.started;
import static com.zaldetra.icodeapp.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

  @Before
  public void details() {
    // Each test starts from these device details and two patient tags, which the report URI and
    // the e-mails carry.
    prefs("DeviceDetails").edit().putString("serialNumber", "SN-1").putString("patientName", "Ann Lee").commit();
    prefs("user_details").edit().putString("hpi", "P-7").putString("ynm", "Dr Rao").commit();
  }

  /** ShowReport as ICodeScreen and ManuallyICode start it. */
  static ShowReport showReport() {
    return Robolectric.buildActivity(ShowReport.class, new Intent()
        .putExtra("icode", "4929301756218340").putExtra("collection_date", "07/04/2013")).setup().get();
  }

  static String[] outbox() {
    // File.list gives null when the folder does not exist yet, which is the case before the
    // servers first ran.
    String[] messages = OUTBOX.list();
    return messages == null ? new String[0] : messages;
  }

  @Test
  public void viewReportOpensTheReportUriInTheBrowser() throws Exception {
    TestSupport.startServers();
    ShowReport report = showReport();
    report.findViewById(R.id.view_report).performClick();
    Intent browser = shadowOf(report).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    // The query carries the serial, the patient name, the collection date turned to yyyy-MM-dd,
    // the code and the patient tag.
    Uri uri = browser.getData();
    assertEquals("report-service.example", uri.getHost());
    assertEquals("SN-1", uri.getQueryParameter("sn"));
    assertEquals("Ann Lee", uri.getQueryParameter("hnm"));
    assertEquals("2013-07-04", uri.getQueryParameter("dtc"));
    assertEquals("4929301756218340", uri.getQueryParameter("ic1"));
    assertEquals("P-7", uri.getQueryParameter("hpi"));

    // Actually opens the report URI, so the request reaches the local servers; every value the app
    // sent must come back in the page, including the physician name seeded in user_details.
    try (InputStream page = new URL(uri.toString()).openStream()) {
      String html = new String(page.readAllBytes(), "UTF-8");
      for (String value : new String[] {"SN-1", "Ann Lee", "2013-07-04", "4929301756218340", "P-7", "Dr Rao"})
        assertTrue(value, html.contains(value));
    }

    report.findViewById(R.id.setting_btn).performClick();
    assertEquals(SaveUserDetails.class.getName(), started(report));
  }

  @Test
  public void sendEmailWritesOneMessageToEachForwardingAddress() throws Exception {
    TestSupport.startServers();
    // Only slots one and three are filled, so exactly two messages are expected.
    SaveUserDetails users = Robolectric.buildActivity(SaveUserDetails.class).setup().get();
    type(users, R.id.name_one, "Bo");
    type(users, R.id.email_one, "bo@lab.example.com");
    type(users, R.id.name_three, "Cy");
    type(users, R.id.email_three, "cy@x.example.net");
    users.findViewById(R.id.save_btn).performClick();
    // OUTBOX outlives tests and runs, so old messages are deleted before this send.
    for (String old : outbox())
      new File(OUTBOX, old).delete();

    ShowReport report = showReport();
    report.findViewById(R.id.send_email).performClick();
    awaitProgress();
    assertEquals("Emails sent successfully", ShadowToast.getTextOfLatestToast());
    String[] messages = outbox();
    // Server file names start with System.nanoTime, so sorting puts them in write order, with slot
    // one before slot three.
    Arrays.sort(messages);
    assertEquals(2, messages.length);
    String toBo = Files.readString(new File(OUTBOX, messages[0]).toPath());
    assertTrue(toBo, toBo.startsWith("To: bo@lab.example.com\nSubject: ICode report for Ann Lee\n"));
    // The greeting uses the name stored in the same slot as the address.
    assertTrue(toBo, toBo.contains("Dear Bo,"));
    assertTrue(toBo, toBo.contains("https://report-service.example/Report.aspx?sn=SN-1&dtc=2013-07-04&ic1=4929301756218340"));
    assertTrue(Files.readString(new File(OUTBOX, messages[1]).toPath()).startsWith("To: cy@x.example.net\n"));
  }

  @Test
  public void sendEmailErrors() throws Exception {
    // No servers are running: the first two errors must be found before any request, which the
    // absent progress dialog confirms.
    ShowReport report = showReport();
    report.findViewById(R.id.send_email).performClick();
    assertTrue(latestMessage().startsWith("No valid email addresses have been entered."));
    assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

    // The same address in slots one and four counts as a duplicate even with other slots between
    // them.
    prefs("user_details").edit().putString("one_email", "bo@lab.example.com")
        .putString("four_email", "bo@lab.example.com").commit();
    report.findViewById(R.id.send_email).performClick();
    assertTrue(latestMessage().startsWith("The same forwarding address has been entered more than once."));
    assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

    TestSupport.startServers();
    // A malformed address passes the app and is refused by the server with status 400, so the
    // progress dialog shows and the failure message follows.
    prefs("user_details").edit().putString("four_email", "not an address").commit();
    report.findViewById(R.id.send_email).performClick();
    awaitProgress();
    assertTrue(latestMessage().startsWith("Emails could not be sent successfully."));

    // A send whose dialog is cancelled still gets its reply; the next send that fails says so.
    prefs("user_details").edit().remove("four_email").commit();
    // Freezing the server process keeps the next request waiting, so the dialog can be cancelled
    // while the background work is inside sendMail.
    TestSupport.pauseServers(true);
    report.findViewById(R.id.send_email).performClick();
    await(() -> TestSupport.running("sendMail"));
    ShadowDialog.getLatestDialog().cancel();
    // idle lets the cancellation be handled before the server resumes.
    idle();
    TestSupport.pauseServers(false);
    // The response field is still set, even though the dialog was cancelled.
    await(() -> report.response != null);
    // With the servers gone, the next send must report a network error rather than reuse the reply
    // left from the cancelled one.
    TestSupport.stopServers();
    report.findViewById(R.id.send_email).performClick();
    awaitProgress();
    assertTrue(latestMessage().startsWith("Network error."));
  }

  @Test
  public void convertDateGivesIsoDateOrToday() {
    assertEquals("2013-07-04", Report.convertDate("07/04/2013"));
    // An empty input yields today's date in the same yyyy-MM-dd form.
    assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Report.convertDate(""));
  }
}
