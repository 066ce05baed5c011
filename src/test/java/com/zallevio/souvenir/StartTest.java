/*
 * Checks the first-start flow through the launcher intent. It finds the launcher activity the
 * package declares, starts it while the Shop rule's server runs, and expects it to be
 * RegisterActivity starting IntroActivity. After the intro's button is clicked, a second launch in
 * the same test starts nothing, because the first-start flag was saved.
 */
package com.zallevio.souvenir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zallevio.souvenir.activity.IntroActivity;
import com.zallevio.souvenir.activity.RegisterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start: the launcher activity with the shop's server running. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Starts the server before each test and stops it after.
     */
    @Rule public final Shop shop = new Shop();

    private Activity launch() throws Exception {
        // Resolved from the package's declared launcher rather than a named class, so the test
        // follows whichever activity is declared.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zallevio.souvenir");
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup runs the activity through creation to resumed.
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    @Test public void launcherOpensRegisterAndTheIntroOnlyOnTheFirstStart() throws Exception {
        Activity first = launch();
        assertEquals(RegisterActivity.class, first.getClass());
        // Reads the intent the launcher started without running that activity.
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        introActivity.findViewById(R.id.bIntroDone).performClick();
        // The click called finish().
        assertEquals(true, introActivity.isFinishing());

        // Same Preferences as before, where the click stored false, so no intro is started this
        // time.
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }
}
