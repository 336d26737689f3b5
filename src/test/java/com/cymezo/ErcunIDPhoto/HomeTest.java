/*
 * Checks the home screen against the backend: with it running, the spec grid and the banner fill
 * from its answers and a user id gets stored, and with it stopped the grid stays empty and a toast
 * appears. Each test builds MainActivity itself and polls with Screens.waitUntil, which idles the
 * main looper between checks so network callbacks posted to it run.
 */
package com.cymezo.ErcunIDPhoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.idPhotoVerify.util.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends BackendTest {
    @Test
    public void homeShowsTheHotSpecsAndTheBannerFromTheBackend() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView specs = main.findViewById(R.id.specs);
        RecyclerView banner = main.findViewById(R.id.banner);

        // The wait ends only once both adapters hold the asserted counts, six specs and more than
        // two banner items; it throws after ten seconds.
        Screens.waitUntil(() -> specs.getAdapter().getItemCount() == 6 && banner.getAdapter().getItemCount() > 2);

        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("一寸"));
        assertTrue(texts.toString(), texts.contains("身份证"));
        assertFalse(SharedPreferenceHelper.INSTANCE.getUserId().isEmpty());
    }

    @Test
    public void backendDownLeavesTheGridEmptyAndSaysSo() {
        // Stopped before the activity is built, so the home's first request already fails.
        backend.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView specs = main.findViewById(R.id.specs);

        Screens.waitUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(0, specs.getAdapter().getItemCount());
    }
}
