package com.cymezo.idPhotoVerify.ui.mine;

import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.ErcunIDPhoto.wxapi.WXEntryActivity;
import com.cymezo.idPhotoVerify.model.http.Info;
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivityTest;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stub.backend.OrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class SelfFragmentTest extends BackendTest {

    private static MainActivity openMe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        waitUntil(() -> main.findViewById(R.id.middle) != null);
        return main;
    }

    @Test
    public void meTabSignsInWithWeChatAndRechargesTheWalletUnpaid() {
        MainActivity main = openMe();
        assertTrue(texts(main.getWindow().getDecorView()).contains("我的钱包，充值拍照更优惠"));

        main.findViewById(R.id.middle).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.wechat).performClick();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-auth-code";
        PaymentActivityTest.weChatSends(resp, WXEntryActivity.class);
        waitUntil(() -> {
            Info info = main.getAccountManagerRef().get().getRechargeInfo();
            return info != null && info.getResult().getWhether_bind_account();
        });

        main.findViewById(R.id.middle).performClick();
        PurseActivity purse = next(main, PurseActivity.class);
        RecyclerView offers = purse.findViewById(R.id.purseList);
        waitUntil(() -> offers.getChildCount() == 3);
        purse.findViewById(R.id.purse).performClick();

        OrderRoutes orders = OrderRoutes.of(backend);
        waitUntil(() -> orders.recharges().size() == 1);
        JsonObject recharge = orders.recharges().get(0);
        assertEquals("recharge1", recharge.get("activity").getAsString());
        assertFalse(recharge.get("paid").getAsBoolean());
    }

    @Test
    public void notSignedInTheWalletAsksToSignIn() {
        MainActivity main = openMe();

        main.findViewById(R.id.middle).performClick();

        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertTrue(login.findViewById(R.id.wechat).isShown());
    }
}
