/*
 * Drives the order list screen under Robolectric against the stubbed backend that BackendTest
 * provides as `backend`. Most tests call openOrders, which seeds two orders through OrderRoutes,
 * marks one paid, walks from the home screen to the list and waits until both rows are laid out.
 * item then picks a row by its state label, so the tests do not depend on row order. Tests click
 * row buttons and then check the next screen, the latest toast, or the orders and pay requests the
 * stub has recorded. Two tests bind an adapter to one view holder twice, which is how they check
 * that a recycled row keeps per-item state.
 */
package com.cymezo.idPhotoVerify.ui.order;

import static com.cymezo.ErcunIDPhoto.Screens.home;
import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.Paid;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.idPhotoVerify.model.http.Order;
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter;
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity;
import com.cymezo.idPhotoVerify.model.http.BackgroundResult;
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivityTest;
import com.cymezo.idPhotoVerify.util.PhotoComposer;
import com.cymezo.idPhotoVerify.view.colorlist.ColorFigureListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.backend.BackendStub;
import stub.backend.OrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class NewStorageListActivityTest extends BackendTest {
    /**
     * Order ids returned by confirm. Only openOrders sets them, so they are meaningful only after
     * it has run in the same test.
     */
    private String unpaid;
    private String paid;

    // An unpaid "一寸" order on 红 and a paid "二寸" one, then home → 我的订单 → 保存电子照 (the order list).
    private NewStorageListActivity openOrders() {
        OrderRoutes orders = OrderRoutes.of(backend);
        // Each confirm consumes a fresh serial from issueSerial. The returned id is what the list
        // later shows after "证件照订单号：" and what the stub's order records carry.
        unpaid = orders.confirm(orders.issueSerial(1), false, 2);
        paid = orders.confirm(orders.issueSerial(2), true, 0);
        // The paid order is marked in the stub before any screen opens, so the list's first fetch
        // already sees both states.
        Paid.mark(orders, paid);
        MainActivity main = home().get();
        main.findViewById(R.id.main_order_list).performClick();
        OrderListSelectActivity select = next(main, OrderListSelectActivity.class);
        select.findViewById(R.id.storage).performClick();
        NewStorageListActivity list = next(select, NewStorageListActivity.class);
        RecyclerView orderList = list.findViewById(R.id.orders);
        // Rows are bound asynchronously. Waiting for two children means item() can scan both rows;
        // without the wait it could throw for a row not yet attached.
        waitUntil(() -> orderList.getChildCount() == 2);
        return list;
    }

    /**
     * Scans only the RecyclerView's attached children and matches the state text exactly. A
     * missing row fails the test with an AssertionError that names the state.
     */
    static View item(NewStorageListActivity list, String state) {
        RecyclerView orders = list.findViewById(R.id.orders);
        for (int i = 0; i < orders.getChildCount(); i++) {
            View item = orders.getChildAt(i);
            if (((TextView) item.findViewById(R.id.state)).getText().toString().equals(state)) {
                return item;
            }
        }
        throw new AssertionError("no " + state + " order");
    }

    @Test
    public void myOrdersListsPaidAndUnpaidOrders() {
        NewStorageListActivity list = openOrders();

        // texts gathers strings from the whole window. containsAll ignores order, and the full
        // list is printed if the check fails.
        List<String> shown = texts(list.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("一寸", "待付款", "取消订单", "继续支付",
                "二寸", "已付款", "保存电子照", "证件照订单号：" + unpaid, "证件照订单号：" + paid)));
    }

    @Test
    public void unpaidOrderShowsItsOwnPhotoAtAQuarterOfItsSize() {
        NewStorageListActivity list = openOrders();
        ImageView picture = item(list, "待付款").findViewById(R.id.drawView);

        // 295 / 4 is integer division, giving 73. The wait ends only once the row holds a bitmap
        // of that width, not a placeholder or the full-size photo.
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 295 / 4);
        // The top-left pixel must lie within distance 24 of pure red, the backdrop of the unpaid
        // order.
        assertTrue(BackendStub.distance(((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0), 0xff0000) < 24);
    }

    @Test
    public void cancellingAnUnpaidOrderDeletesItOnTheServer() {
        NewStorageListActivity list = openOrders();
        RecyclerView orders = list.findViewById(R.id.orders);

        item(list, "待付款").findViewById(R.id.cancel).performClick();

        // The list shrinks to one row once the cancel round-trip completes. The assertion then
        // checks the stub itself, where only the paid id is left.
        waitUntil(() -> orders.getChildCount() == 1);
        assertEquals(List.of(paid), OrderRoutes.of(backend).orders().stream()
                .map(o -> o.get("orderId").getAsString()).toList());
    }

    @Test
    public void aRecycledOrderRowKeepsTheEarlierOrdersChoice() {
        NewStorageListActivity list = openOrders();
        RecyclerView orderList = list.findViewById(R.id.orders);
        // The copy is a new list holding the same Order objects as the screen's adapter, so
        // setChosen also changes the objects the live list shows.
        List<Order> orders = new ArrayList<>(((NewStorageOrderAdapter) orderList.getAdapter()).getList());
        orders.get(0).setChosen(true);
        // A separate StorageOrderAdapter is built over those orders, and a single holder is made
        // from it with view type 0.
        StorageOrderAdapter adapter = new StorageOrderAdapter(orders, list, null);
        BaseAdapter.Holder row = adapter.onCreateViewHolder(orderList, 0);

        // Binding one holder to position 0 and then to position 1 stands in for RecyclerView
        // recycling a row. The second bind must neither copy order 0's chosen flag to order 1 nor
        // clear it on order 0.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);

        assertTrue(orders.get(0).getChosen());
        assertFalse(orders.get(1).getChosen());
    }

    @Test
    public void unpaidOrderContinuesToPaymentAndStaysUnpaid() {
        NewStorageListActivity list = openOrders();

        item(list, "待付款").findViewById(R.id.commit).performClick();
        PaymentActivity payment = next(list, PaymentActivity.class);
        // The payment screen must show the ¥9.90 price before pay is pressed.
        assertTrue(texts(payment.getWindow().getDecorView()).contains("¥9.90"));
        payment.findViewById(R.id.pay).performClick();
        // The stub must have recorded exactly one pay request, and it must be for the unpaid
        // order's id.
        waitUntil(() -> OrderRoutes.of(backend).payRequests().equals(List.of(unpaid)));
        // WeChat reports code 0, but the stub still has the order unpaid. The app therefore toasts
        // 订单未支付, and both orders remain on the server.
        PaymentActivityTest.weChatReports(0);

        waitUntil(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, OrderRoutes.of(backend).orders().size());
    }

    @Test
    public void paidOrderOpensItsPhotos() {
        NewStorageListActivity list = openOrders();

        // On the paid row the same cancel view leads to the photo screen instead of deleting
        // anything.
        item(list, "已付款").findViewById(R.id.cancel).performClick();

        ExtractPicActivity photos = next(list, ExtractPicActivity.class);
        RecyclerView images = photos.findViewById(R.id.images);
        // Photos load asynchronously; the wait ends once the adapter exists and holds at least one
        // item.
        waitUntil(() -> images.getAdapter() != null && images.getAdapter().getItemCount() > 0);
        assertTrue(texts(photos.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("二寸")));
    }

    @Test
    public void tappingAnOrderShowsItsDetailAndLeadsToItsPhotos() {
        NewStorageListActivity list = openOrders();

        // Tapping the order id text opens the detail screen rather than acting on the order.
        item(list, "已付款").findViewById(R.id.orderIdText).performClick();

        OrderNewDetailActivity detail = next(list, OrderNewDetailActivity.class);
        assertTrue(texts(detail.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(paid)));
        detail.findViewById(R.id.actionText).performClick();
        ExtractPicActivity photos = next(detail, ExtractPicActivity.class);
        // The detail screen passes the order on under the "order id" extra.
        assertEquals(paid, photos.getIntent().getStringExtra("order id"));
    }

    @Test
    public void aRecycledBackdropRowKeepsThePictureOfItsNewItem() throws Exception {
        // Uploads a blank 100×100 PNG to the stub, so both backdrops share a real downloadable
        // URL.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = backend.fileUrl(backend.putFile(png.toByteArray()));
        // "cached" is preloaded into the PhotoComposer singleton's map, so the second item is
        // found there at once. "late" must still be downloaded.
        Bitmap cached = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Map<String, Bitmap> pictures = PhotoComposer.INSTANCE.getBitmapsByName();
        pictures.put("cached", cached);
        Context context = RuntimeEnvironment.getApplication();
        ColorFigureListAdapter adapter = new ColorFigureListAdapter(context, new ArrayList<>(List.of(
                new BackgroundResult("late", url), new BackgroundResult("cached", url))), R.layout.color_item_medium_figure, null);
        BaseAdapter.Holder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);

        // The row is bound to the first backdrop, then recycled for the second before the first's download ends.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // The first item's download is done once its bitmap appears in the shared map under
        // "late".
        waitUntil(() -> pictures.containsKey("late"));
        // The sleep lets background work post its result. Idling the main looper then runs every
        // posted callback, so a stale callback for "late" would have overwritten the image before
        // the assertion.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        ImageView picture = row.itemView.findViewById(R.id.item1);
        // assertSame checks identity: the recycled row must show the exact cached bitmap and not
        // the late download.
        assertSame(cached, ((BitmapDrawable) picture.getDrawable()).getBitmap());
        // The map belongs to a singleton that later tests also use, so both entries are removed.
        pictures.remove("late");
        pictures.remove("cached");
    }
}
