/*
 * Drives the photo check from the spec screen to its result. check() opens a spec by name through
 * SpecSearchScreenTest, taps the check button, hands a generated portrait to the album pick and
 * waits for DetectionResultActivity. The tests then read the verdict, the share dialog, the
 * details screen and the next-step button. Together they show that the portrait's size and
 * background decide the verdict.
 */
package com.cymezo.ErcunIDPhoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.Album;
import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CheckResultScreenTest extends BackendTest {
    /** The check result screen as the spec screen opens it, after a check of this photo. */
    private static DetectionResultActivity check(String name, File photo) {
        SpecInfoActivity spec = SpecSearchScreenTest.searchAndOpen(0, name, name);
        spec.findViewById(R.id.spec_info_button).performClick();
        Album.pick(spec, photo);
        // Screens.next fails if the spec screen starts anything else, and returns the built result
        // screen.
        return Screens.next(spec, DetectionResultActivity.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aFailedPhotoOffersTheShareTheDetailsAndARetake() throws Exception {
        // Without a colour argument this 295×413 portrait fails, yet the details show its size
        // item passing, so another item decides the verdict.
        DetectionResultActivity result = check("一寸", Album.portrait(295, 413));
        assertEquals("检测不通过，照片不合格", text(result, R.id.detection_result_tv));
        // Nothing is tapped before this, so the share dialog comes up by itself for a failed
        // check.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.dialog_share_btn).performClick();
        // No WeChat app is installed under Robolectric, so sharing only shows a toast and the
        // dialog stays open.
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isShowing());

        result.findViewById(R.id.detection_result_more).performClick();
        DetectionInfoActivity details = Screens.next(result, DetectionInfoActivity.class);
        assertEquals("通过", text(details, R.id.detection_info_px_result));
        assertEquals("不通过", text(details, R.id.detection_info_circle_result));

        assertEquals("去拍合格的证件照", text(result, R.id.detection_result_button));
        result.findViewById(R.id.detection_result_button).performClick();
        // Only the started intent's class is checked; the camera screen is never brought up.
        assertEquals(CameraActivity.class.getName(), Album.started(result).getComponent().getClassName());
    }

    @Test
    public void aPassedPhotoChecksAnotherAndShowsItsVerdict() throws Exception {
        // The same 295×413 size on a white background passes.
        DetectionResultActivity result = check("一寸", Album.portrait(295, 413, Color.WHITE));
        assertEquals("检测通过，照片合格", text(result, R.id.detection_result_tv));
        assertEquals("继续检测另一张照片", text(result, R.id.detection_result_button));

        result.findViewById(R.id.detection_result_button).performClick();
        // A second pick on the result screen reruns the check in place; 300×400 differs from the
        // size that passed, and the verdict turns to failed.
        Album.pick(result, Album.portrait(300, 400, Color.WHITE));
        Screens.waitUntil(() -> text(result, R.id.detection_result_tv).equals("检测不通过，照片不合格"));
        assertEquals("去拍合格的证件照", text(result, R.id.detection_result_button));
    }

    @Test
    public void aPortraitSpecIsCheckedOnTheItemsItHas() throws Exception {
        // This spec's 390×567 portrait passes without a white background, unlike the one-inch
        // case.
        DetectionResultActivity result = check("职业形象照", Album.portrait(390, 567));
        assertEquals("检测通过，照片合格", text(result, R.id.detection_result_tv));
    }
}
