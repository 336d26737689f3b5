/*
 * Tests the settings and about screens. openSettingsAfterHome starts from the home screen and then
 * opens settings. One test walks the update check, the about page, the agreement URL, cache
 * clearing, sharing and rating. The other raises the stub's latest version so that the update
 * check offers a dialog instead of a toast.
 */
package com.cymezo.idPhotoVerify.ui.settings;

import static com.cymezo.ErcunIDPhoto.Screens.home;
import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.BuildConfig;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.idPhotoVerify.GlobalConfig;
import com.cymezo.idPhotoVerify.ui.aboutus.AboutusActivity;
import com.cymezo.idPhotoVerify.ui.web.PhotoWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends BackendTest {
    // The home fetches the user key the backend asks for, as the program starts there.
    private static SettingsActivity openSettingsAfterHome() {
        MainActivity main = home().get();
        main.startActivity(new Intent(main, SettingsActivity.class));
        return next(main, SettingsActivity.class);
    }

    @Test
    public void settingsChecksForUpdatesAndAboutShowsVersionPagesAndClearsTheCache() throws Exception {
        SettingsActivity settings = openSettingsAfterHome();
        settings.findViewById(R.id.checkupdate).performClick();
        // When the stub's version is not newer, the check ends with this toast.
        waitUntil(() -> "当前是最新版本了~~".equals(ShadowToast.getTextOfLatestToast()));

        settings.findViewById(R.id.aboutus).performClick();
        AboutusActivity about = next(settings, AboutusActivity.class);
        List<String> shown = texts(about.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("版本号：" + BuildConfig.VERSION_NAME));

        about.findViewById(R.id.useurl).performClick();
        PhotoWebActivity agreement = next(about, PhotoWebActivity.class);
        // The agreement URL is the configured user URL followed by the app name and a full-name
        // parameter. It must be opened in a web view.
        assertEquals(GlobalConfig.getConfig().getUserUrl() + about.getString(R.string.app_name) + "&Co_full_name=示例公司",
                agreement.getIntent().getStringExtra("url"));
        assertTrue(agreement.getIntent().getBooleanExtra("OPEN_WITH_WEB_VIEW", false));

        // createNewFile returning true proves the file did not exist before, so its absence after
        // clear shows that clear deleted it.
        File cached = new File(new File(about.getFilesDir(), "CACHE"), "photo.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        about.findViewById(R.id.clear).performClick();
        assertFalse(cached.exists());
        assertEquals("已清空缓存", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.friend).performClick();
        // Sharing to a friend must start an activity in the WeChat package.
        assertEquals("com.tencent.mm", shadowOf(about).getNextStartedActivity().getComponent().getPackageName());

        // The reset clears the earlier identical toast, so the wait below matches only the about
        // page's own update check.
        ShadowToast.reset();
        about.findViewById(R.id.checkupdate).performClick();
        waitUntil(() -> "当前是最新版本了~~".equals(ShadowToast.getTextOfLatestToast()));

        about.findViewById(R.id.rate).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        // Rating opens a market URI built from the app's package name.
        assertEquals("market://details?id=" + about.getPackageName(), store.getDataString());
    }

    @Test
    public void aNewerVersionOnTheBackendOffersTheUpdate() {
        // The stub's latest version is set one above VERSION_CODE before any screen loads, so the
        // check sees a newer version.
        backend.data().getAsJsonObject("service").addProperty("latestAndroidVersion", BuildConfig.VERSION_CODE + 1);
        SettingsActivity settings = openSettingsAfterHome();
        settings.findViewById(R.id.checkupdate).performClick();
        // The wait ends once the update dialog is showing, and its text is checked afterwards.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("确定要更新吗~~"));
    }
}
