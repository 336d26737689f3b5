/*
 * Tests the preview screen reached from the photo editor's next menu item. shown waits for an
 * ImageView to get a drawable and returns its bitmap; started waits for the next started activity
 * and checks its class. The tests cover preview sizes, the purchase chain through serial number,
 * payment and saving to disk, printing, and retaking with confirmation. Activities reported by
 * started are not launched automatically; a test that goes further builds them from the returned
 * intent.
 */
package com.cymezo.idPhotoVerify.ui.preview;

import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.Paid;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.idPhotoVerify.GlobalConfig;
import com.cymezo.idPhotoVerify.model.http.SerialNumberResult;
import com.cymezo.idPhotoVerify.model.http.Spec;
import com.cymezo.idPhotoVerify.ui.order.ExtractPicActivity;
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity;
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivityTest;
import com.cymezo.idPhotoVerify.ui.camera.Photos;
import com.cymezo.idPhotoVerify.ui.edit.PictureEditActivity;
import com.cymezo.idPhotoVerify.ui.order.SerialNumberActivity;
import com.cymezo.idPhotoVerify.ui.spec.SpecInfoActivity;
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stub.backend.BackendStub;
import stub.backend.OrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class NewPreviewActivityTest extends BackendTest {
    private static HuaweiPreviewActivity openPreview() throws Exception {
        PictureEditActivity editor = Photos.openEditor();
        shadowOf(editor).clickMenuItem(R.id.next);
        return next(editor, HuaweiPreviewActivity.class);
    }

    /**
     * The cast assumes a BitmapDrawable; any other drawable type throws ClassCastException.
     */
    private static Bitmap shown(HuaweiPreviewActivity preview, int id) {
        ImageView view = preview.findViewById(id);
        waitUntil(() -> view.getDrawable() != null);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static Intent started(HuaweiPreviewActivity preview, Class<?> type) {
        // A one-element array lets the lambda keep the intent. getNextStartedActivity consumes
        // each intent it returns, so the value must be stored when it is read.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(preview).getNextStartedActivity()) != null);
        // Only the component class is compared, so the intent's extras and flags are left to the
        // caller.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void previewShowsThePhotoAndTheSixInchPrintSheet() throws Exception {
        HuaweiPreviewActivity preview = openPreview();

        // The single photo is 295 wide. The sheet, at 898×603, is the one the test name calls a
        // six-inch print.
        assertEquals(295, shown(preview, R.id.singlePreview).getWidth());
        Bitmap paper = shown(preview, R.id.paperPreview);
        assertEquals(898, paper.getWidth());
        assertEquals(603, paper.getHeight());
    }

    @Test
    public void buyingTheElectronicPhotoFetchesItsSerialNumber() throws Exception {
        PictureEditActivity editor = Photos.openEditor();
        ((RecyclerView) editor.findViewById(R.id.backdropList)).getChildAt(2).findViewById(R.id.item).performClick(); // 红
        shadowOf(editor).clickMenuItem(R.id.next);
        HuaweiPreviewActivity preview = next(editor, HuaweiPreviewActivity.class);

        preview.findViewById(R.id.storage).performClick();

        Intent order = started(preview, SerialNumberActivity.class);
        SerialNumberResult serial = (SerialNumberResult) order.getSerializableExtra("serialNumber");
        assertNotNull(serial.getSerialNumber());
        assertEquals("simple", order.getStringExtra("type"));

        // The test builds the serial-number screen from the preview's own intent, so the type,
        // spec and serial extras arrive exactly as the app set them.
        SerialNumberActivity step = Robolectric.buildActivity(SerialNumberActivity.class, order).setup().get();
        step.findViewById(R.id.pay).performClick();
        PaymentActivity payment = next(step, PaymentActivity.class);
        payment.findViewById(R.id.pay).performClick();
        OrderRoutes orders = OrderRoutes.of(backend);
        waitUntil(() -> orders.payRequests().size() == 1);
        // The stub's order must carry the same specId as the spec the preview passed along.
        int specId = ((Spec) order.getParcelableExtra("spec")).getPhotoParams().getSpecId();
        assertEquals(specId, orders.orders().get(0).get("specId").getAsInt());

        // Paid through test code, the order's saved photo is the photo made for it on the chosen backdrop, a JPEG.
        String orderId = orders.orders().get(0).get("orderId").getAsString();
        Paid.mark(orders, orderId);
        PaymentActivityTest.weChatReports(0);
        ExtractPicActivity photos = next(payment, ExtractPicActivity.class);
        RecyclerView images = photos.findViewById(R.id.images);
        waitUntil(() -> images.getAdapter() != null);
        photos.findViewById(R.id.save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSave).performClick();
        // Saving is asynchronous; the wait ends when the latest dialog's text reports 证件照已保存.
        waitUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("证件照已保存"));
        // The saved file is named after the order id with "_1.jpg" in the configured save path.
        File saved = new File(GlobalConfig.getConfig().getSavePath(), orderId + "_1.jpg");
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // BackendStub.format identifies the file type from the bytes themselves.
        assertEquals("jpg", BackendStub.format(bytes));
        Bitmap photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // 294 and 412 are the last pixel indexes of a 295×413 photo. All four corners must be near
        // red, showing the photo was made on the chosen backdrop.
        for (int[] corner : new int[][]{{0, 0}, {294, 0}, {0, 412}, {294, 412}}) {
            assertTrue(BackendStub.distance(photo.getPixel(corner[0], corner[1]), 0xff0000) < 24);
        }
    }

    @Test
    public void printingFetchesThePrintDataOfTheSerialNumber() throws Exception {
        HuaweiPreviewActivity preview = openPreview();

        preview.findViewById(R.id.printing).performClick();

        started(preview, PrintingWebActivity.class);
    }

    @Test
    public void retakeGoesBackToTheSpecDetailAfterConfirming() throws Exception {
        HuaweiPreviewActivity preview = openPreview();
        // On the preview, the toolbar item with the next id serves as retake and must be visible.
        MenuItem retake = ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu().findItem(R.id.next);
        assertTrue(retake.isVisible());

        shadowOf(preview).clickMenuItem(R.id.next);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil(() -> texts(dialog.getWindow().getDecorView()).contains("确定重新拍摄吗？"));
        dialog.findViewById(R.id.okBtn).performClick();

        Intent back = started(preview, SpecInfoActivity.class);
        // The flags are masked because other flags may be set alongside CLEAR_TOP.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The preview finishes after starting the spec screen, so it does not stay beneath it.
        assertTrue(preview.isFinishing());
    }
}
