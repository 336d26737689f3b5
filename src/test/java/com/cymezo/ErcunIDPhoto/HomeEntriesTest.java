package com.cymezo.ErcunIDPhoto;

import static com.cymezo.ErcunIDPhoto.Screens.home;
import static com.cymezo.ErcunIDPhoto.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.idPhotoVerify.GlobalConfig;
import com.cymezo.idPhotoVerify.ui.web.PhotoWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeEntriesTest extends BackendTest {
    @Test
    public void homeEntriesOpenTheirConfiguredPagesAndShareGoesToWeChat() {
        MainActivity main = home().get();

        main.findViewById(R.id.main_photo_api).performClick();
        assertEquals(GlobalConfig.getConfig().getPhotoApiUrl(), next(main, PhotoWebActivity.class).getIntent().getStringExtra("url"));
        main.findViewById(R.id.main_shipping).performClick();
        assertEquals(GlobalConfig.getConfig().getShippingUrl(), next(main, PhotoWebActivity.class).getIntent().getStringExtra("url"));

        main.findViewById(R.id.main_share_app).performClick();
        assertEquals("com.tencent.mm", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }
}
