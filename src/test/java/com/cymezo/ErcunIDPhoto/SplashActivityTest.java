/*
 * Covers the splash screen's privacy consent. On a first start a dialog tagged privacyDialog asks
 * for consent: agreeing stores YES under the Privacy preference and opens the home, and declining
 * keeps the user on the splash with a toast. A stored YES skips the dialog. Each test clears the
 * preference in @Before and builds the splash through start(), whose controller the @After tears
 * down.
 */
package com.cymezo.ErcunIDPhoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.idPhotoVerify.util.SharedPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends BackendTest {
    private ActivityController<SplashActivity> controller;

    /**
     * Uses the controller that start() sets, so every test here has to call start.
     */
    @After
    public void leaveSplash() {
        // Leaving the splash dismisses the privacy dialog, a single instance for the whole process.
        controller.pause().stop().destroy();
    }

    private SplashActivity start() {
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        return controller.get();
    }

    @Before
    public void noConsentYet() {
        // The preference store outlives one test's Application: start each test without consent.
        SharedPreferenceHelper.putString("Privacy", "");
    }

    private static DialogFragment privacyDialog(SplashActivity splash) {
        return (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("privacyDialog");
    }

    @Test
    public void firstStartAsksConsentAndAgreeingOpensHome() {
        SplashActivity splash = start();
        DialogFragment privacy = privacyDialog(splash);
        assertNotNull(privacy);

        // The button is looked up in the dialog's own view tree, not in the activity's.
        privacy.getDialog().findViewById(R.id.agree).performClick();

        // Screens.next waits for the started intent and throws if it is not for MainActivity.
        Screens.next(splash, MainActivity.class);
        assertEquals("YES", SharedPreferenceHelper.getString("Privacy"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void decliningKeepsTheUserOnTheSplash() {
        SplashActivity splash = start();

        privacyDialog(splash).getDialog().findViewById(R.id.disagree).performClick();
        // Idling runs the posted click work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("您需同意后，才能继续使用证件照服务!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Declining leaves the preference empty, so the next start asks again.
        assertEquals("", SharedPreferenceHelper.getString("Privacy"));
    }

    @Test
    public void laterStartGoesStraightHome() {
        SharedPreferenceHelper.putString("Privacy", "YES");
        SplashActivity splash = start();
        assertNull(privacyDialog(splash));

        // The move home is posted with a delay, so the paused looper's clock has to be moved on;
        // 1500 ms is enough for it here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
