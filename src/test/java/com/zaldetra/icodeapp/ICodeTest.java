/*
 * Follows a picture or a typed iCode from ICodeScreen and ManuallyICode, through the network
 * calls, to the start of ShowReport, using the ICodeServers process that TestSupport runs. The
 * test plays both camera and gallery. takePicture writes a resource picture to the path the camera
 * intent asks for and returns RESULT_OK, while the Gallery provider answers the media query for a
 * picked Uri. Each upload is confirmed in an alert dialog and followed until its progress dialog
 * closes; assertReport then checks the started ShowReport intent. The error cases stop the servers
 * or feed in pictures and codes that fail, then read the latest alert dialog.
 */
package com.zaldetra.icodeapp;

import static com.zaldetra.icodeapp.TestSupport.await;
import static com.zaldetra.icodeapp.TestSupport.awaitProgress;
import static com.zaldetra.icodeapp.TestSupport.click;
import static com.zaldetra.icodeapp.TestSupport.latestMessage;
import static com.zaldetra.icodeapp.TestSupport.pickDate;
import static com.zaldetra.icodeapp.TestSupport.prefs;
import static com.zaldetra.icodeapp.TestSupport.started;
import static com.zaldetra.icodeapp.TestSupport.text;
import static com.zaldetra.icodeapp.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ICodeTest {
  static final String CODE = "4929301756218340"; // what src/test/resources/icode.jpg shows
  /**
   * Shared by the tests and the Gallery provider, which Robolectric instantiates itself; because
   * it is static, a test can switch the provider's answer between calls.
   */
  static File galleryPicture;

  /**
   * Plays the media provider: the DATA column resolves the picked Uri to its file. Without a
   * galleryPicture it is a provider that has no file path column, only a display name.
   */
  public static class Gallery extends ContentProvider {
    public boolean onCreate() { return true; }
    /**
     * Ignores the Uri, projection and selection: every query gets a single row, whichever picture
     * id was picked.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      if (galleryPicture == null) {
        // DISPLAY_NAME alone gives the app no file path to read.
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
        cursor.addRow(new Object[] {"picked.jpg"});
        return cursor;
      }
      MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
      cursor.addRow(new Object[] {galleryPicture.getPath()});
      return cursor;
    }
    /**
     * Every Uri is reported as JPEG; the write methods change nothing and report no rows.
     */
    public String getType(Uri uri) { return "image/jpeg"; }
    public Uri insert(Uri uri, ContentValues values) { return null; }
    public int delete(Uri uri, String selection, String[] args) { return 0; }
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  /**
   * Seeds the device details that DeviceDetails would have saved, so every test starts as if that
   * screen had been completed; Robolectric gives each test fresh preferences.
   */
  @Before
  public void deviceDetails() {
    prefs("DeviceDetails").edit()
        .putString("serialNumber", "SN-1").putString("patientName", "Ann Lee").commit();
  }

  static void copy(String picture, File to) throws Exception {
    // REPLACE_EXISTING lets a second takePicture in the same test overwrite the file the first one
    // wrote.
    Files.copy(ICodeTest.class.getResourceAsStream(picture), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** Says Yes to the upload and waits until the upload's progress dialog is gone. */
  static void confirmUpload() throws Exception {
    // click idles the main looper afterwards, so work posted by the Yes handler runs before
    // awaitProgress starts polling.
    click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    awaitProgress();
  }

  /** Plays the camera: it writes the picture where the app asked and returns RESULT_OK. */
  static void takePicture(ICodeScreen screen, String picture) throws Exception {
    screen.findViewById(R.id.take_picture).performClick();
    // The camera request is started for a result, so it is read from the for-result queue rather
    // than with started.
    IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The app must ask for img.jpg under BMC on external storage; the test then writes the picture
    // to exactly that path.
    assertEquals(new File(Environment.getExternalStorageDirectory(), "BMC/img.jpg").getPath(), output.getPath());
    copy(picture, new File(output.getPath()));
    // The result carries no data intent, because the picture is already at the agreed path.
    shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    confirmUpload();
  }

  static void assertReport(Activity from, String collectionDate) {
    // Consumes the next started activity, which must be ShowReport carrying the code that was read
    // or typed and the collection date passed along.
    Intent report = shadowOf(from).getNextStartedActivity();
    assertEquals(ShowReport.class.getName(), report.getComponent().getClassName());
    assertEquals(CODE, report.getStringExtra("icode"));
    assertEquals(collectionDate, report.getStringExtra("collection_date"));
  }

  @Test
  public void collectionDateAndButtons() {
    ICodeScreen screen = Robolectric.buildActivity(ICodeScreen.class).setup().get();
    // Without a pick, the field holds today's date in MM/dd/yyyy.
    assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), text(screen, R.id.collection_date_et));
    // Month 6 counts from zero and shows as 07.
    pickDate(screen, R.id.collection_date_btn, 2013, 6, 4);
    assertEquals("07/04/2013", text(screen, R.id.collection_date_et));

    screen.findViewById(R.id.icode_manually).performClick();
    Intent manual = shadowOf(screen).getNextStartedActivity();
    assertEquals(ManuallyICode.class.getName(), manual.getComponent().getClassName());
    // ManuallyICode receives the date now in the field, not today's date.
    assertEquals("07/04/2013", manual.getStringExtra("collection_date"));
    screen.findViewById(R.id.icode_screen_close).performClick();
    Intent close = shadowOf(screen).getNextStartedActivity();
    assertEquals(Splash.class.getName(), close.getComponent().getClassName());
    // The close intent must carry FLAG_ACTIVITY_CLEAR_TOP, possibly among other flags, so only
    // that bit is tested.
    assertTrue((close.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    screen.findViewById(R.id.setting_btn).performClick();
    assertEquals(SaveUserDetails.class.getName(), started(screen));
  }

  @Test
  public void takePictureUploadsItAndOpensTheReport() throws Exception {
    // startServers returns at once when the process from an earlier test is still alive.
    TestSupport.startServers();
    ICodeScreen screen = Robolectric.buildActivity(ICodeScreen.class).setup().get();
    takePicture(screen, "/icode.jpg");
    // The expected collection date is read from the field, so here it is today's date.
    assertReport(screen, text(screen, R.id.collection_date_et));
  }

  @Test
  public void pictureWithoutCodeOrServersGivesErrors() throws Exception {
    TestSupport.startServers();
    ICodeScreen screen = Robolectric.buildActivity(ICodeScreen.class).setup().get();
    // blank.jpg holds no 16-digit code, so the server answers 422 and the OCR error message is
    // shown.
    takePicture(screen, "/blank.jpg");
    assertEquals(screen.getString(R.string.icode_ocr_error), latestMessage());

    // The same screen is used again with the servers down; the good picture now fails only on the
    // network.
    TestSupport.stopServers();
    takePicture(screen, "/icode.jpg");
    assertEquals(screen.getString(R.string.manual_icode_network_error), latestMessage());
  }

  @Test
  public void existingPictureFromTheGalleryIsUploaded() throws Exception {
    TestSupport.startServers();
    // A temp file plays the picture stored in the gallery; its path goes back to the app through
    // the DATA column.
    galleryPicture = File.createTempFile("gallery", ".jpg");
    copy("/icode.jpg", galleryPicture);
    Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    ICodeScreen screen = Robolectric.buildActivity(ICodeScreen.class).setup().get();
    screen.findViewById(R.id.use_exist_picture).performClick();
    IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
    // The app starts a chooser whose EXTRA_INTENT holds the actual GET_CONTENT request for images.
    Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    assertEquals("image/*", pick.getType());
    // The picked id is arbitrary; Gallery answers every query the same way.
    shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    confirmUpload();
    assertReport(screen, text(screen, R.id.collection_date_et));

    // Without a picture, Gallery returns only a display name, which the app refuses with a toast.
    galleryPicture = null;
    // The last confirm dialog is kept so the check below can show that no new upload dialog
    // appeared.
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://media/external/images/media/8")));
    assertEquals("Error: image format", ShadowToast.getTextOfLatestToast());
    assertEquals(confirm, ShadowAlertDialog.getLatestAlertDialog());
  }

  static ManuallyICode manualEntry(String code) {
    // Starts ManuallyICode with the collection_date extra, as ICodeScreen passes it.
    ManuallyICode manual = Robolectric.buildActivity(ManuallyICode.class,
        new Intent().putExtra("collection_date", "07/04/2013")).setup().get();
    type(manual, R.id.icode_et, code);
    return manual;
  }

  static void awaitValidation(ManuallyICode manual) throws Exception {
    View progress = manual.findViewById(R.id.icode_validation_progress);
    // Right after submit the progress view must be visible, proving the server call began; await
    // then runs the looper until it is hidden again.
    assertEquals(View.VISIBLE, progress.getVisibility());
    await(() -> progress.getVisibility() == View.INVISIBLE);
  }

  @Test
  public void manualCodeValidatedOpensTheReport() throws Exception {
    TestSupport.startServers();
    // Surrounding spaces are trimmed before the length check, so the padded code passes.
    ManuallyICode manual = manualEntry("  " + CODE + " ");
    manual.findViewById(R.id.icode_submit).performClick();
    awaitValidation(manual);
    assertReport(manual, "07/04/2013");

    ((EditText) manual.findViewById(R.id.icode_et)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    // The Done action on the code field, triggered just above, validates the same way as the
    // submit button and reaches the report again.
    awaitValidation(manual);
    assertReport(manual, "07/04/2013");
  }

  @Test
  public void manualCodeErrors() throws Exception {
    // Fifteen digits fail the local length check: the message appears at once and the progress
    // view never shows, so no server is needed yet.
    ManuallyICode manual = manualEntry("492930175621834");
    manual.findViewById(R.id.icode_submit).performClick();
    assertTrue(latestMessage().startsWith("iCode string must be exactly 16 digits long."));
    assertEquals(View.INVISIBLE, manual.findViewById(R.id.icode_validation_progress).getVisibility());

    TestSupport.startServers();
    // Sixteen letters pass the local length check but not the server, which accepts only 16 digits
    // and answers 404.
    type(manual, R.id.icode_et, "ABCDEFGHIJKLMNOP");
    manual.findViewById(R.id.icode_submit).performClick();
    awaitValidation(manual);
    assertEquals(manual.getString(R.string.manual_icode_invalid), latestMessage());

    TestSupport.stopServers();
    // With the servers stopped, a valid code gets the network error and no report is started.
    type(manual, R.id.icode_et, CODE);
    manual.findViewById(R.id.icode_submit).performClick();
    awaitValidation(manual);
    assertEquals(manual.getString(R.string.manual_icode_network_error), latestMessage());
    assertNull(started(manual));
  }
}
