/*
 * Checks start-up the way the launcher performs it, and the first step from the main screen,
 * Splash, on to DeviceDetails. Activities are built with Robolectric, and started intents are read
 * from their shadows.
 */
package com.zaldetra.icodeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

  /** The launcher intent starts Splash1, which ignores Back and after its pause opens Splash. */
  @Test
  public void launcherShowsSplashThenMainScreen() throws Exception {
    // The launcher is looked up from the package manifest rather than named, so the test also
    // checks which activity the manifest declares for launch.
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.zaldetra.icodeapp");
    @SuppressWarnings("unchecked")
    Class<? extends Activity> launcher =
        (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
    Activity splash1 = Robolectric.buildActivity(launcher, launch).setup().get();
    assertEquals(Splash1.class, splash1.getClass());
    // The first child of the content view's first child is expected to be the title TextView.
    ViewGroup shown = (ViewGroup) ((ViewGroup) splash1.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("iCode", ((TextView) shown.getChildAt(0)).getText().toString());
    splash1.onBackPressed();
    // Back must not finish Splash1 before its pause ends.
    assertFalse(splash1.isFinishing());

    // await runs the main looper for up to about 30 seconds, letting Splash1's delayed step fire.
    TestSupport.await(() -> splash1.isFinishing());
    Intent next = shadowOf(splash1).getNextStartedActivity();
    assertEquals(Splash.class.getName(), next.getComponent().getClassName());
    // Splash is built with the very intent that Splash1 started.
    Splash main = Robolectric.buildActivity(Splash.class, next).setup().get();
    assertEquals(View.VISIBLE, main.findViewById(R.id.getreport).getVisibility());
    // Prints the launch chain to the test log; nothing asserts on it.
    System.out.println("Launch: " + launcher.getSimpleName() + " started the main screen, "
        + main.getClass().getSimpleName());
  }

  @Test
  public void getReportOpensDeviceDetails() {
    Splash main = Robolectric.buildActivity(Splash.class).setup().get();
    main.findViewById(R.id.getreport).performClick();
    assertEquals(DeviceDetails.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }
}
