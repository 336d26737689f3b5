/*
 * Walks the portrait (职业形象照) flow end to end under Robolectric. It goes from the spec catalogue to
 * CameraFigureActivity, picks a grey-wall portrait from the album, chooses a backdrop in the
 * editor, and opens the preview. From the preview it stores an order through the serial number,
 * payment and bought-photo screens, then checks the preview's printing and retake routes.
 * Robolectric only records started activities, so each screen is fetched with next or built from
 * the recorded intent. One helper checks the chosen backdrop on both the editor and the bought
 * image.
 */
package com.cymezo.idPhotoVerify.ui.camera;

import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.Album;
import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.Paid;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.idPhotoVerify.GlobalConfig;
import com.cymezo.idPhotoVerify.model.http.FigureResult;
import com.cymezo.idPhotoVerify.ui.edit.FigurePictureEditActivity;
import com.cymezo.idPhotoVerify.ui.order.ExtractPicActivity;
import com.cymezo.idPhotoVerify.ui.order.NewStorageListActivity;
import com.cymezo.idPhotoVerify.ui.order.SerialNumberActivity;
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity;
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivityTest;
import com.cymezo.idPhotoVerify.ui.preview.HuaweiFigurePreviewActivity;
import com.cymezo.idPhotoVerify.ui.spec.TotalSpecActivity;
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.io.IOException;

import stub.backend.BackendStub;
import stub.backend.OrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class FigurePhotoTest extends BackendTest {
    @Before
    public void grantAndForget() {
        // Clearing the static group cache makes the catalogue load its groups from the backend in
        // each test, instead of reusing what an earlier test left.
        GlobalConfig.groupResults = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void portraitFromTheCatalogueToTheOrder() throws IOException {
        TotalSpecActivity catalogue = Robolectric.buildActivity(TotalSpecActivity.class).setup().get();
        RecyclerView groups = catalogue.findViewById(R.id.groupList);
        RecyclerView specs = catalogue.findViewById(R.id.speclist);
        // Four groups are expected. The fourth, at index 3, holds the portrait spec.
        waitUntil(() -> groups.getChildCount() == 4);
        groups.getChildAt(3).performClick();
        waitUntil(() -> texts(specs).contains("职业形象照"));
        // The first spec row of that group is the portrait one that was just awaited.
        specs.getChildAt(0).performClick();
        CameraFigureActivity camera = next(catalogue, CameraFigureActivity.class);
        // The spec reaches the camera screen as a parcelable FigureResult extra named spec.
        assertEquals("职业形象照", ((FigureResult) camera.getIntent().getParcelableExtra("spec")).getName());

        camera.findViewById(R.id.album).performClick();
        // startActivityForResult is recorded both in the for-result list and in the plain started
        // list. The plain entry is consumed here, so the next started activity read afterwards is
        // the editor.
        Intent album = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).getNextStartedActivity();
        // receiveResult hands the pick back as RESULT_OK with the portrait file's Uri, as a
        // gallery would.
        shadowOf(camera).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(Album.portrait(390, 567, Color.GRAY))));
        FigurePictureEditActivity editor = next(camera, FigurePictureEditActivity.class);
        ImageView image = editor.findViewById(R.id.image);
        RecyclerView backdrops = editor.findViewById(R.id.backdropList);
        // The spec gives three backdrops. The adapter count is known before its rows are laid out.
        assertEquals(3, backdrops.getAdapter().getItemCount());
        // The first row's thumbnail must be loaded before it is clicked.
        waitUntil(() -> backdrops.getChildCount() == 3
                && ((ImageView) backdrops.getChildAt(0).findViewById(R.id.item1)).getDrawable() != null);
        backdrops.getChildAt(0).findViewById(R.id.item1).performClick();
        assertChosenBackdropAtTheCorners(image);

        shadowOf(editor).clickMenuItem(R.id.next);
        HuaweiFigurePreviewActivity preview = next(editor, HuaweiFigurePreviewActivity.class);
        waitUntil(() -> ((ImageView) preview.findViewById(R.id.paperPreview)).getDrawable() != null);

        preview.findViewById(R.id.storage).performClick();
        // A one-element array lets the lambda store the intent it finds, because a lambda can only
        // capture effectively final locals.
        Intent[] order = new Intent[1];
        waitUntil(() -> (order[0] = shadowOf(preview).getNextStartedActivity()) != null);
        assertEquals(SerialNumberActivity.class.getName(), order[0].getComponent().getClassName());
        assertEquals("figure", order[0].getStringExtra("type"));
        // Portrait orders carry an F serial number and the type figure. Wedding orders use M and
        // marray.
        assertTrue(order[0].getSerializableExtra("serialNumber").toString().contains("serialNumber=F"));
        // Robolectric does not launch recorded activities, so SerialNumberActivity is built by
        // hand from the intent.
        SerialNumberActivity step = Robolectric.buildActivity(SerialNumberActivity.class, order[0]).setup().get();
        step.findViewById(R.id.pay).performClick();
        PaymentActivity payment = next(step, PaymentActivity.class);
        payment.findViewById(R.id.pay).performClick();
        OrderRoutes orders = OrderRoutes.of(backend);
        // The order is marked paid only after the one pay request arrives. WeChat then reports
        // code 0, success in the WeChat SDK, so the payment screen moves on to the bought photos.
        waitUntil(() -> orders.payRequests().size() == 1);
        Paid.mark(orders, orders.orders().get(0).get("orderId").getAsString());
        PaymentActivityTest.weChatReports(0);
        ExtractPicActivity photos = next(payment, ExtractPicActivity.class);
        RecyclerView bought = photos.findViewById(R.id.images);
        // The check waits for a second row whose image is loaded, and that row's image is the one
        // compared.
        waitUntil(() -> bought.getChildCount() > 1 && ((ImageView) bought.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
        assertChosenBackdropAtTheCorners(bought.getChildAt(1).findViewById(R.id.image));
        // The order is listed by the portrait's name.
        photos.onBackPressed();
        // Going back from the bought photos opens the order list.
        RecyclerView listed = next(photos, NewStorageListActivity.class).findViewById(R.id.orders);
        waitUntil(() -> listed.getChildCount() == 1);
        assertTrue(texts(listed).contains("职业形象照"));

        // The preview is still usable after the order flow, and its printing button must open
        // PrintingWebActivity.
        preview.findViewById(R.id.printing).performClick();
        waitUntil(() -> (order[0] = shadowOf(preview).getNextStartedActivity()) != null);
        assertEquals(PrintingWebActivity.class.getName(), order[0].getComponent().getClassName());

        shadowOf(preview).clickMenuItem(R.id.next);
        // Next on the preview opens a dialog. Its OK button must lead back to the camera screen
        // for a retake.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        Intent retake = shadowOf(preview).getNextStartedActivity();
        assertEquals(CameraFigureActivity.class.getName(), retake.getComponent().getClassName());
    }

    // The person stood before a grey wall; at the corners shows the chosen backdrop (the first one, 浅灰 #D9D9D9).
    private static void assertChosenBackdropAtTheCorners(ImageView image) {
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // x takes the first and last column and y the first and last row, giving the four corners.
        for (int x : new int[]{0, shown.getWidth() - 1}) {
            for (int y : new int[]{0, shown.getHeight() - 1}) {
                // A distance under 24 from 0xD9D9D9 allows a small colour drift at each corner.
                assertTrue(BackendStub.distance(shown.getPixel(x, y), 0xD9D9D9) < 24);
            }
        }
    }
}
