/*
 * Robolectric tests of the picture screen for a paid order. openPaidOrder creates and pays an
 * order of a spec in the stub backend, then reaches the screen through the order lists and stores
 * the order id in a field the tests check against. The tests cover saving the standard and HD
 * photos into the save path, emailing only to a valid address, the print entry carrying the serial
 * and file URL, and the six-character extraction code.
 */
package com.cymezo.idPhotoVerify.ui.order;

import static com.cymezo.ErcunIDPhoto.Screens.home;
import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.Paid;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.idPhotoVerify.GlobalConfig;
import com.cymezo.idPhotoVerify.model.http.PrintRequest;
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stub.backend.OrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class ExtractPicActivityTest extends BackendTest {
    /**
     * Set by openPaidOrder; file names, email checks and serial lookups are built from it.
     */
    private String orderId;

    // A paid order of the spec opened from home → 我的订单 → 保存电子照 → the order's 保存电子照.
    private ExtractPicActivity openPaidOrder(int specId) {
        OrderRoutes orders = OrderRoutes.of(backend);
        // Issues a serial for the spec, confirms it into an order and marks that order paid before
        // the app opens, so the list shows it as paid.
        orderId = orders.confirm(orders.issueSerial(specId), false, 0);
        Paid.mark(orders, orderId);
        MainActivity main = home().get();
        main.findViewById(R.id.main_order_list).performClick();
        OrderListSelectActivity select = next(main, OrderListSelectActivity.class);
        select.findViewById(R.id.storage).performClick();
        NewStorageListActivity list = next(select, NewStorageListActivity.class);
        RecyclerView orderList = list.findViewById(R.id.orders);
        // Exactly one order must be listed.
        waitUntil(() -> orderList.getChildCount() == 1);
        // The R.id.cancel button of the "已付款" item is the one that leads on to the picture screen.
        NewStorageListActivityTest.item(list, "已付款").findViewById(R.id.cancel).performClick();
        ExtractPicActivity photos = next(list, ExtractPicActivity.class);
        RecyclerView images = photos.findViewById(R.id.images);
        // Waits until the adapter exists and holds at least one image.
        waitUntil(() -> images.getAdapter() != null && images.getAdapter().getItemCount() > 0);
        return photos;
    }

    @Test
    public void savesTheStandardAndTheHdPhotoToTheAlbumFolder() throws Exception {
        // Grants storage write permission before the save button is pressed.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExtractPicActivity photos = openPaidOrder(1);

        photos.findViewById(R.id.save).performClick();
        Dialog gallery = ShadowDialog.getLatestDialog();
        gallery.findViewById(R.id.buttonSave).performClick();
        // The standard file is named <orderId>_1.jpg inside the configured save path.
        File standard = new File(GlobalConfig.getConfig().getSavePath(), orderId + "_1.jpg");
        waitUntil(standard::exists);

        // Switches to the HD photo before the second save, which writes the same name with the
        // "高清_" prefix.
        photos.findViewById(R.id.highPhoto).performClick();
        photos.findViewById(R.id.save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSave).performClick();
        File hd = new File(GlobalConfig.getConfig().getSavePath(), "高清_" + orderId + "_1.jpg");
        // The saves write in the background: wait until the HD file is written out past the standard one.
        waitUntil(() -> hd.length() > standard.length());

        assertTrue(GlobalConfig.getConfig().getSavePath().endsWith("二寸证件照制作"));
    }

    @Test
    public void emailGoesOutOnlyToAValidAddress() {
        ExtractPicActivity photos = openPaidOrder(1);
        OrderRoutes orders = OrderRoutes.of(backend);

        photos.findViewById(R.id.email).performClick();
        Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.emailAddress)).setText("me@example");
        email.findViewById(R.id.sendEmailButton).performClick();
        assertEquals("请输入合法的邮箱地址", ShadowToast.getTextOfLatestToast());

        ((EditText) email.findViewById(R.id.emailAddress)).setText("me@example.com");
        email.findViewById(R.id.sendEmailButton).performClick();

        waitUntil(() -> "发送成功~请到邮箱查看~~".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one email is recorded, carrying both the address and the order id.
        List<JsonObject> sent = orders.emails();
        assertEquals(1, sent.size());
        assertEquals("me@example.com", sent.get(0).get("address").getAsString());
        assertEquals(orderId, sent.get(0).get("orderId").getAsString());
    }

    @Test
    public void printEntryStartsPrintingTheOrdersPhoto() {
        ExtractPicActivity photos = openPaidOrder(6); // 身份证: no print sheet layout (placeParams null)
        // The serial is read from the backend order so it can be matched against the print
        // request.
        String serial = OrderRoutes.of(backend).order(orderId).get("serialNumber").getAsString();

        // The print entry is the options menu item R.id.next.
        shadowOf(photos).clickMenuItem(R.id.next);

        PrintingWebActivity print = next(photos, PrintingWebActivity.class);
        // The first print request must carry the order's serial, and the URL must contain the file
        // URL of that serial's stored key.
        PrintRequest request = print.getIntent().<PrintRequest>getParcelableArrayListExtra("print request").get(0);
        assertEquals(serial, request.getSerial_no());
        assertTrue(print.getIntent().getStringExtra("url").contains(backend.fileUrl(backend.serials().get(serial).get("key").getAsString())));
    }

    @Test
    public void extractionCodeShowsInTheDownloadDialog() {
        ExtractPicActivity photos = openPaidOrder(1);

        photos.findViewById(R.id.download).performClick();

        String code = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.code)).getText().toString();
        // The extraction code shown in the download dialog has six characters.
        assertEquals(6, code.length());
    }
}
