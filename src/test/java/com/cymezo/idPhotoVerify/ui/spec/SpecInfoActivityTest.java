package com.cymezo.idPhotoVerify.ui.spec;

import static com.cymezo.ErcunIDPhoto.Screens.home;
import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.idPhotoVerify.model.http.Spec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpecInfoActivityTest extends BackendTest {
    private static SpecInfoActivity openFirstHomeSpec() {
        MainActivity main = home().get();
        RecyclerView specs = main.findViewById(R.id.specs);
        waitUntil(() -> specs.getChildCount() == 6);
        specs.getChildAt(0).performClick();
        return next(main, SpecInfoActivity.class);
    }

    @Test
    public void homeGridCellShowsItsSpecInDetail() {
        SpecInfoActivity info = openFirstHomeSpec();

        List<String> shown = texts(info.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("一寸", "295 × 413 px", "25 × 35 mm", "jpg")));
    }

    @Test
    public void requirementListOpensAndCloses() {
        SpecInfoActivity info = openFirstHomeSpec();
        TextView requirements = info.findViewById(R.id.extras);
        TextView toggle = info.findViewById(R.id.specInfoSwitch);
        int all = ((Spec) info.getIntent().getParcelableExtra("spec")).getFaceParams().size();
        assertEquals(5, requirements.getText().toString().split("\n").length);
        assertEquals("查看其余" + (all - 5) + "项", toggle.getText().toString());

        toggle.performClick();

        assertEquals(all, requirements.getText().toString().split("\n").length);
        assertEquals("收起选项", toggle.getText().toString());
    }

    @Test
    public void documentPhotoDetailShowsTheSpecAndTheGuide() {
        Spec spec = openFirstHomeSpec().getIntent().getParcelableExtra("spec");
        NewSpecInfoActivity info = Robolectric.buildActivity(NewSpecInfoActivity.class,
                new Intent().putExtra("spec", spec).putExtra("activity_switch", 1)).setup().get();

        assertTrue(texts(info.getWindow().getDecorView()).contains("295 × 413 px"));
        assertTrue(((RecyclerView) info.findViewById(R.id.ads)).getAdapter().getItemCount() > 0);
    }
}
