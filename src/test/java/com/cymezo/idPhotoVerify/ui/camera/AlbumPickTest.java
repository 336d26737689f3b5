/*
 * Tests the album path of the photo flow with Robolectric. A portrait picked from the gallery
 * becomes a 295 × 413 cut-out in PhotoComposer, and a picture with only the wall raises a retake
 * dialog. BitmapUtil turns a picture upright from its EXIF orientation. The first two tests go
 * through the Photos helpers, which open the spec detail screen from home and answer the album's
 * pick intent with a file.
 */
package com.cymezo.idPhotoVerify.ui.camera;

import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.idPhotoVerify.ui.spec.SpecInfoActivity;
import com.cymezo.idPhotoVerify.util.BitmapUtil;
import com.cymezo.idPhotoVerify.util.PhotoComposer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlbumPickTest extends BackendTest {
    @Test
    public void albumPictureIsMadeIntoThePhotoOfTheSpecAndOpensTheEditor() throws Exception {
        Photos.openEditor();

        // Cut out at the spec's size: the wall is gone, the person stays.
        Bitmap made = PhotoComposer.INSTANCE.getCurrent();
        assertEquals(295, made.getWidth());
        assertEquals(413, made.getHeight());
        // Shifting right by 24 leaves the alpha byte. Alpha 0 at the corner (2, 2) means the blue
        // wall was made transparent, and 0xff at (147, 170) means the face stays opaque.
        assertEquals(0, made.getPixel(2, 2) >>> 24);
        assertEquals(0xff, made.getPixel(147, 170) >>> 24);
    }

    @Test
    public void pictureWithoutAPersonShowsTheRetakeDialog() throws Exception {
        SpecInfoActivity info = Photos.openSpecInfo();

        Photos.pickFromAlbum(info, Photos.picture("wall", 600, 800, false));

        // The dialog is read only once the latest one is showing and holds 请重新拍照, because the
        // picture is checked before any dialog appears.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请重新拍照"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's texts are also the failure message, so a mismatch shows what the dialog
        // said.
        assertTrue(texts(dialog.getWindow().getDecorView()).toString(),
                texts(dialog.getWindow().getDecorView()).toString().contains("未检测到人像"));
    }

    @Test
    public void pictureIsTurnedUprightByItsExifOrientation() throws Exception {
        File file = Photos.picture("sideways", 800, 600, true);
        ExifInterface exif = new ExifInterface(file.getPath());
        // ROTATE_90 marks the 800 × 600 file as stored a quarter turn off. The pixels themselves
        // are left as drawn.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap upright = BitmapUtil.INSTANCE.rotateByExif(file.getPath(),
                BitmapUtil.INSTANCE.decodeSampledFile(file.getPath(), 2500, 2500));

        // A 90° turn swaps the sides, so 800 × 600 must come back as 600 × 800. These asserts also
        // expect decodeSampledFile with a 2500 limit to keep the 800 × 600 size.
        assertEquals(600, upright.getWidth());
        assertEquals(800, upright.getHeight());
    }
}
