/*
 * Drives the whole app through Robolectric in a single test. The class hooks start a backend once,
 * keep it in a shared static field and stop it after the test. walk() opens the splash screen,
 * agrees to the privacy dialog, then goes to the home screen, a search and its first result, and
 * the banner's catalogue and one of its specs. Before each show call, waitUntil holds until that
 * screen's list data has arrived, so the saved picture has loaded content. Each next call is
 * handed the screen that fired the click and the activity class expected to follow it.
 */
package com.cymezo.ErcunIDPhoto;

import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.show;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.ErcunIDPhoto.view.Tag.FlowTagLayout;
import com.cymezo.idPhotoVerify.ui.spec.SearchActivity;
import com.cymezo.idPhotoVerify.ui.spec.SpecInfoActivity;
import com.cymezo.idPhotoVerify.ui.spec.TotalSpecActivity;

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
    /**
     * Pictures go to the directory in the screens.dir system property when it is set; otherwise
     * they go to target/screens, relative to the working directory.
     */
    private static final File SCREENS = new File(System.getProperty("screens.dir", "target/screens"));
    private static BackendStub backend;

    /**
     * Runs once for the whole class, before walk. The backend's base URL is printed so the run's
     * log shows its address.
     */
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

        // The cast and getDialog assume the splash screen has already shown the dialog fragment
        // tagged privacyDialog by the time setup() returns.
        DialogFragment privacy = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("privacyDialog");
        Dialog dialog = privacy.getDialog();
        show("2-privacy-dialog", dialog.getWindow().getDecorView(), SCREENS);
        // The walk expects agreeing to be what starts MainActivity, which next picks up from the
        // splash screen.
        dialog.findViewById(R.id.agree).performClick();

        MainActivity main = next(splash, MainActivity.class);
        RecyclerView specs = main.findViewById(R.id.specs);
        // The spec list fills later. More than one item is required, not merely an attached
        // adapter, before the picture is taken.
        waitUntil(() -> specs.getAdapter() != null && specs.getAdapter().getItemCount() > 1);
        show("3-home", main.getWindow().getDecorView(), SCREENS);

        main.findViewById(R.id.main_take_photo).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        FlowTagLayout hotWords = search.findViewById(R.id.hotSearchTagLayout);
        // The hot-word tags are added after the screen opens. Waiting for at least one keeps the
        // picture from showing an empty tag area.
        waitUntil(() -> hotWords.getChildCount() > 0);
        show("4-search", search.getWindow().getDecorView(), SCREENS);

        EditText keyword = search.findViewById(R.id.searchEditText);
        keyword.setText("护照");
        // Sending IME_ACTION_SEARCH to the field runs its editor-action handling, as pressing
        // search on the keyboard would.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.specList);
        // Both counts are checked because the adapter may hold results before any row is laid out,
        // and getChildAt(0) below needs a laid-out row.
        waitUntil(() -> results.getAdapter().getItemCount() > 0 && results.getChildCount() > 0);
        show("5-search-results", search.getWindow().getDecorView(), SCREENS);

        results.getChildAt(0).performClick();
        SpecInfoActivity passport = next(search, SpecInfoActivity.class);
        show("6-spec-detail", passport.getWindow().getDecorView(), SCREENS);

        // The banner belongs to the home screen, which stays alive under the detail screens. Its
        // click therefore starts the catalogue from main.
        RecyclerView banner = main.findViewById(R.id.banner);
        banner.scrollToPosition(30001);
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out.
        // So after the scroll the test waits until a holder is bound at 30001 before clicking its
        // image.
        waitUntil(() -> banner.findViewHolderForAdapterPosition(30001) != null);
        banner.findViewHolderForAdapterPosition(30001).itemView.findViewById(R.id.image).performClick();
        TotalSpecActivity catalogue = next(main, TotalSpecActivity.class);
        RecyclerView groups = catalogue.findViewById(R.id.groupList);
        RecyclerView groupSpecs = catalogue.findViewById(R.id.speclist);
        // Group index 1 must exist before it is clicked, and the spec list must already show rows.
        waitUntil(() -> groups.getChildCount() > 1 && groupSpecs.getChildCount() > 0);
        groups.getChildAt(1).performClick();
        // The spec list is checked again after the group switch, before the picture is taken.
        waitUntil(() -> groupSpecs.getChildCount() > 0);
        show("7-catalogue", catalogue.getWindow().getDecorView(), SCREENS);

        // The first spec of the chosen group opens a second detail screen, this time from the
        // catalogue.
        groupSpecs.getChildAt(0).performClick();
        SpecInfoActivity fromCatalogue = next(catalogue, SpecInfoActivity.class);
        show("8-spec-detail", fromCatalogue.getWindow().getDecorView(), SCREENS);
    }
}
