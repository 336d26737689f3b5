package com.cymezo.idPhotoVerify.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.braviro.Beauty;
import com.braviro.FairLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks Beauty.beauty on a flat 20 × 20 skin-coloured bitmap. A FairLevel with two nonzero values
 * must lighten every channel and keep a transparent pixel transparent. An all-zero level must
 * return the centre pixel unchanged. Both calls pass an empty byte array.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyTest {
    @Test
    public void whiteningLightensTheSkinAndKeepsTheCutOut() {
        Bitmap face = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(180, 130, 100));
        face.setPixel(0, 0, Color.TRANSPARENT);

        // Only the fourth and fifth FairLevel values are set, to 5 and 2. The rest stay 0.
        Bitmap beautified = new Beauty().beauty(new FairLevel(0, 0, 0, 5, 2, 0, 0), new byte[0], face);

        int skin = beautified.getPixel(10, 10);
        // Each channel must rise above the input's 180, 130 and 100. The pixel in hex is the
        // failure message.
        assertTrue(Integer.toHexString(skin), Color.red(skin) > 180 && Color.green(skin) > 130 && Color.blue(skin) > 100);
        assertEquals(0, Color.alpha(beautified.getPixel(0, 0)));
    }

    @Test
    public void levelZeroLeavesThePicture() {
        Bitmap face = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(180, 130, 100));

        assertEquals(face.getPixel(10, 10), new Beauty().beauty(new FairLevel(0, 0, 0, 0, 0, 0, 0), new byte[0], face).getPixel(10, 10));
    }
}
