/*
 * Tests the print payment screen opened with a print order's extras. Paying without switching
 * method goes through Alipay and ends on a failure result. Choosing WeChat, marking the order paid
 * in the backend and delivering a successful WeChat answer ends on a success result. Both paths
 * land on PayResultActivity, reached through Screens.next.
 */
package com.cymezo.ErcunIDPhoto.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.Paid;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.Screens;
import com.cymezo.ErcunIDPhoto.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class ComposingPaymentActivityTest extends BackendTest {
    /** The extras the print order screen sends. */
    private static ComposingPaymentActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComposingPaymentActivity.class)
                .putExtra("order_id_print", "P8").putExtra("order_id", "E8").putExtra("back_number", 0)
                .putExtra("serial_number", "S8").putExtra("composing_price", "15");
        return Robolectric.buildActivity(ComposingPaymentActivity.class, intent).setup().get();
    }

    @Test
    public void alipayAnswersUnpaidAndTheResultSaysSo() {
        ComposingPaymentActivity payment = open();

        // No method row is tapped, so Alipay is used, and here it answers that the order is
        // unpaid.
        payment.findViewById(R.id.payment_pay_btn).performClick();

        PayResultActivity result = Screens.next(payment, PayResultActivity.class);
        assertEquals("支付失败", ((TextView) result.findViewById(R.id.pay_result_text_tip)).getText().toString());
    }

    @Test
    public void wechatPaymentConfirmedByTheBackendShowsSuccess() {
        ComposingPaymentActivity payment = open();
        payment.findViewById(R.id.payment_wechat_row).performClick();
        payment.findViewById(R.id.payment_pay_btn).performClick();

        // Test code only: the backend takes the order as paid, and WeChat answers success.
        Paid.mark(backend, "P8");
        PayResp paid = new PayResp();
        // errCode 0 is the WeChat SDK's success code.
        paid.errCode = 0;
        // The answer is delivered by calling onResp on a created entry activity, as the SDK would;
        // the mark comes first, so the backend already holds P8 as paid when the answer arrives.
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(paid);

        PayResultActivity result = Screens.next(payment, PayResultActivity.class);
        assertEquals("支付成功", ((TextView) result.findViewById(R.id.pay_result_text_tip)).getText().toString());
    }
}
