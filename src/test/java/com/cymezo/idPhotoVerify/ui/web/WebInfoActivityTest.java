package com.cymezo.idPhotoVerify.ui.web;

import static com.cymezo.ErcunIDPhoto.Screens.home;
import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.idPhotoVerify.GlobalConfig;
import com.cymezo.idPhotoVerify.ui.aboutus.AboutusActivity;
import com.cymezo.idPhotoVerify.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebInfoActivityTest extends BackendTest {
    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void homeQuestionPageLoadsInTheWebViewDialsTelLinksAndGoesBackThroughHistory() {
        MainActivity main = home().get();
        main.findViewById(R.id.main_question).performClick();
        PhotoWebActivity web = next(main, PhotoWebActivity.class);
        WebView webView = web.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);

        assertEquals(GlobalConfig.getConfig().getQuestionUrl(), page.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:13800001111"));
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800001111", dial.getDataString());

        page.setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        page.setCanGoBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void theLoginDialogsAgreementLinkOpensThePlainBrowserWhichDialsTelLinks() {
        String url = GlobalConfig.getConfig().getUserUrl() + "二寸证件照制作";
        WebInfoActivity web = Robolectric.buildActivity(WebInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebInfoActivity.class)
                .putExtra("url", url).putExtra("OPEN_WITH_WEB_VIEW", true)).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        assertEquals(url, page.getLastLoadedUrl());

        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/next.html"));
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:13900002222"));
        assertEquals("tel:13900002222", shadowOf(web).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineTheLegalPagesComeFromTheBundledAssetsAndOtherPagesSayNoInternetUntilReloaded() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.aboutus).performClick();
        AboutusActivity about = next(settings, AboutusActivity.class);
        for (NetworkInfo network : connectivity().getAllNetworkInfo()) {
            shadowOf(connectivity()).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }

        about.findViewById(R.id.privacy).performClick();
        PhotoWebActivity privacy = next(about, PhotoWebActivity.class);
        String loaded = shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("file:///android_asset/privacy-ercunzhizuo.html"));
        about.findViewById(R.id.useurl).performClick();
        PhotoWebActivity agreement = next(about, PhotoWebActivity.class);
        loaded = shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("file:///android_asset/agree.html"));

        MainActivity main = home().get();
        main.findViewById(R.id.main_question).performClick();
        PhotoWebActivity question = next(main, PhotoWebActivity.class);
        TextView hint = question.findViewById(R.id.hint);
        WebView webView = question.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(question.getString(R.string.web_info_no_internet), hint.getText().toString());

        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        hint.performClick();
        waitUntil(() -> webView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(GlobalConfig.getConfig().getQuestionUrl(), shadowOf(webView).getLastLoadedUrl());
    }
}
