package com.cymezo.idPhotoVerify.ui.spec;

import static com.cymezo.ErcunIDPhoto.Screens.home;
import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.ErcunIDPhoto.view.Tag.FlowTagLayout;
import com.cymezo.idPhotoVerify.model.http.Spec;
import com.cymezo.idPhotoVerify.util.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends BackendTest {
    private static SearchActivity openSearch() {
        MainActivity main = home().get();
        main.findViewById(R.id.main_take_photo).performClick();
        return next(main, SearchActivity.class);
    }

    private static void search(SearchActivity search, String keyword) {
        EditText box = search.findViewById(R.id.searchEditText);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static List<String> history() {
        return SharedPreferenceHelper.INSTANCE.getCachedSearchHistory();
    }

    @Test
    public void hotWordsComeFromTheBackend() {
        SearchActivity search = openSearch();
        FlowTagLayout hot = search.findViewById(R.id.hotSearchTagLayout);

        waitUntil(() -> hot.getChildCount() == 8);

        assertTrue(texts(hot).containsAll(Arrays.asList("一寸", "教师资格证", "社保卡")));
    }

    @Test
    public void keywordSearchListsTheMatchesAndOpensTheChosenSpec() {
        SearchActivity search = openSearch();
        search(search, "护照");
        RecyclerView results = search.findViewById(R.id.specList);
        waitUntil(() -> results.getChildCount() == 1);

        results.getChildAt(0).performClick();

        SpecInfoActivity info = next(search, SpecInfoActivity.class);
        assertEquals("护照", ((Spec) info.getIntent().getParcelableExtra("spec")).getPhotoParams().getSpecName());
        assertEquals(Collections.singletonList("护照"), history());
    }

    @Test
    public void unknownKeywordShowsTheEmptyResult() {
        SearchActivity search = openSearch();
        // Only portrait specs, which open from the catalogue, are named so: the search lists none.
        search(search, "形象照");

        waitUntil(() -> search.findViewById(R.id.error_root).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, search.findViewById(R.id.specList).getVisibility());
    }

    @Test
    public void historyKeepsTheLastTenKeywordsNewestFirst() {
        SharedPreferenceHelper.INSTANCE.setCachedSearchHistory(
                Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"));
        SearchActivity search = openSearch();

        search(search, "5");
        waitUntil(() -> history().get(0).equals("5"));
        assertEquals(Arrays.asList("5", "1", "2", "3", "4", "6", "7", "8", "9", "10"), history());

        search(search, "一寸");
        waitUntil(() -> history().get(0).equals("一寸"));
        assertEquals(Arrays.asList("一寸", "5", "1", "2", "3", "4", "6", "7", "8", "9"), history());
    }

    @Test
    public void deletingTheHistoryAsksFirst() {
        SharedPreferenceHelper.INSTANCE.setCachedSearchHistory(Collections.singletonList("一寸"));
        SearchActivity search = openSearch();

        search.findViewById(R.id.deleteHistory).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(Collections.singletonList("一寸"), history());
        confirm.findViewById(R.id.okBtn).performClick();

        assertTrue(history().isEmpty());
        assertEquals(View.GONE, search.findViewById(R.id.historyRoot).getVisibility());
    }

    @Test
    public void uploadTipMustBeConfirmedTheFirstTime() {
        SearchActivity search = openSearch();

        search.findViewById(R.id.searchTip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment tip = (DialogFragment) search.getSupportFragmentManager().findFragmentByTag("tip");
        assertEquals(View.GONE, tip.requireView().findViewById(R.id.custom_dialog_cancel).getVisibility());
        tip.requireView().findViewById(R.id.custom_dialog_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(search.getSupportFragmentManager().findFragmentByTag("tip"));
    }

    @Test
    public void hotWordsFallBackToTheBuiltInListWhenTheBackendIsDown() {
        backend.stop();
        SearchActivity search = openSearch();
        FlowTagLayout hot = search.findViewById(R.id.hotSearchTagLayout);

        waitUntil(() -> hot.getChildCount() > 0);

        assertEquals(Arrays.asList(search.getResources().getStringArray(R.array.cache_word)), texts(hot));
    }

    @Test
    public void customSizeOpensTheDetailForTheTypedSize() {
        SearchActivity search = openSearch();
        search.findViewById(R.id.custom).performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.widthSize)).setText("300");
        ((EditText) custom.findViewById(R.id.heightSize)).setText("400");

        custom.findViewById(R.id.choose).performClick();

        Spec spec = next(search, SpecInfoActivity.class).getIntent().getParcelableExtra("spec");
        assertEquals(Arrays.asList("300", "400"), spec.getPhotoParams().getPxSize());
    }

    @Test
    public void customSizeRefusesAWidthBelowTheMinimum() {
        SearchActivity search = openSearch();
        search.findViewById(R.id.custom).performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.widthSize)).setText("50");
        ((EditText) custom.findViewById(R.id.heightSize)).setText("400");

        custom.findViewById(R.id.choose).performClick();

        assertEquals(String.format(search.getString(R.string.widthmin), 70), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
