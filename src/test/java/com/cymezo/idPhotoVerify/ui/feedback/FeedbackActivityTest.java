/*
 * Robolectric tests of the feedback screen against the stub backend. Submitting with an album
 * image stores the text, the type and an image key whose first file exists. A broken upload
 * address shows a toast, keeps the screen open and stores nothing. Submitting without an image
 * trims the text, stores no image key and uses the first type. pickAlbumImage writes a PNG into
 * the cache and answers the screen's pick request with that file's URI.
 */
package com.cymezo.idPhotoVerify.ui.feedback;

import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends BackendTest {
    @Test
    public void feedbackWithAnAlbumImageUploadsTheImageThenSubmitsTheText() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RecyclerView types = feedback.findViewById(R.id.types);
        // Four types load from the backend; child 2 is the one stored as "冲印问题".
        waitUntil(() -> types.getChildCount() == 4);
        types.getChildAt(2).performClick();
        ((EditText) feedback.findViewById(R.id.content)).setText("照片背景颜色不对");

        pickAlbumImage(feedback);

        feedback.findViewById(R.id.submit).performClick();
        waitUntil(feedback::isFinishing);

        // The first feedback record the stub backend kept.
        JsonObject kept = backend.data().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("照片背景颜色不对", kept.get("content").getAsString());
        assertEquals("冲印问题", kept.get("type").getAsString());
        // The stored file name is the image key followed by "_0", the index of the first image.
        assertNotNull(backend.file(kept.get("image_key").getAsString() + "_0"));
    }

    @Test
    public void aFailedImageUploadIsReportedAndTheFeedbackIsNotSubmitted() throws Exception {
        // Answers with an upload address under a path where the stub serves nothing, so the image
        // upload fails.
        backend.route("GET oss/urls", q -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("key", "lost");
            JsonArray urls = new JsonArray();
            urls.add(backend.baseUrl() + "nowhere/lost_0");
            answer.add("urls", urls);
            return answer;
        });
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.content)).setText("照片背景颜色不对");
        pickAlbumImage(feedback);

        feedback.findViewById(R.id.submit).performClick();

        waitUntil(() -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        // Passes whether the feedback array is absent or empty.
        assertFalse(backend.data().has("feedback") && backend.data().getAsJsonArray("feedback").size() > 0);
    }

    private static void pickAlbumImage(FeedbackActivity feedback) throws Exception {
        File photo = new File(feedback.getCacheDir(), "album.png");
        // A 30 × 40 bitmap filled with one colour, saved as PNG in the cache, serves as the album
        // image.
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        feedback.findViewById(R.id.image).performClick();
        // The image click must start an ACTION_PICK for a result, which the test answers with
        // RESULT_OK and the file's URI.
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Returns only once the image view holds a drawable, so submit is not pressed before the
        // picture is loaded.
        waitUntil(() -> feedback.findViewById(R.id.image) != null
                && ((android.widget.ImageView) feedback.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void feedbackWithoutImagesGoesStraightToSubmitWithNoImageKeyAndTheFirstType() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.content)).setText("  希望增加更多规格  ");
        feedback.findViewById(R.id.submit).performClick();
        waitUntil(feedback::isFinishing);

        JsonObject kept = backend.data().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("希望增加更多规格", kept.get("content").getAsString());
        // An absent key and a JSON null both count as no image.
        assertTrue(kept.get("image_key") == null || kept.get("image_key").isJsonNull());
        // No type was clicked, so the first type, "照片问题", is stored.
        assertEquals("照片问题", kept.get("type").getAsString());
    }
}
