/*
 * Checks the preview screen after a shot through PhotoCameraTest's shadowed camera and helpers,
 * including the guide cover, the carousel, the enlarged photo, saving and the detection details it
 * links to. The failed-check tests build PreviewActivity straight from an intent with a hand-made
 * upload result. The carousel test exercises ScrollZoomLayoutManager alone in a blank activity,
 * with no camera or search involved.
 */
package com.cymezo.ErcunIDPhoto.activity;

import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.Album;
import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.domain.bean.UploadResultBean;
import com.cymezo.ErcunIDPhoto.recyclerview.ScrollZoomLayoutManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

/** The preview of the made photo (guide cover, carousel, enlarged photo, saving) and the check's details. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoCameraTest.Sensor.class)
public class PhotoPreviewTest extends BackendTest {
    @Before
    public void cameras() {
        // Registers the same back and front cameras as PhotoCameraTest before any camera screen
        // opens.
        PhotoCameraTest.installCameras();
    }

    @Test
    public void previewShowsTheGuideThenEnlargesThePhotoAndSavesIt() throws IOException {
        PreviewActivity preview = PhotoCameraTest.shootToPreview("身份证");
        View cover = preview.findViewById(R.id.fl_cover);
        waitUntil(() -> cover.getVisibility() == View.VISIBLE);

        // Pressing back while the cover is up only hides the cover; the screen must not finish.
        preview.onBackPressed();
        assertEquals(View.GONE, cover.getVisibility());
        assertFalse(preview.isFinishing());

        RecyclerView photos = preview.findViewById(R.id.photo_list);
        waitUntil(() -> photos.getChildCount() > 0);
        // The carousel shows the made photo of the upload, 358×441 as the spec asks (loaded in the background).
        ImageView photo = photos.getChildAt(0).findViewById(R.id.preview_photo);
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The expected ratio is 358/441 ≈ 0.812, within 0.01.
        assertEquals(358f / 441, (float) shown.getWidth() / shown.getHeight(), 0.01);
        photos.getChildAt(0).performClick();
        Intent enlarged = Album.started(preview);
        assertEquals(PreviewPictureActivity.class.getName(), enlarged.getComponent().getClassName());
        // Tapping the first carousel item opens the enlarged picture with a path under files/.
        assertTrue(enlarged.getStringExtra("picture_url").startsWith("files/"));

        TextView save = preview.findViewById(R.id.action_button);
        assertEquals("保存电子照", save.getText().toString());
        save.performClick();
        Intent payment = Album.started(preview);
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The payment intent must carry a float fee of 3.0; 0 is only the default used when the
        // extra is absent.
        assertEquals(3.0f, payment.getFloatExtra("fee", 0), 0.001);
    }

    @Test
    public void detailsListTheSpecsRulesWithTheirVerdictsBesideThePhoto() throws IOException {
        PreviewActivity preview = PhotoCameraTest.shootToPreview("一寸");
        View details = preview.findViewById(R.id.load_more_text);
        // Waits until the upload's result is on screen, whichever of the details link or the guide
        // cover shows.
        waitUntil(() -> details.isShown() || preview.findViewById(R.id.fl_cover).isShown());

        details.performClick();
        DetectionInfoActivity info = next(preview, DetectionInfoActivity.class);

        // The pixel size of 一寸, the same one SpecScreenTest reads on the spec screen.
        assertEquals("295×413px", ((TextView) info.findViewById(R.id.detection_info_px_tv)).getText().toString());
        assertEquals("通过", ((TextView) info.findViewById(R.id.detection_info_file_len_result)).getText().toString());
        assertEquals("通过", ((TextView) info.findViewById(R.id.detection_info_circle_result)).getText().toString());
        List<String> rules = texts(info.findViewById(R.id.detection_list_view));
        // The first rule row gives the rule's name followed by its verdict.
        assertEquals(List.of("免冠", "通过"), rules.subList(0, 2));
        // The uploaded photo (295×413) shows at the view's height.
        SimpleDraweeView photo = info.findViewById(R.id.detection_image);
        waitUntil(() -> photo.getHierarchy().hasImage());
        // The expected ratio is 295/413 ≈ 0.714, read from the layout params once the image is in
        // the hierarchy.
        assertEquals(295f / 413, (float) photo.getLayoutParams().width / photo.getLayoutParams().height, 0.01);
    }

    /** The preview of an upload whose photo the server's check failed (check 0), plain or with a print sheet. */
    private static PreviewActivity failedCheck(int isPrint) {
        // check 0 marks the server's check as failed, and is_print takes the argument, 0 or 1,
        // which decides which action buttons the failed layout shows.
        UploadResultBean.Result result = new Gson().fromJson("{check:0,order_id:'O1',serial_number:'S1',fee:3,is_print:" + isPrint
                + ",url:['files/none'],url_print:['files/none'],size:[358,441]}", UploadResultBean.Result.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("result", result).putExtra("spec", PhotoCameraTest.idCardSpec());
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    @Test
    public void aFailedCheckShowsTheFailureAndRetakes() {
        PreviewActivity preview = failedCheck(0);
        TextView action = preview.findViewById(R.id.action_button);
        // With is_print 0, a single action button offers the retake and opens the camera.
        assertEquals("重新拍照", action.getText().toString());
        assertTrue(preview.findViewById(R.id.failure_tip).isShown());
        action.performClick();
        assertEquals(CameraActivity.class.getName(), Album.started(preview).getComponent().getClassName());

        // With is_print 1, a separate retake button shows and the save button stays hidden.
        PreviewActivity print = failedCheck(1);
        assertTrue(print.findViewById(R.id.failure_tip).isShown());
        assertTrue(print.findViewById(R.id.retake_button).isShown());
        assertFalse(print.findViewById(R.id.save_button).isShown());
    }

    @Test
    public void carouselLaidOutFromTheFirstPhotoScrollsToTheAskedOnes() {
        // A bare Activity hosts the list, so only the layout manager is under test.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        ScrollZoomLayoutManager manager = new ScrollZoomLayoutManager(host, 0, false);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View photo = new View(parent.getContext());
                // Every item is 100×100 px inside a list 1000 px wide.
                photo.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(photo) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Five items, at positions 0 to 4.
                return 5;
            }
        });
        host.setContentView(list, new ViewGroup.LayoutParams(1000, 300));
        // Idling the main looper runs the pending layout pass, which starts from position 0.
        shadowOf(Looper.getMainLooper()).idle();

        // This jump is not animated, and one more idle settles it.
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, manager.getCurrentPosition());

        list.smoothScrollToPosition(3);
        // A smooth scroll animates over many frames, so two seconds of looper time pass before the
        // position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, manager.getCurrentPosition());
    }
}
