/*
 * Tests the payment result screen opened with from set to 1 and a print order id. For an order the
 * backend knows, it shows success, the serial the backend returns and the price, and its detail
 * button opens ComposingInfoActivity. With an empty order id it shows failure, and the button
 * closes the screen. text() idles the main looper before each read, so callbacks posted in the
 * meantime have run.
 */
package com.cymezo.ErcunIDPhoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.Screens;
import com.cymezo.ErcunIDPhoto.api.ApiClient;
import com.cymezo.ErcunIDPhoto.api.ApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class PayResultActivityTest extends BackendTest {
    private static Intent result(String orderIdPrint, String serial, String price) {
        return new Intent(RuntimeEnvironment.getApplication(), PayResultActivity.class)
                .putExtra("from", 1).putExtra("order_id_print", orderIdPrint)
                .putExtra("serial_number", serial).putExtra("composing_price", price);
    }

    private static String text(View screen, int id) {
        // Moving the looper clock 20 ms runs posted and briefly delayed work, so each poll inside
        // waitUntil sees fresh text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return String.valueOf(((TextView) screen.findViewById(id)).getText());
    }

    @Test
    public void paidPrintOrderShowsItsSerialAndOpensTheOrderDetail() throws IOException {
        // The print order as the print order screen submits it (that screen is not in the build yet).
        ApiClient.getInstance().create(ApiService.class).submitComposing(RequestBody.create(MediaType.get("application/json"),
                "{\"order_id\":\"P7\",\"consignee_name\":\"张三\",\"consignee_phone\":\"13812345678\",\"consignee_addr\":\"北京市\\n东城区1号\"}")).execute();
        // The serial extra is empty, so any serial shown has come from the backend.
        PayResultActivity payResult = Robolectric.buildActivity(PayResultActivity.class, result("P7", "", "15")).setup().get();
        View screen = payResult.getWindow().getDecorView();

        Screens.waitUntil(() -> text(screen, R.id.pay_result_order_id).equals("20210722001"));
        assertEquals("支付成功", text(screen, R.id.pay_result_text_tip));
        assertEquals("15", text(screen, R.id.payment_result_root_word));

        payResult.findViewById(R.id.pay_result_see_detail).performClick();
        ComposingInfoActivity info = Screens.next(payResult, ComposingInfoActivity.class);
        View detail = info.getWindow().getDecorView();
        // The detail screen's code arrives later too, so it is polled like the first screen's.
        Screens.waitUntil(() -> text(detail, R.id.code_text).equals("20210722001"));
        assertTrue(Screens.texts(detail).contains("张三"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.delivery_tip_text).getVisibility());

        info.findViewById(R.id.code_text).performClick();
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("20210722001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void failedPaymentOffersToPayAgain() {
        // An empty print order id is enough for the failure state; the price is still passed.
        PayResultActivity payResult = Robolectric.buildActivity(PayResultActivity.class, result("", "", "15")).setup().get();
        View screen = payResult.getWindow().getDecorView();

        assertEquals("支付失败", text(screen, R.id.pay_result_text_tip));
        assertEquals("重新支付", text(screen, R.id.pay_result_see_detail));
        payResult.findViewById(R.id.pay_result_see_detail).performClick();
        // Paying again means going back to the screen beneath, so the tap only finishes this one.
        assertTrue(payResult.isFinishing());
    }
}
