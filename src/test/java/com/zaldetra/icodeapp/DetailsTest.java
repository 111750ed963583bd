/*
 * Drives the DeviceDetails, SaveUserDetails and PatientInfo activities under Robolectric by typing
 * into their fields and clicking their buttons. It then reads back the SharedPreferences files
 * they write. Each save is checked twice: once in the stored values, and once by building a fresh
 * activity that must show them again, since preferences persist within a test. Failed validation
 * is checked by the toast text and by nothing being started or stored. The last test carries
 * PatientInfo's stored tags on through Report.getURI, which links these screens to the report
 * query.
 */
package com.zaldetra.icodeapp;

import static com.zaldetra.icodeapp.TestSupport.pickDate;
import static com.zaldetra.icodeapp.TestSupport.prefs;
import static com.zaldetra.icodeapp.TestSupport.started;
import static com.zaldetra.icodeapp.TestSupport.text;
import static com.zaldetra.icodeapp.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

  @Test
  public void deviceDetailsSavedLeadToICodeScreenAndComeBack() {
    DeviceDetails details = Robolectric.buildActivity(DeviceDetails.class).setup().get();
    // The surrounding spaces check that the name is trimmed before it is stored, as the assertion
    // on patientName expects.
    type(details, R.id.patient_name, " Ann Lee ");
    type(details, R.id.serial_number, "SN-1");
    details.findViewById(R.id.next).performClick();
    // started consumes the intent it returns, so each later call sees only the starts caused by
    // later clicks.
    assertEquals(ICodeScreen.class.getName(), started(details));
    assertEquals("Ann Lee", prefs("DeviceDetails").getString("patientName", null));
    assertEquals("SN-1", prefs("DeviceDetails").getString("serialNumber", null));

    // A second instance of the activity must read the saved values back into its fields; the
    // preferences written above are still there within this test.
    DeviceDetails reopened = Robolectric.buildActivity(DeviceDetails.class).setup().get();
    assertEquals("Ann Lee", text(reopened, R.id.patient_name));
    assertEquals("SN-1", text(reopened, R.id.serial_number));
  }

  @Test
  public void deviceDetailsBlankFieldAndOtherButtons() {
    DeviceDetails details = Robolectric.buildActivity(DeviceDetails.class).setup().get();
    // Spaces alone count as empty, so the emptiness check runs on trimmed text. The valid serial
    // number is still not stored, because nothing is saved when either field fails.
    type(details, R.id.patient_name, "   ");
    type(details, R.id.serial_number, "SN-1");
    details.findViewById(R.id.next).performClick();
    assertEquals("Either patient name or device serial number is empty.", ShadowToast.getTextOfLatestToast());
    assertNull(started(details));
    assertFalse(prefs("DeviceDetails").contains("serialNumber"));

    // The remaining buttons work without any valid input; each click starts one activity, which
    // the next started call consumes.
    details.findViewById(R.id.setting_btn).performClick();
    assertEquals(SaveUserDetails.class.getName(), started(details));
    details.findViewById(R.id.info_btn).performClick();
    assertEquals(PatientInfo.class.getName(), started(details));
    // Back finishes the activity rather than starting another one.
    details.findViewById(R.id.back_btn).performClick();
    assertTrue(details.isFinishing());
  }

  @Test
  public void saveUserDetailsSavesFourPairs() {
    // Four name and e-mail pairs are stored in the user_details file under the prefixes one_ to
    // four_ with the suffixes _name and _email; the assertions sample one key of each pair.
    SaveUserDetails users = Robolectric.buildActivity(SaveUserDetails.class).setup().get();
    type(users, R.id.name_one, "Ann");
    type(users, R.id.email_one, "ann@clinic.example.org");
    type(users, R.id.name_two, "Bo");
    type(users, R.id.email_two, "bo@lab.example.com");
    type(users, R.id.name_three, "Cy");
    type(users, R.id.email_three, "cy@x.example.net");
    type(users, R.id.name_four, "Di");
    type(users, R.id.email_four, "di@y.example.info");
    users.findViewById(R.id.save_btn).performClick();
    assertTrue(users.isFinishing());
    assertEquals("Ann", prefs("user_details").getString("one_name", null));
    assertEquals("bo@lab.example.com", prefs("user_details").getString("two_email", null));
    assertEquals("Cy", prefs("user_details").getString("three_name", null));
    assertEquals("di@y.example.info", prefs("user_details").getString("four_email", null));
  }

  @Test
  public void saveUserDetailsRefusesABadEmailUntilMended() {
    SaveUserDetails users = Robolectric.buildActivity(SaveUserDetails.class).setup().get();
    type(users, R.id.name_one, "Ann");
    // Only slot three holds a bad address and the other slots are blank, so the refusal comes from
    // the address format, not from missing input.
    type(users, R.id.email_three, "not an address");
    users.findViewById(R.id.save_btn).performClick();
    assertEquals("Invalid email", ShadowToast.getTextOfLatestToast());
    assertFalse(users.isFinishing());
    // Nothing at all is stored, not even the valid name in slot one: every slot is validated
    // before any write.
    assertTrue(prefs("user_details").getAll().isEmpty());

    // An empty e-mail is accepted, so clearing the bad address lets the same activity save on the
    // next click.
    type(users, R.id.email_three, "");
    users.findViewById(R.id.save_btn).performClick();
    assertTrue(users.isFinishing());
    assertEquals("Ann", prefs("user_details").getString("one_name", null));
  }

  @Test
  public void patientInfoDatePickersFillTheirFields() {
    PatientInfo info = Robolectric.buildActivity(PatientInfo.class).setup().get();
    // The month argument counts from zero as in DatePicker, so 2 is shown as 03; the field shows
    // MM/dd/yyyy.
    pickDate(info, R.id.dob_btn, 1990, 2, 2);
    assertEquals("03/02/1990", text(info, R.id.patient_dob));

    pickDate(info, R.id.therapy_from_btn, 2013, 6, 4);
    assertEquals("07/04/2013", text(info, R.id.patient_therapy_from));
    // Each date button fills only its own field; the earlier date of birth is untouched.
    assertEquals("03/02/1990", text(info, R.id.patient_dob));
  }

  @Test
  public void patientInfoSavedUnderTagsReachesTheReport() {
    PatientInfo info = Robolectric.buildActivity(PatientInfo.class).setup().get();
    // The padded id is stored trimmed; typing the date of birth directly works as well as picking
    // it.
    type(info, R.id.patient_id, " P-7 ");
    type(info, R.id.patient_dob, "03/02/1990");
    type(info, R.id.physician_name, "Dr Rao");
    type(info, R.id.physician_email, "rao@clinic.example.org");
    ((RadioGroup) info.findViewById(R.id.patient_gender)).check(R.id.patient_gender_female);
    // The female button is checked before submit, and it is stored as the int 1 under hgd.
    info.findViewById(R.id.info_submit).performClick();
    assertTrue(info.isFinishing());
    // PatientInfo stores under short tag keys in user_details, the same file SaveUserDetails uses,
    // and these tags reappear as query parameter names in the report.
    assertEquals("P-7", prefs("user_details").getString("hpi", null));
    assertEquals(1, prefs("user_details").getInt("hgd", 0));

    // The reopened activity restores both the text fields and the checked gender button from those
    // keys.
    PatientInfo reopened = Robolectric.buildActivity(PatientInfo.class).setup().get();
    assertEquals("Dr Rao", text(reopened, R.id.physician_name));
    assertEquals(R.id.patient_gender_female,
        ((RadioGroup) reopened.findViewById(R.id.patient_gender)).getCheckedRadioButtonId());

    // getURI takes the code, the collection date and both preference files, and copies the stored
    // tags into its query.
    Uri report = Report.getURI("4929301756218340", "07/04/2013", prefs("user_details"), prefs("DeviceDetails"));
    assertEquals("P-7", report.getQueryParameter("hpi"));
    // The int gender value becomes the string 1 in the query.
    assertEquals("1", report.getQueryParameter("hgd"));
    // The date of birth, typed as MM/dd/yyyy, comes out in yyyy-MM-dd order.
    assertEquals("1990-03-02", report.getQueryParameter("hdb"));
    assertEquals("Dr Rao", report.getQueryParameter("ynm"));
    assertEquals("rao@clinic.example.org", report.getQueryParameter("yem"));
  }
}
