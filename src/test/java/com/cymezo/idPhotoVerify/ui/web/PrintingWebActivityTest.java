package com.cymezo.idPhotoVerify.ui.web;

import static com.cymezo.ErcunIDPhoto.Screens.home;
import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.idPhotoVerify.model.http.PrintRequest;
import com.cymezo.idPhotoVerify.model.http.PrintResponse;
import com.cymezo.idPhotoVerify.ui.order.OrderListSelectActivity;
import com.cymezo.idPhotoVerify.ui.pay.PayCallbackHolder;
import com.cymezo.idPhotoVerify.ui.pay.PayResult;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrintingWebActivityTest extends BackendTest {
    @Test
    public void myOrdersPrintingOpensThePrintOrderListPage() {
        MainActivity main = home().get();
        main.findViewById(R.id.main_order_list).performClick();
        OrderListSelectActivity select = next(main, OrderListSelectActivity.class);
        select.findViewById(R.id.printing).performClick();
        PrintingWebActivity print = next(select, PrintingWebActivity.class);

        String url = shadowOf((WebView) print.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains("pages/print?route_to=order&token="));
        assertTrue(url, url.endsWith("&payment=alipay"));
    }

    @Test
    public void printPageCreatesAnUnpaidPrintOrderAndHandsItsImageKeyAndPayResultToThePage() {
        MainActivity main = home().get();
        PrintResponse sheet = new PrintResponse(backend.baseUrl() + "files/sheet", "一寸", 8);
        ArrayList<PrintRequest> requests = new ArrayList<>(Collections.singletonList(new PrintRequest("SN100", 0, true)));
        PrintingWebActivity.Companion.toPrinting(main, Collections.singletonList(sheet), requests, false);
        PrintingWebActivity print = next(main, PrintingWebActivity.class);
        WebView webView = print.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("&payment=alipay&data="));

        print.requestImage("{\"serialNumber\":\"origin\",\"name\":\"张三\",\"phone\":\"13800001111\",\"printNumber\":2}");
        waitUntil(() -> shadowOf(webView).getLastLoadedUrl().contains("type:'uploadImage'"));

        JsonObject order = backend.data().getAsJsonArray("printOrders").get(0).getAsJsonObject();
        assertEquals("张三", order.get("consigneeName").getAsString());
        assertEquals(2, order.get("printNumber").getAsInt());
        assertFalse(order.get("paid").getAsBoolean());
        assertEquals("javascript:__onAppMessage({type:'uploadImage',value:'" + order.get("imageKey").getAsString() + "'})",
                shadowOf(webView).getLastLoadedUrl());

        PayCallbackHolder.INSTANCE.getCallback().invoke(PayResult.Failed.INSTANCE);
        waitUntil(() -> shadowOf(webView).getLastLoadedUrl().equals("javascript:__onAppMessage({type:'payResult',value:false})"));

        print.onBackPressed();
        Intent orders = shadowOf(print).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), orders.getComponent().getClassName());
        assertTrue(orders.getBooleanExtra("from orders", false));
    }
}
