/*
 * Drives the spec search screen and supplies the helpers that the other screen tests use to reach
 * a spec. open builds SearchActivity with an activity_switch extra and focuses its box, type
 * enters a word and presses Enter, tapTag taps a hot word or history tag, and searchAndOpen chains
 * these to land on SpecInfoActivity. The search history outlives the screen, as a freshly opened
 * SearchActivity lists the words searched before. The tests cover hot words, the tip dialog,
 * history order and clearing, multiple and empty results, and one search per press of Enter.
 */
package com.cymezo.ErcunIDPhoto.activity;

import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.Screens;
import com.cymezo.ErcunIDPhoto.domain.Spec;
import com.cymezo.ErcunIDPhoto.fragment.TipDialog;
import com.cymezo.ErcunIDPhoto.view.SearchEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpecSearchScreenTest extends BackendTest {
    /** The search screen as nothing in the program starts it: with the extra its callers would send. */
    static SearchActivity open(int activitySwitch) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("activity_switch", activitySwitch);
        // setup runs the activity through create, start and resume, so the screen is fully built
        // before the box is focused.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The user taps into the search box (Robolectric keeps the focused view apart).
        View box = search.findViewById(R.id.search_edit_text);
        box.requestFocus();
        shadowOf(search).setCurrentFocus(box);
        return search;
    }

    /** Taps the tag with this text in the tag layout. */
    static void tapTag(SearchActivity search, int layout, String text) {
        ViewGroup tags = search.findViewById(layout);
        // A one-slot array carries the match out of the lambda.
        TextView[] found = new TextView[1];
        waitUntil(() -> {
            // Every child is scanned on each poll, so when several tags match, the last one wins;
            // a child without R.id.tag_text makes this throw NullPointerException.
            for (int i = 0; i < tags.getChildCount(); i++) {
                TextView tag = tags.getChildAt(i).findViewById(R.id.tag_text);
                found[0] = tag.getText().toString().equals(text) ? tag : found[0];
            }
            // Keeps polling until the tags have loaded and one of them carries the text.
            return found[0] != null;
        });
        found[0].performClick();
    }

    /** Types the word and presses Enter. */
    static void type(SearchActivity search, String word) {
        TextView box = search.findViewById(R.id.search_edit_text);
        box.setText(word);
        // Only ACTION_DOWN is sent, which is enough to start a search, as the tests that wait for
        // results after type show.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Searches the word and opens the result row of that name on the spec screen. */
    static SpecInfoActivity searchAndOpen(int activitySwitch, String word, String name) {
        SearchActivity search = open(activitySwitch);
        type(search, word);
        // Results arrive asynchronously, so the wait is for the result layout to show.
        Screens.waitUntil(() -> search.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
        ListView list = search.findViewById(R.id.spec_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Spec) list.getAdapter().getItem(i)).getName().equals(name)) {
                // The list is handed a freshly made row view, and both the position and the id are
                // i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return Screens.next(search, SpecInfoActivity.class);
            }
        }
        // Thrown when no row has exactly that name, so a misspelt name in a caller fails the test
        // here.
        throw new AssertionError("no result " + name);
    }

    @Test
    public void searchesAHotWordKeepsItInTheHistoryAndOpensAResult() {
        SearchActivity search = open(0);
        // The hot words are checked as a subset, in no particular order.
        assertTrue(Screens.texts(search.findViewById(R.id.hot_word_root)).containsAll(Arrays.asList("一寸", "身份证")));

        search.findViewById(R.id.tv_search_tip).performClick();
        // The tip dialog is a fragment tagged "tip", and the wait covers its asynchronous commit.
        Screens.waitUntil(() -> search.getSupportFragmentManager().findFragmentByTag("tip") instanceof TipDialog);

        tapTag(search, R.id.hotword_tag_layout, "一寸");
        Screens.waitUntil(() -> search.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
        ListView list = search.findViewById(R.id.spec_list_view);
        assertEquals("一寸", ((Spec) list.getAdapter().getItem(0)).getName());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // getNextStartedActivity takes the intent that the row click started; its spec extra must
        // have id "1".
        Intent spec = shadowOf(search).getNextStartedActivity();
        assertEquals(SpecInfoActivity.class.getName(), spec.getComponent().getClassName());
        assertEquals("1", ((Spec) spec.getSerializableExtra("spec")).getSpec_id());
        // A freshly opened screen's history holds only this word, so a search started from a tag
        // is recorded.
        assertEquals(Arrays.asList("一寸"), Screens.texts(open(0).findViewById(R.id.cache_tag_layout)));
    }

    @Test
    public void historyListsTheNewestFirstOnceAndClearsOnConfirm() {
        SearchActivity search = open(0);
        for (String word : new String[]{"一寸", "护照", "一寸"}) {
            // Hiding the result layout before each search makes the wait pass only once that
            // search's own results show.
            search.findViewById(R.id.result_layout).setVisibility(View.GONE);
            type(search, word);
            Screens.waitUntil(() -> search.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
        }
        SearchActivity again = open(0);
        // Searching 一寸, 护照 and 一寸 leaves the history newest first, with the repeat kept once: 一寸,
        // 护照.
        assertEquals(Arrays.asList("一寸", "护照"), Screens.texts(again.findViewById(R.id.cache_tag_layout)));

        again.findViewById(R.id.tv_delete_cache).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with the positive button clears the history; its section hides and stays
        // hidden on a new screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> again.findViewById(R.id.cache_root).getVisibility() == View.GONE);
        assertFalse(open(0).findViewById(R.id.cache_root).isShown());
    }

    @Test
    public void findsThePortraitSpecs() {
        SearchActivity search = open(0);
        type(search, "形象");
        Screens.waitUntil(() -> search.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
        // Each result row yields two texts, the name and then the size line, so two specs give
        // four strings.
        assertEquals(Arrays.asList("职业形象照", "390×567px  33×48mm", "简历形象照", "600×800px  51×68mm"),
                Screens.texts(search.findViewById(R.id.spec_list_view)));
    }

    @Test
    public void aWordNoSpecMatchesShowsTheEmptyResultAndTheHotWords() {
        SearchActivity search = open(0);
        type(search, "无此规格");
        Screens.waitUntil(() -> search.findViewById(R.id.error_root).getVisibility() == View.VISIBLE);
        assertTrue(search.findViewById(R.id.hot_word_root).isShown());
        assertFalse(search.findViewById(R.id.result_layout).isShown());
    }

    @Test
    public void onePressOfEnterSearchesOnce() {
        SearchEditText box = open(0).findViewById(R.id.search_edit_text);
        int[] searches = new int[1];
        // The listener counts each search the box reports.
        box.setOnSearchClickListener(v -> searches[0]++);
        box.setText("一寸");

        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A full press sends both down and up, and the box must search on only one of them.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        assertEquals(1, searches[0]);
    }
}
