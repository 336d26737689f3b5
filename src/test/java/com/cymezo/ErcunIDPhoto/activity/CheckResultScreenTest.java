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
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CheckResultScreenTest extends BackendTest {
    /** A photo of the spec's size on a white backdrop, one of the spec's colours. */
    private static File whitePortrait(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        Random random = new Random(3);
        for (int y = height / 5; y < height; y++) {
            for (int x = width / 4; x < width * 3 / 4; x++) {
                int shade = 90 + random.nextInt(40);
                image.setRGB(x, y, new Color(shade, shade * 3 / 4, shade / 2).getRGB());
            }
        }
        File file = File.createTempFile("white", ".jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** The check result screen as the spec screen opens it, after a check of this photo. */
    private static DetectionResultActivity check(File photo) {
        SpecInfoActivity spec = SpecSearchScreenTest.searchAndOpen(0, "一寸", "一寸");
        spec.findViewById(R.id.spec_info_button).performClick();
        Album.pick(spec, photo);
        return Screens.next(spec, DetectionResultActivity.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aFailedPhotoOffersTheShareTheDetailsAndARetake() throws Exception {
        DetectionResultActivity result = check(Album.portrait(295, 413));
        assertEquals("检测不通过，照片不合格", text(result, R.id.detection_result_tv));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.dialog_share_btn).performClick();
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isShowing());

        result.findViewById(R.id.detection_result_more).performClick();
        DetectionInfoActivity details = Screens.next(result, DetectionInfoActivity.class);
        assertEquals("通过", text(details, R.id.detection_info_px_result));
        assertEquals("不通过", text(details, R.id.detection_info_circle_result));

        assertEquals("去拍合格的证件照", text(result, R.id.detection_result_button));
        result.findViewById(R.id.detection_result_button).performClick();
        assertEquals(CameraActivity.class.getName(), Album.started(result).getComponent().getClassName());
    }

    @Test
    public void aPassedPhotoChecksAnotherAndShowsItsVerdict() throws Exception {
        DetectionResultActivity result = check(whitePortrait(295, 413));
        assertEquals("检测通过，照片合格", text(result, R.id.detection_result_tv));
        assertEquals("继续检测另一张照片", text(result, R.id.detection_result_button));

        result.findViewById(R.id.detection_result_button).performClick();
        Album.pick(result, whitePortrait(300, 400));
        Screens.waitUntil(() -> text(result, R.id.detection_result_tv).equals("检测不通过，照片不合格"));
        assertEquals("去拍合格的证件照", text(result, R.id.detection_result_button));
    }
}
