package com.cymezo.idPhotoVerify.ui.crop;

import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.Album;
import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity;
import com.cymezo.idPhotoVerify.util.BitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class CropPreviewActivityTest extends BackendTest {
    @Test
    public void homeCropMakesTheOrderOfTheChosenSizeAndGoesToPayment() throws Exception {
        Album.allow();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_crop).performClick();
        CropPreviewActivity preview = next(main, CropPreviewActivity.class);
        Album.pick(preview, Album.busy(600, 800));
        RecyclerView specs = preview.findViewById(R.id.specList);
        ImageView photo = preview.findViewById(R.id.image);
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable && specs.getChildCount() == 6);

        specs.getChildAt(0).performClick();
        ImageCropActivity crop = next(preview, ImageCropActivity.class);
        crop.findViewById(R.id.storage).performClick();
        ImageCropFinishActivity finish = next(crop, ImageCropFinishActivity.class);
        finish.findViewById(R.id.storage).performClick();

        Intent pay = Album.started(finish);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("Crop", pay.getStringExtra("pay from"));
        assertEquals(-2, pay.getIntExtra("spec id", 0));
        assertEquals(990, pay.getIntExtra("SMUDGE_RESULT", 0));
        assertFalse(pay.getStringExtra("order id").isEmpty());
        Bitmap sized = CropBitmapHolder.INSTANCE.getCroppedBitmap();
        assertEquals(295, sized.getWidth());
        assertEquals(413, sized.getHeight());
    }

    @Test
    public void compressionFindsAJpegQualityInsideTheRangeOrFails() {
        Bitmap photo = Bitmap.createBitmap(413, 579, Bitmap.Config.ARGB_8888);
        Random random = new Random(3);
        for (int y = 0; y < photo.getHeight(); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                photo.setPixel(x, y, Color.rgb(random.nextInt(256), 120, random.nextInt(256)));
            }
        }

        int quality = BitmapUtil.INSTANCE.compressToSize(photo, 60, 20);

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        assertTrue(jpeg.size() + " bytes", jpeg.size() >= 20 * 1024 && jpeg.size() < 60 * 1024);
        Bitmap plain = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        try {
            BitmapUtil.INSTANCE.compressToSize(plain, 60, 20);
            throw new AssertionError("a plain square can't reach 20 kB");
        } catch (RuntimeException e) {
            assertEquals("无法保存满足条件的图片", e.getMessage());
        }
    }
}
