/*
 * Robolectric tests of the crop-to-size flow and of BitmapUtil.compressToSize. The first test
 * walks home → crop preview → crop → finish screen. It checks the payment intent extras and the
 * bitmap left in CropBitmapHolder, then pays through test code and checks that the order's picture
 * screen shows the same pixels as the upload the stub backend stored. The second test feeds
 * compressToSize a noisy bitmap and a flat one, checking both a quality that lands in range and
 * the failure message.
 */
package com.cymezo.idPhotoVerify.ui.crop;

import static com.cymezo.ErcunIDPhoto.Screens.home;
import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.Album;
import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.Paid;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.idPhotoVerify.ui.order.ExtractPicActivity;
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity;
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivityTest;
import com.cymezo.idPhotoVerify.util.BitmapUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import stub.backend.OrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class CropPreviewActivityTest extends BackendTest {
    @Test
    public void homeCropMakesTheOrderOfTheChosenSizeAndGoesToPayment() throws Exception {
        Album.allow();
        MainActivity main = home().get();
        main.findViewById(R.id.main_crop).performClick();
        CropPreviewActivity preview = next(main, CropPreviewActivity.class);
        Album.pick(preview, Album.busy(600, 800));
        RecyclerView specs = preview.findViewById(R.id.specList);
        ImageView photo = preview.findViewById(R.id.image);
        // Waits for both the photo drawable and all six spec rows, since clicking a row before the
        // adapter has filled would find no child.
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable && specs.getChildCount() == 6);

        // Row 0 is the first spec; the 295 × 413 size checked below follows from this choice.
        specs.getChildAt(0).performClick();
        ImageCropActivity crop = next(preview, ImageCropActivity.class);
        crop.findViewById(R.id.storage).performClick();
        ImageCropFinishActivity finish = next(crop, ImageCropFinishActivity.class);
        finish.findViewById(R.id.storage).performClick();

        Intent pay = Album.started(finish);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("Crop", pay.getStringExtra("pay from"));
        assertEquals(-2, pay.getIntExtra("spec id", 0));
        // The fallback of getIntExtra is 0, so 990 must really be present on the intent.
        assertEquals(990, pay.getIntExtra("SMUDGE_RESULT", 0));
        assertFalse(pay.getStringExtra("order id").isEmpty());
        // CropBitmapHolder is a shared singleton, so reading it here shows what the crop step left
        // behind for the payment flow.
        Bitmap sized = CropBitmapHolder.INSTANCE.getCroppedBitmap();
        assertEquals(295, sized.getWidth());
        assertEquals(413, sized.getHeight());

        // Paid through test code, the crop order shows the cropped picture.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        payment.findViewById(R.id.pay).performClick();
        OrderRoutes orders = OrderRoutes.of(backend);
        // Waiting for exactly one pay request ensures the order exists on the backend before it is
        // marked paid.
        waitUntil(() -> orders.payRequests().size() == 1);
        JsonObject order = orders.order(pay.getStringExtra("order id"));
        Paid.mark(orders, order.get("orderId").getAsString());
        // With the order already marked paid, a reported code of 0 lets the payment screen go on
        // to the picture screen.
        PaymentActivityTest.weChatReports(0);
        RecyclerView images = next(payment, ExtractPicActivity.class).findViewById(R.id.images);
        // A one-element array lets the lambda hand back the image view it finds, since a lambda
        // can only capture effectively final locals.
        ImageView[] shown = new ImageView[1];
        // The view holder at adapter position 1 is null until laid out, so it is checked before
        // its image is read.
        waitUntil(() -> images.findViewHolderForAdapterPosition(1) != null && (shown[0] = images
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        // Follows serial → stored record → key → file bytes, then decodes them so sameAs can
        // compare pixels with what is displayed.
        byte[] upload = backend.file(backend.serials().get(order.get("serialNumber").getAsString()).get("key").getAsString());
        assertTrue(((BitmapDrawable) shown[0].getDrawable()).getBitmap().sameAs(BitmapFactory.decodeByteArray(upload, 0, upload.length)));
    }

    @Test
    public void compressionFindsAJpegQualityInsideTheRangeOrFails() {
        // Random red and blue with green fixed at 120, seeded with 3, give a picture that
        // compresses poorly and reproducibly, so some JPEG quality lands between the two limits.
        Bitmap photo = Bitmap.createBitmap(413, 579, Bitmap.Config.ARGB_8888);
        Random random = new Random(3);
        for (int y = 0; y < photo.getHeight(); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                photo.setPixel(x, y, Color.rgb(random.nextInt(256), 120, random.nextInt(256)));
            }
        }

        // As the 1024 multiples below show, the limits are in kilobytes: a maximum of 60 and a
        // minimum of 20.
        int quality = BitmapUtil.INSTANCE.compressToSize(photo, 60, 20);

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Recompresses at the returned quality so the size is measured independently of the
        // utility under test.
        photo.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        // The byte count goes in the message so a failure shows it; the accepted range is 20 480
        // up to but not including 61 440 bytes.
        assertTrue(jpeg.size() + " bytes", jpeg.size() >= 20 * 1024 && jpeg.size() < 60 * 1024);
        // Without a maximum the full quality stands, measured against the minimum.
        assertEquals(100, BitmapUtil.INSTANCE.compressToSize(photo, null, 20));
        // A blank 100 × 100 square compresses far below 20 kB at any quality, so the call must
        // throw.
        Bitmap plain = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        try {
            BitmapUtil.INSTANCE.compressToSize(plain, 60, 20);
            // AssertionError is an Error, not a RuntimeException, so it escapes the catch below
            // and fails the test if nothing was thrown.
            throw new AssertionError("a plain square can't reach 20 kB");
        } catch (RuntimeException e) {
            assertEquals("无法保存满足条件的图片", e.getMessage());
        }
    }
}
