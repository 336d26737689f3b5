/*
 * Checks that the rules screen's WebView loads the url extra when one is given and a fixed rules
 * page when none is, reading the last loaded address from Robolectric's WebView shadow.
 */
package com.cymezo.ErcunIDPhoto.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayRuleActivityTest extends BackendTest {
    @Test
    public void showsTheGivenPageOrTheDefaultRules() {
        Intent withUrl = new Intent(RuntimeEnvironment.getApplication(), PayRuleActivity.class)
                .putExtra("url", "http://shop.example/delivery_instructions");
        PayRuleActivity delivery = Robolectric.buildActivity(PayRuleActivity.class, withUrl).setup().get();
        WebView page = delivery.findViewById(R.id.web_view);
        // The shadow only records loads; no page is fetched.
        assertEquals("http://shop.example/delivery_instructions", shadowOf(page).getLastLoadedUrl());

        // Built without an intent, so the url extra is absent and the default page is used.
        PayRuleActivity rules = Robolectric.buildActivity(PayRuleActivity.class).setup().get();
        WebView rulesPage = rules.findViewById(R.id.web_view);
        assertEquals("http://www.service.example/payrule", shadowOf(rulesPage).getLastLoadedUrl());
    }
}
