/*
 * Tests the wedding-photo (结婚照) flow. The catalogue's wedding spec opens the album straight away.
 * The picked photo is polled until CameraMarryActivity starts the married-photo editor, where
 * beauty can be cancelled and restored and a red backdrop chosen. The preview then offers storage,
 * printing and retake. Two more tests cover a first backdrop that fails to load and a photo with
 * nobody in it, which is refused with a toast. The helpers share the work: pick and afterPolls
 * navigate, started reads recorded starts, photo draws the pictures, and centre and corner read
 * pixels.
 */
package com.cymezo.idPhotoVerify.ui.camera;

import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.idPhotoVerify.GlobalConfig;
import com.cymezo.idPhotoVerify.ui.edit.MarriedPictureEditActivity;
import com.cymezo.idPhotoVerify.ui.order.SerialNumberActivity;
import com.cymezo.idPhotoVerify.ui.preview.HuaweiMarryPreviewActivity;
import com.cymezo.idPhotoVerify.ui.spec.TotalSpecActivity;
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WeddingPhotoTest extends BackendTest {
    @Before
    public void grantAndForget() {
        // Clearing the cached groups makes the catalogue load from the backend in every test.
        GlobalConfig.groupResults = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void weddingPhotoFromTheCatalogueToTheOrder() throws IOException {
        CameraMarryActivity camera = pick(photo(true));
        // the first poll is not ready yet: the screen asks again after 3 s
        MarriedPictureEditActivity editor = afterPolls(camera);
        ImageView image = editor.findViewById(R.id.image);
        waitUntil(() -> image.getDrawable() != null);
        // The editor opens with beauty applied, so this first centre pixel is the beautified one.
        int beautified = centre(image);
        editor.findViewById(R.id.cancelBeauty).performClick();
        int plain = centre(image);
        // With beauty cancelled, the centre is back near the drawn rgb(40, 60, 90): red within 10
        // of 40 and blue within 10 of 90.
        assertTrue(Math.abs(Color.red(plain) - 40) < 10 && Math.abs(Color.blue(plain) - 90) < 10);
        // Beauty must have raised both red and blue above the plain pixel.
        assertTrue(Color.red(beautified) > Color.red(plain) && Color.blue(beautified) > Color.blue(plain));
        editor.findViewById(R.id.expandBeauty).performClick();
        // Expanding beauty again must give exactly the first beautified pixel.
        assertEquals(beautified, centre(image));
        RecyclerView backdrops = editor.findViewById(R.id.backdropList);
        waitUntil(() -> backdrops.getChildCount() == 3);
        backdrops.getChildAt(0).findViewById(R.id.item1).performClick();
        // The first backdrop is red E0303A at pixel (1, 1). The loop waits until it has been
        // drawn.
        waitUntil(() -> corner(image) == Color.rgb(0xE0, 0x30, 0x3A));

        shadowOf(editor).clickMenuItem(R.id.next);
        HuaweiMarryPreviewActivity preview = next(editor, HuaweiMarryPreviewActivity.class);
        // The check waits for both tabs, 电子照 and 冲印照, before reading their labels.
        waitUntil(() -> texts(preview.findViewById(R.id.magicIndicator)).size() == 2);
        assertEquals(java.util.List.of("电子照", "冲印照"), texts(preview.findViewById(R.id.magicIndicator)));
        assertTrue(texts(preview.getWindow().getDecorView()).contains("626 × 413 px"));

        preview.findViewById(R.id.storage).performClick();
        Intent order = started(preview);
        assertEquals(SerialNumberActivity.class.getName(), order.getComponent().getClassName());
        // Wedding orders carry the type marray and an M serial number.
        assertEquals("marray", order.getStringExtra("type"));
        assertTrue(order.getSerializableExtra("serialNumber").toString().contains("serialNumber=M"));

        preview.findViewById(R.id.printing).performClick();
        assertEquals(PrintingWebActivity.class.getName(), started(preview).getComponent().getClassName());

        shadowOf(preview).clickMenuItem(R.id.next);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals(CameraMarryActivity.class.getName(), started(preview).getComponent().getClassName());
    }

    @Test
    public void aFirstBackdropThatFailsToLoadIsReported() throws IOException {
        // Entry 1 of background_pic_url now points at a file the backend lacks. The test expects
        // this entry to be the first backdrop the editor loads.
        backend.data().getAsJsonObject("marrySpec").getAsJsonArray("background_pic_url").set(1, new JsonPrimitive(backend.fileUrl("missing")));
        CameraMarryActivity camera = pick(photo(true));
        // The toast count is taken before the polls, so a rise means a toast appeared after the
        // pick.
        int shown = ShadowToast.shownToastCount();
        MarriedPictureEditActivity editor = afterPolls(camera);

        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        // After the failed load, the image stays empty instead of showing the photo without a
        // backdrop.
        assertNull(((ImageView) editor.findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void aPhotoWithNoOneInItIsRefusedWithoutRetrying() throws IOException {
        CameraMarryActivity camera = pick(photo(false));
        waitUntil(() -> {
            // Each round moves the main looper's clock 1 s forward, so that delayed work runs. The
            // toast text is compared after trimming.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "未检测到人像，请重新选择照片".equals(String.valueOf(ShadowToast.getTextOfLatestToast()).trim());
        });
        // Ten more seconds would let more than three 3 s polls run. No started activity shows the
        // screen stopped after the refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    /** The catalogue's wedding spec opens the album at once; the photo is picked there. */
    private CameraMarryActivity pick(File photo) {
        TotalSpecActivity catalogue = Robolectric.buildActivity(TotalSpecActivity.class).setup().get();
        RecyclerView groups = catalogue.findViewById(R.id.groupList);
        RecyclerView specs = catalogue.findViewById(R.id.speclist);
        waitUntil(() -> groups.getChildCount() == 4);
        groups.getChildAt(3).performClick();
        waitUntil(() -> texts(specs).contains("结婚照"));
        // Child 2 of the fourth group is the wedding spec.
        specs.getChildAt(2).performClick();
        CameraMarryActivity camera = next(catalogue, CameraMarryActivity.class);
        Intent album = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).getNextStartedActivity();
        // The camera screen opens the gallery pick by itself, with no click.
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(camera).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return camera;
    }

    private static MarriedPictureEditActivity afterPolls(CameraMarryActivity camera) {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Each round moves the looper 500 ms forward, so a poll delayed by 3 s fires within
            // six rounds. Peeking leaves the intent in place for next to consume.
            return (started[0] = shadowOf(camera).peekNextStartedActivity()) != null;
        });
        return next(camera, MarriedPictureEditActivity.class);
    }

    private static Intent started(Activity from) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so each call returns the following start in
        // order.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    private static int corner(ImageView image) {
        // OR-ing with 0xff000000 forces alpha to opaque, so a compare with Color.rgb, which is
        // opaque, depends only on the colour.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) | 0xff000000;
    }

    private static int centre(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The integer halves pick the middle pixel, which falls inside the couple block of the
        // photo.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) | 0xff000000;
    }

    /** A white photo, with a dark couple-shaped block in the middle when someone is in it. */
    static File photo(boolean someone) throws IOException {
        // The picture is 400 × 300 and white. The block runs from (120, 60) to (280, 300), touches
        // the bottom edge, and holds the centre point (200, 150).
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (someone) {
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setColor(Color.rgb(40, 60, 90));
            canvas.drawRect(120, 60, 280, 300, paint);
        }
        // The name depends on someone, so the two variants are separate cache files. PNG is
        // lossless, so the drawn colours stay exact.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album-" + someone + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
