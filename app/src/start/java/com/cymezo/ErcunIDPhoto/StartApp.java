package com.cymezo.ErcunIDPhoto;

import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.show;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.main.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stub.backend.BackendStub;

/**
 * The program's start (README: mvn -B verify -Pstart): the backend stand-in, then the app from its launcher as a
 * user walks it. Each screen's visible texts are printed and its picture saved under app/target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final File SCREENS = new File(System.getProperty("screens.dir", "target/screens"));
    private static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Screens.startBackend();
        System.out.println("backend stand-in at " + backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void walk() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("1-splash", splash.getWindow().getDecorView(), SCREENS);

        DialogFragment privacy = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("privacyDialog");
        Dialog dialog = privacy.getDialog();
        show("2-privacy-dialog", dialog.getWindow().getDecorView(), SCREENS);
        dialog.findViewById(R.id.agree).performClick();

        MainActivity main = next(splash, MainActivity.class);
        RecyclerView specs = main.findViewById(R.id.specs);
        waitUntil(() -> specs.getAdapter() != null && specs.getAdapter().getItemCount() > 1);
        show("3-home", main.getWindow().getDecorView(), SCREENS);
    }
}
