/*
 * Robolectric tests of the Me tab in MainActivity. They cover signing in with WeChat through a
 * faked auth response, recharging the wallet through PaymentActivity both unpaid and paid, and the
 * login dialog shown when the wallet is opened while signed out. The controller from home() is
 * kept in a field so a test can pause and resume the activity to reload the balance. openMe must
 * run first; signInWithWeChat and rechargeWithWeChat work on the activity it returns.
 */
package com.cymezo.idPhotoVerify.ui.mine;

import static com.cymezo.ErcunIDPhoto.Screens.home;
import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.Paid;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.ErcunIDPhoto.wxapi.WXEntryActivity;
import com.cymezo.idPhotoVerify.model.http.Info;
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity;
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivityTest;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.backend.OrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class SelfFragmentTest extends BackendTest {

    /**
     * Kept so the paid-recharge test can drive pause and resume on the same activity.
     */
    private ActivityController<MainActivity> me;

    private MainActivity openMe() {
        me = home();
        MainActivity main = me.get();
        main.findViewById(R.id.main_tab_mine).performClick();
        // The middle view exists only once the Me tab's content is in place; it is the entry
        // clicked for both login and wallet.
        waitUntil(() -> main.findViewById(R.id.middle) != null);
        return main;
    }

    private static Info signInWithWeChat(MainActivity main) {
        main.findViewById(R.id.middle).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.wechat).performClick();
        // The login click must start an activity in the com.tencent.mm package.
        assertEquals("com.tencent.mm", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        // An auth response with errCode 0 and a code, delivered through WXEntryActivity, completes
        // the sign-in without the real app.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-auth-code";
        PaymentActivityTest.weChatSends(resp, WXEntryActivity.class);
        // Waits until the account manager holds recharge info saying the account is bound.
        waitUntil(() -> {
            Info info = main.getAccountManagerRef().get().getRechargeInfo();
            return info != null && info.getResult().getWhether_bind_account();
        });
        return main.getAccountManagerRef().get().getRechargeInfo();
    }

    @Test
    public void afterWeChatSignInTheMeTabShowsTheAccount() {
        MainActivity main = openMe();
        Info info = signInWithWeChat(main);
        List<String> shown = texts(main.getWindow().getDecorView());
        // The account line is the nick id after "账户ID:".
        assertTrue(shown.toString(), shown.contains("账户ID:" + info.getResult().getNick_id()));
        assertTrue(shown.toString(), shown.contains(info.getResult().getNickname()));
        assertTrue(shown.toString(), shown.contains("充值最高送5元，拍照更优惠"));
    }

    @Test
    public void meTabRechargesTheWalletThroughThePaymentScreenUnpaid() {
        MainActivity main = openMe();
        // Before sign-in the wallet entry shows this text.
        assertTrue(texts(main.getWindow().getDecorView()).contains("我的钱包，充值拍照更优惠"));
        PaymentActivity payment = rechargeWithWeChat(main);
        List<String> shown = texts(payment.getWindow().getDecorView());
        // The payment screen shows the offer's name and its price.
        assertTrue(shown.toString(), shown.contains("recharge1") && shown.contains("¥10.00"));

        // A code of 0 is reported while the order is still unpaid in the stub, so the screen shows
        // "订单未支付".
        PaymentActivityTest.weChatReports(0);
        waitUntil(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        OrderRoutes orders = OrderRoutes.of(backend);
        JsonObject recharge = orders.recharges().get(0);
        // The single pay request was for this recharge, and the recharge stays unpaid.
        assertEquals(recharge.get("orderId").getAsString(), orders.payRequests().get(0));
        assertFalse(recharge.get("orderState").getAsBoolean());
    }

    @Test
    public void aPaidRechargeGoesBackToTheWalletAndTheMeTabShowsTheBalance() {
        MainActivity main = openMe();
        PaymentActivity payment = rechargeWithWeChat(main);
        OrderRoutes orders = OrderRoutes.of(backend);
        // Marking the order paid before the report lets the same code 0 close the payment screen.
        Paid.mark(orders, orders.recharges().get(0).get("orderId").getAsString());

        PaymentActivityTest.weChatReports(0);
        waitUntil(payment::isFinishing);
        // The screen finishes without starting another one.
        assertNull(shadowOf(payment).getNextStartedActivity());

        // Pausing and resuming the Me tab makes it fetch the balance again, which must read 10.00
        // to match the ¥10.00 offer.
        me.pause().resume();
        TextView money = main.findViewById(R.id.money);
        waitUntil(() -> money.isShown() && "10.00".equals(money.getText().toString()));
    }

    // Signed in with WeChat, the wallet's first offer ordered and its WeChat payment asked for; gives the payment screen.
    private PaymentActivity rechargeWithWeChat(MainActivity main) {
        signInWithWeChat(main);
        main.findViewById(R.id.middle).performClick();
        PurseActivity purse = next(main, PurseActivity.class);
        RecyclerView offers = purse.findViewById(R.id.purseList);
        // Waits for all three offers to load before ordering.
        waitUntil(() -> offers.getChildCount() == 3);
        purse.findViewById(R.id.purse).performClick();
        PaymentActivity payment = next(purse, PaymentActivity.class);
        payment.findViewById(R.id.pay).performClick();
        // Returns only once the pay request has reached the backend.
        waitUntil(() -> OrderRoutes.of(backend).payRequests().size() == 1);
        return payment;
    }

    @Test
    public void notSignedInTheWalletAsksToSignIn() {
        MainActivity main = openMe();

        // When not signed in, the same middle click gives the login dialog instead of the wallet.
        main.findViewById(R.id.middle).performClick();

        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertTrue(login.findViewById(R.id.wechat).isShown());
    }
}
