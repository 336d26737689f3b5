/*
 * Robolectric tests that drive the background-change screen from the home screen with a picked
 * album portrait. They check the recoloured pixels in its image view and where its buttons lead:
 * either to a payment intent whose extras match an order kept by the stub backend, or on to the
 * crop preview carrying the recoloured picture. Both tests start from recolour(), which returns
 * only once the pay region is visible, so every assertion begins after the first recolouring is on
 * screen.
 */
package com.cymezo.idPhotoVerify.ui.changebackground;

import static com.cymezo.ErcunIDPhoto.Screens.home;
import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.Album;
import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.idPhotoVerify.ui.crop.CropPreviewActivity;
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.OrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class ChangeBackgroundActivityTest extends BackendTest {
    /**
     * Returns null rather than throwing when the view has no drawable or a non-bitmap one, so it
     * can be polled inside waitUntil conditions before a picture has arrived.
     */
    private static Bitmap shown(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    // Home "换背景", then a photo from the album; the photo comes back on the first backdrop.
    private static ChangeBackgroundActivity recolour() throws Exception {
        Album.allow();
        MainActivity main = home().get();
        main.findViewById(R.id.main_replace_background).performClick();
        ChangeBackgroundActivity change = next(main, ChangeBackgroundActivity.class);
        change.findViewById(R.id.choose).performClick();
        Album.pick(change, Album.portrait(300, 400));
        // The pay region turning visible is the signal used here that the first recolouring has
        // been shown.
        waitUntil(() -> change.findViewById(R.id.payRegion).getVisibility() == View.VISIBLE);
        return change;
    }

    @Test
    public void homeChangeBackgroundRecoloursThePhotoAndGoesToPayment() throws Exception {
        ChangeBackgroundActivity change = recolour();
        ImageView image = change.findViewById(R.id.image);
        // Pixel (5, 5) lies in the corner of the 300 × 400 portrait, a background area, so it
        // carries the first backdrop's colour and not the person.
        assertEquals(0xff438edb, shown(image).getPixel(5, 5));

        ((RecyclerView) change.findViewById(R.id.backdrops)).getChildAt(1).findViewById(R.id.item).performClick();
        waitUntil(() -> shown(image).getPixel(5, 5) == Color.WHITE);
        // (150, 300) lies in the lower middle of the portrait, inside the person, so it must keep
        // its colour while the background turns white.
        assertNotEquals(Color.WHITE, shown(image).getPixel(150, 300));
        change.findViewById(R.id.storage).performClick();

        Intent pay = Album.started(change);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("replace", pay.getStringExtra("pay from"));
        // getIntExtra falls back to 0 here, so a missing extra fails against 1 instead of passing
        // by accident.
        assertEquals(1, pay.getIntExtra("backNumber", 0));
        assertEquals("白色背景", pay.getStringExtra("spec name"));
        assertEquals(-1, pay.getIntExtra("spec id", 0));
        // Ties the intent to the backend: the serial passed on must equal the one stored on the
        // order named by the "order id" extra.
        assertEquals(pay.getStringExtra("serialNumber"),
                OrderRoutes.of(backend).order(pay.getStringExtra("order id")).get("serialNumber").getAsString());
        // Without this check, an empty serial on both sides would still satisfy the equality
        // above.
        assertFalse(pay.getStringExtra("serialNumber").isEmpty());
    }

    @Test
    public void recolouredPhotoGoesOnToCropToSize() throws Exception {
        ChangeBackgroundActivity change = recolour();

        change.findViewById(R.id.crop).performClick();

        CropPreviewActivity preview = next(change, CropPreviewActivity.class);
        ImageView photo = preview.findViewById(R.id.image);
        waitUntil(() -> shown(photo) != null);
        assertEquals(0xff438edb, shown(photo).getPixel(5, 5));
        // The preview must not move on by itself, so nothing is queued as a started activity.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }
}
