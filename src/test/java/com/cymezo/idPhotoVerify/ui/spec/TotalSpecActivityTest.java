package com.cymezo.idPhotoVerify.ui.spec;

import static com.cymezo.ErcunIDPhoto.Screens.home;
import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.idPhotoVerify.GlobalConfig;
import com.cymezo.idPhotoVerify.model.http.Spec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

import stub.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class TotalSpecActivityTest extends BackendTest {
    @Before
    public void forgetTheCatalogue() {
        // The catalogue is kept for the whole process once loaded: each test starts without it.
        GlobalConfig.groupResults = null;
    }

    @Test
    public void bannerOpensTheCatalogueAndAChosenSpecOpensItsDetail() {
        MainActivity main = home().get();
        RecyclerView banner = main.findViewById(R.id.banner);
        waitUntil(() -> banner.getAdapter().getItemCount() > 2);
        banner.scrollToPosition(30001);
        waitUntil(() -> banner.findViewHolderForAdapterPosition(30001) != null);
        banner.findViewHolderForAdapterPosition(30001).itemView.findViewById(R.id.image).performClick();
        TotalSpecActivity catalogue = next(main, TotalSpecActivity.class);
        RecyclerView groups = catalogue.findViewById(R.id.groupList);
        RecyclerView specs = catalogue.findViewById(R.id.speclist);
        waitUntil(() -> groups.getChildCount() == 4 && specs.getChildCount() > 0);

        groups.getChildAt(1).performClick();
        waitUntil(() -> texts(specs).contains("驾驶证"));
        specs.getChildAt(0).performClick();

        Spec spec = next(catalogue, SpecInfoActivity.class).getIntent().getParcelableExtra("spec");
        assertEquals("身份证", spec.getPhotoParams().getSpecName());
    }

    @Test
    public void aFailedLoadSaysSoAndATapReloads() throws Exception {
        int port = URI.create(backend.baseUrl()).getPort();
        backend.stop();
        TotalSpecActivity catalogue = Robolectric.buildActivity(TotalSpecActivity.class).setup().get();
        TextView failure = catalogue.findViewById(R.id.empty_txt);
        waitUntil(() -> "网络连接失败，请刷新重试~".contentEquals(failure.getText()));

        backend = BackendStub.start(port);
        failure.performClick();

        RecyclerView groups = catalogue.findViewById(R.id.groupList);
        waitUntil(() -> groups.getChildCount() == 4);
        assertTrue(texts(groups).contains("常用尺寸"));
    }
}
