/*
 * Tests the customer-service screens against the stub. The qualifier gives a tall 360×900 dp
 * screen, on which more of the service centre's buttons are laid out. The tests open the chat from
 * ServiceActivity, read FAQs and phone lines from the stub in ServiceReActivity, click every
 * visible button there, and check the built-in questions shown once the stub is stopped.
 */
package com.cymezo.idPhotoVerify.ui.service;

import static com.cymezo.ErcunIDPhoto.Screens.home;
import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.idPhotoVerify.GlobalConfig;
import com.cymezo.idPhotoVerify.ui.web.PhotoWebActivity;
import com.cymezo.idPhotoVerify.util.SharedPreferenceHelper;
import com.qiyukf.unicorn.api.ServiceMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class ServiceTest extends BackendTest {
    @Test
    public void homeCustomerServiceOpensTheServiceCentreAndItsChatScreen() {
        MainActivity main = home().get();
        main.findViewById(R.id.main_customer_service).performClick();
        ServiceActivity service = next(main, ServiceActivity.class);
        assertTrue(texts(service.getWindow().getDecorView()).contains("在线客服"));

        service.findViewById(R.id.chat).performClick();
        ServiceMessageActivity chat = next(service, ServiceMessageActivity.class);
        assertEquals("客服", chat.getTitle().toString());
        // The chat screen must show the consult title taken from GlobalConfig.
        assertTrue(texts(chat.getWindow().getDecorView()).contains(GlobalConfig.getConfig().getConsultTitle()));
    }

    @Test
    public void serviceCentreListsTheBackendFaqsAndDialsTheHomePhoneNumbers() {
        MainActivity main = home().get();
        // The test waits until the home screen's startup has stored a phone number, then opens the
        // centre, whose phone text and dial intent are checked below.
        waitUntil(() -> !SharedPreferenceHelper.INSTANCE.getPhoneNumber().isEmpty());
        main.startActivity(new Intent(main, ServiceReActivity.class));
        ServiceReActivity centre = next(main, ServiceReActivity.class);
        RecyclerView faqs = centre.findViewById(R.id.faqs);
        // The stub serves two FAQs, so the wait ends when two rows are attached.
        waitUntil(() -> faqs.getAdapter() != null && faqs.getChildCount() == 2);

        List<String> shown = texts(centre.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("证件照怎么保存到相册？"));
        assertTrue(shown.toString(), shown.contains("电子照问题联系：13800001111"));
        assertTrue(shown.toString(), shown.contains("版本号：" + GlobalConfig.getConfig().getVersionName()));

        centre.findViewById(R.id.callPrintPhone).performClick();
        Intent dial = shadowOf(centre).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900002222", dial.getDataString());

        faqs.getChildAt(1).performClick();
        PhotoWebActivity page = next(centre, PhotoWebActivity.class);
        // The second FAQ opens a web page whose URL is the stub's base URL plus that FAQ's path.
        assertEquals(backend.baseUrl() + "pages/faq-shipping.html", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void everyVisibleButtonOfTheMeTabsServiceCentreActs() {
        MainActivity main = home().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        waitUntil(() -> main.findViewById(R.id.LinService) != null);
        main.findViewById(R.id.LinService).performClick();
        ServiceReActivity centre = next(main, ServiceReActivity.class);
        // A visible button passes if it started an activity or finished the centre; hidden buttons
        // are skipped. back comes last, so the centre must be finishing at the end.
        for (int id : new int[] {R.id.callPhone, R.id.callPrintPhone, R.id.storage, R.id.printing, R.id.copyWechat1, R.id.shipping, R.id.back}) {
            View button = centre.findViewById(id);
            if (button.isShown()) {
                button.performClick();
                assertTrue(button.toString(), shadowOf(centre).getNextStartedActivity() != null || centre.isFinishing());
            }
        }
        assertTrue(centre.isFinishing());
    }

    @Test
    public void withoutTheBackendTheServiceCentreShowsTheBuiltInQuestions() {
        // With the stub stopped the FAQ fetch fails. The list must still show three built-in
        // questions.
        backend.stop();
        ServiceReActivity centre = Robolectric.buildActivity(ServiceReActivity.class).setup().get();
        RecyclerView faqs = centre.findViewById(R.id.faqs);
        waitUntil(() -> faqs.getAdapter() != null && faqs.getChildCount() == 3);
        assertTrue(texts(centre.getWindow().getDecorView()).contains("照片为什么这么模糊？"));
    }
}
