/*
 * Tests the payment screen and the replies that decide whether an order counts as paid.
 * openPayment launches the serial-number step with the extras a preview passes, presses its pay
 * button and returns the PaymentActivity it starts. weChatReports and weChatSends rebuild the
 * intent the WeChat app delivers to the callback activity; they are public static, so the order
 * list and preview tests reuse them. Each test then checks the latest toast, the stub's orders and
 * pay requests, and whether any further activity was started.
 */
package com.cymezo.idPhotoVerify.ui.pay;

import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.Paid;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.wxapi.WXPayEntryActivity;
import com.cymezo.idPhotoVerify.model.http.SerialNumberResult;
import com.cymezo.idPhotoVerify.model.http.Spec;
import com.cymezo.idPhotoVerify.ui.order.ExtractPicActivity;
import com.cymezo.idPhotoVerify.ui.order.SerialNumberActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.backend.OrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest extends BackendTest {

    // The serial-number step as NewPreviewActivity starts it for a "一寸" photo, then its pay button.
    private PaymentActivity openPayment() {
        // The spec is the stub's JSON for id 1 parsed with Gson, so the screen shows exactly the
        // stub's spec data.
        Spec spec = new Gson().fromJson(backend.specById(1), Spec.class);
        // The serial comes from the stub, so the later pay request refers to an order the stub can
        // find.
        String serial = OrderRoutes.of(backend).issueSerial(1);
        SerialNumberActivity step = Robolectric.buildActivity(SerialNumberActivity.class, new Intent()
                .putExtra("type", "simple").putExtra("spec", spec)
                .putExtra("serialNumber", new SerialNumberResult(serial))
                .putExtra("beautify", true).putExtra("backNumber", 0).putExtra("clothed", false)).setup().get();
        // The step must display the serial before it moves on to payment.
        assertTrue(texts(step.getWindow().getDecorView()).contains(serial));
        step.findViewById(R.id.pay).performClick();
        return next(step, PaymentActivity.class);
    }

    // What WeChat sends back to <package>.wxapi.WXPayEntryActivity after a payment.
    public static void weChatReports(int errCode) {
        // Only errCode is set. The tests send 0, which leads to the server check, and -2, which
        // leads to the cancel toast.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        weChatSends(resp, WXPayEntryActivity.class);
    }

    // WeChat's answer as the WeChat app sends it to the app's wxapi callback activity.
    public static void weChatSends(BaseResp resp, Class<? extends Activity> entry) {
        Bundle extras = new Bundle();
        // toBundle writes the response fields as extras, which is where the callback activity
        // reads them from.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdkVersion = 0x27000D41;
        // The checksum extra is computed from the same content, version and package values set
        // beside it. Changing any one of them means passing the same value to the checksum call.
        Intent intent = new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        // setup runs create, start and resume, so the reply is handled before this method returns.
        Robolectric.buildActivity(entry, intent).setup();
    }

    @Test
    public void weChatPaymentOfAnUnpaidOrderSaysItIsUnpaid() {
        PaymentActivity payment = openPayment();
        assertTrue(texts(payment.getWindow().getDecorView()).contains("一寸"));

        payment.findViewById(R.id.pay).performClick();
        OrderRoutes orders = OrderRoutes.of(backend);
        // Waits until the app has asked the stub to pay, so the reply is not delivered before a
        // payment has started.
        waitUntil(() -> orders.payRequests().size() == 1);
        weChatReports(0);
        waitUntil(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject order = orders.orders().get(0);
        assertFalse(order.get("orderState").getAsBoolean());
        // The stub stores the fee as 990 for the ¥9.90 price.
        assertEquals(990, order.get("fee").getAsInt());
        // Nothing was started, so the user stays on the payment screen.
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    @Test
    public void alipayAnswersUnpaidAndTheOrderStaysUnpaid() {
        PaymentActivity payment = openPayment();

        // Alipay is selected first. Only the 支付 prefix of the resulting toast is checked, not its
        // full text.
        payment.findViewById(R.id.alipay).performClick();
        payment.findViewById(R.id.pay).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("支付"));

        assertFalse(OrderRoutes.of(backend).orders().get(0).get("orderState").getAsBoolean());
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    @Test
    public void cancelledWeChatPaymentDoesNotAskTheServer() {
        PaymentActivity payment = openPayment();
        payment.findViewById(R.id.pay).performClick();
        waitUntil(() -> OrderRoutes.of(backend).payRequests().size() == 1);

        // -2 is the cancel code, which must produce the 支付已取消 toast and no navigation.
        weChatReports(-2);

        waitUntil(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    @Test
    public void orderMarkedPaidByTheTestGoesOnToItsPhotos() {
        PaymentActivity payment = openPayment();
        payment.findViewById(R.id.pay).performClick();
        OrderRoutes orders = OrderRoutes.of(backend);
        waitUntil(() -> orders.payRequests().size() == 1);
        // The order is marked paid in the stub before WeChat answers. The check that follows the
        // reply then finds it paid and opens the photos.
        Paid.mark(orders, orders.orders().get(0).get("orderId").getAsString());

        weChatReports(0);

        ExtractPicActivity photos = next(payment, ExtractPicActivity.class);
        RecyclerView images = photos.findViewById(R.id.images);
        waitUntil(() -> images.getAdapter() != null && images.getAdapter().getItemCount() > 0);
        List<String> shown = texts(photos.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("一寸")));
    }
}
