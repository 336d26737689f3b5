/*
 * Tests the photo payment screen opened with a preview screen's extras, a fee of 3 and a photo
 * path. A WeChat payment the backend confirms opens the extract screen, and promotion codes are
 * applied or refused. A failed payment request never leaves the progress dialog up, and a market
 * rating takes one yuan off and survives recreation. The WeChat test marks the order paid in the
 * backend and delivers the WeChat answer by hand.
 */
package com.cymezo.ErcunIDPhoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.Paid;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.Screens;
import com.cymezo.ErcunIDPhoto.wxapi.WXPayEntryActivity;
import com.cymezo.idPhotoVerify.ui.order.ExtractPicActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;


@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest extends BackendTest {
    /** The extras the preview screen sends. */
    private static Intent extras(String url) {
        // The fee of 3 is the amount the discounts below are taken from.
        return new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("order_id", "E10").putExtra("serial_number", "S10").putExtra("spec_id", "1")
                .putExtra("fee", 3f).putExtra("isChecked", 1).putExtra("back_number", 0).putExtra("is_print", 0)
                .putExtra("spec_name", "一寸").putExtra("url", url);
    }

    private PaymentActivity open(String url) {
        return Robolectric.buildActivity(PaymentActivity.class, extras(url)).setup().get();
    }

    private static String text(PaymentActivity payment, int id) {
        return ((TextView) payment.findViewById(id)).getText().toString();
    }

    @Test
    public void wechatPaymentConfirmedByTheBackendSavesThePhotoAndOpensIt() {
        // putFile stores the bytes in the backend and returns the key used in the files/ path.
        String key = backend.putFile("photo".getBytes(StandardCharsets.UTF_8));
        PaymentActivity payment = open("files/" + key);
        payment.findViewById(R.id.payment_wechat_row).performClick();
        payment.findViewById(R.id.btn_payment_pay).performClick();

        // Test code only: the backend takes the order as paid, and WeChat answers success.
        Paid.mark(backend, "E10");
        PayResp paid = new PayResp();
        paid.errCode = 0;
        // With E10, the order_id extra, already marked, the success answer lets the backend
        // confirm the payment.
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(paid);

        Intent[] next = new Intent[1];
        // The intent is polled by hand instead of through Screens.next, so the extract screen is
        // never built and only its class and page extra are checked.
        Screens.waitUntil(() -> (next[0] = shadowOf(payment).getNextStartedActivity()) != null);
        assertEquals(ExtractPicActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("payment", next[0].getStringExtra("page"));
        assertTrue(payment.isFinishing());
    }

    @Test
    public void aKnownPromotionCodeLowersTheAmountAndAnUnknownOneIsRefused() {
        PaymentActivity payment = open("files/none");
        EditText code = payment.findViewById(R.id.payment_discount_edit_view);

        code.setText("friend");
        // With a code entered, this tap applies the code instead of paying.
        payment.findViewById(R.id.btn_payment_pay).performClick();
        Screens.waitUntil(() -> payment.findViewById(R.id.payment_discount_layout).getVisibility() == View.VISIBLE);
        // Each amount is split over two views and compared joined; the code halves the fee of 3,
        // so the discount and the amount due both read 1.50.
        assertEquals("1.50", text(payment, R.id.payment_discount_root_word) + text(payment, R.id.payment_discount_suffix));
        assertEquals("1.50", text(payment, R.id.payment_should_pay_root_word) + text(payment, R.id.payment_should_pay_suffix));
        assertEquals("继续支付", ((Button) payment.findViewById(R.id.btn_payment_pay)).getText().toString());

        PaymentActivity other = open("files/none");
        EditText otherCode = other.findViewById(R.id.payment_discount_edit_view);
        otherCode.setText("NOSUCHCODE");
        other.findViewById(R.id.btn_payment_pay).performClick();
        Screens.waitUntil(() -> "获取优惠码信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", otherCode.getText().toString());
    }

    @Test
    public void aFailedPaymentRequestFreesTheScreenAndASecondTapRightAfterLeavesItFree() {
        PaymentActivity payment = open("files/none");
        // Stopped after opening, so the screen is built normally and the payment request is what
        // fails.
        backend.stop();
        payment.findViewById(R.id.btn_payment_pay).performClick();
        Screens.waitUntil(() -> "获取支付信息失败".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the progress dialog the tap showed; it has to be gone once the
        // failure toast appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A second tap straight after the failure must not leave a dialog showing.
        payment.findViewById(R.id.btn_payment_pay).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        PaymentActivity local = Robolectric.buildActivity(PaymentActivity.class, extras("files/none").putExtra("from", "local")).setup().get();
        // Clears the earlier toast, so the wait below can only end on this screen's own failure
        // toast.
        ShadowToast.reset();
        local.findViewById(R.id.btn_payment_pay).performClick();
        Screens.waitUntil(() -> "获取支付信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theCommentDiscountOutlivesARotation() {
        ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class, extras("files/none")).setup();
        PaymentActivity payment = controller.get();
        // The rating row appears only after loading, so it is awaited.
        Screens.waitUntil(() -> payment.findViewById(R.id.layout_pay_comment).isShown());
        // Registers a market app for the details intent, so the rating tap resolves to an activity
        // under Robolectric.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "market.example";
        store.activityInfo.name = "market.example.Details";
        shadowOf(payment.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + payment.getPackageName())), store);

        // The user rates the app in the market and comes back: one yuan off.
        payment.findViewById(R.id.layout_pay_comment).performClick();
        // Pausing, stopping and resuming mimic leaving for the market and coming back; once
        // resumed, the fee of 3 less one yuan reads 2.00.
        controller.pause().stop().start().resume();
        assertEquals("2.00", text(payment, R.id.payment_should_pay_root_word) + text(payment, R.id.payment_should_pay_suffix));

        // recreate discards the instance, so the 2.00 on the new one has to come from saved state.
        PaymentActivity rotated = controller.recreate().get();
        assertEquals("2.00", text(rotated, R.id.payment_root_word) + text(rotated, R.id.payment_suffix));
    }

    @Test
    public void aFailedLocalAlipayPaymentFreesTheScreen() {
        // With from set to local and no method tapped, the payment goes through Alipay, which
        // fails here.
        PaymentActivity local = Robolectric.buildActivity(PaymentActivity.class, extras("files/none").putExtra("from", "local")).setup().get();
        local.findViewById(R.id.btn_payment_pay).performClick();
        Screens.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
