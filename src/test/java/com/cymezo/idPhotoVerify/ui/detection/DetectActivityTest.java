/*
 * Robolectric tests of checking a photo against a spec. The helper goes home → search → spec
 * detail → detect screen, picks an album portrait of the given size and returns once the result
 * button is visible. A 390 × 567 photo must pass, and the detail screen must list that size. A 300
 * × 300 photo must fail on pixel size alone, with the result button leading to the camera and
 * carrying the same spec.
 */
package com.cymezo.idPhotoVerify.ui.detection;

import static com.cymezo.ErcunIDPhoto.Screens.home;
import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.Album;
import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.idPhotoVerify.model.http.Spec;
import com.cymezo.idPhotoVerify.ui.camera.CameraActivity;
import com.cymezo.idPhotoVerify.ui.spec.SearchActivity;
import com.cymezo.idPhotoVerify.ui.spec.SpecInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetectActivityTest extends BackendTest {
    // Home "检测照片", search the passport spec, its detail's button, then the photo from the album.
    private static DetectActivity checkPassportPhoto(int width, int height) throws Exception {
        Album.allow();
        MainActivity main = home().get();
        main.findViewById(R.id.main_check_photo).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        EditText box = search.findViewById(R.id.searchEditText);
        box.setText("护照");
        // Fires the keyboard's search action directly; setting the text alone would not start the
        // query.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.specList);
        // The query must give exactly one result, which the click on child 0 relies on.
        waitUntil(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        SpecInfoActivity info = next(search, SpecInfoActivity.class);
        info.findViewById(R.id.nextButton).performClick();
        DetectActivity detect = next(info, DetectActivity.class);
        Album.pick(detect, Album.portrait(width, height));
        // The result button appears only with a verdict, so callers can read the result text
        // straight away.
        waitUntil(() -> detect.findViewById(R.id.resultButton).getVisibility() == View.VISIBLE);
        return detect;
    }

    @Test
    public void photoOfTheSpecPassesAndShowsItsDetails() throws Exception {
        // 390 × 567 is the pixel size the detail screen later reports as "390 × 567 px", next to
        // "33 × 48 mm".
        DetectActivity detect = checkPassportPhoto(390, 567);

        assertEquals("检测通过，照片合格", ((TextView) detect.findViewById(R.id.resultText)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        detect.findViewById(R.id.loadMore).performClick();
        DetectDetailActivity detail = next(detect, DetectDetailActivity.class);
        RecyclerView items = detail.findViewById(R.id.detectResultList);
        // The count is taken from the adapter rather than from laid-out children, so rows off
        // screen still count toward the 8.
        assertEquals(8, items.getAdapter().getItemCount());
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("390 × 567 px", "33 × 48 mm", "jpg", "免冠")));
        // No row may show "不通过", the failing verdict seen in the other test.
        assertTrue(shown.toString(), !shown.contains("不通过"));
        // After a pass the same button leads to another album pick, and a 200 × 200 photo must
        // then flip the verdict, showing that the screen re-checks.
        detect.findViewById(R.id.resultButton).performClick();
        Album.pick(detect, Album.portrait(200, 200));
        waitUntil(() -> ((TextView) detect.findViewById(R.id.resultText)).getText().toString().equals("检测不通过，照片不合格"));
    }

    @Test
    public void photoOfAnotherSizeFailsOnItsPixelSize() throws Exception {
        DetectActivity detect = checkPassportPhoto(300, 300);

        assertEquals("检测不通过，照片不合格", ((TextView) detect.findViewById(R.id.resultText)).getText().toString());
        // On failure the button text changes, and its click starts the camera instead of the
        // album.
        assertEquals("去拍合格的证件照", ((TextView) detect.findViewById(R.id.resultButton)).getText().toString());
        detect.findViewById(R.id.resultButton).performClick();
        Intent retake = Album.started(detect);
        assertEquals(CameraActivity.class.getName(), retake.getComponent().getClassName());
        // The spec parcel handed to the camera keeps the name found by the search.
        assertEquals("护照", ((Spec) retake.getParcelableExtra("spec")).getPhotoParams().getSpecName());
        detect.findViewById(R.id.loadMore).performClick();
        DetectDetailActivity detail = next(detect, DetectDetailActivity.class);
        // The pixel row fails while the format row still passes, which pins the failure to size
        // alone.
        assertEquals("不通过", ((TextView) detail.findViewById(R.id.detection_info_px_result)).getText().toString());
        assertEquals("通过", ((TextView) detail.findViewById(R.id.detection_info_format_result)).getText().toString());
    }
}
