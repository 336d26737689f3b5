package com.cymezo.idPhotoVerify.ui.web;

import static com.cymezo.ErcunIDPhoto.Screens.home;
import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.idPhotoVerify.ui.pay.PayCallbackHolder;
import com.cymezo.idPhotoVerify.ui.pay.PayResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoWebActivityTest extends BackendTest {
    private static PhotoWebActivity openPhotoApiPage() {
        MainActivity main = home().get();
        main.findViewById(R.id.main_photo_api).performClick();
        return next(main, PhotoWebActivity.class);
    }

    @Test
    public void pageBridgeSavesThePosterAsksForWeChatAndGoesBack() {
        PhotoWebActivity web = openPhotoApiPage();
        WebView webView = web.findViewById(R.id.webView);
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" app/leqiApp/ex/formal"));

        Bitmap poster = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        poster.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        poster.compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = backend.fileUrl(backend.putFile(png.toByteArray()));

        web.savePoster(url);
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = web.getFilesDir().listFiles((dir, name) -> name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
        assertEquals(1, saved.length);

        web.shareToWx(1, url, "证件照海报");
        Intent[] share = new Intent[1];
        waitUntil(() -> (share[0] = shadowOf(web).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", share[0].getComponent().getPackageName());

        web.loginWx();
        assertEquals(web.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast());

        web.backNative();
        assertTrue(web.isFinishing());
    }

    @Test
    public void linksToOtherSitesOpenOutsideTheBridgedWebView() {
        PhotoWebActivity web = openPhotoApiPage();
        WebView webView = web.findViewById(R.id.webView);
        String start = shadowOf(webView).getLastLoadedUrl();

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/page.html"));
        assertEquals(start, shadowOf(webView).getLastLoadedUrl());
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://other.example/page.html", opened.getDataString());

        String sameSite = Uri.parse(start).buildUpon().path("next.html").build().toString();
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, sameSite));
        assertEquals(sameSite, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void payResultGoesToThePageAsTrueOnlyWhenCancelled() {
        PhotoWebActivity web = openPhotoApiPage();
        WebView webView = web.findViewById(R.id.webView);

        PayCallbackHolder.INSTANCE.getCallback().invoke(PayResult.Cancelled.INSTANCE);
        waitUntil(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("javascript:androidCallBack.wxPayCallBack({type:'payResult',value:true})", shadowOf(webView).getLastLoadedUrl());

        PayCallbackHolder.INSTANCE.getCallback().invoke(PayResult.Success.INSTANCE);
        waitUntil(() -> shadowOf(webView).getLastLoadedUrl().endsWith("value:false})"));
    }
}
