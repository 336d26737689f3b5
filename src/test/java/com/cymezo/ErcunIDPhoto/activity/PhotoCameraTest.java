/*
 * Drives the camera flow under Robolectric with a shadowed android.hardware.Camera. Sensor records
 * the screen's preview callback and answers takePicture with the JPEG in Sensor.jpeg, or throws
 * Sensor.fault. person draws a synthetic portrait, and sideways turns it the way a back camera
 * mounted at 90 degrees delivers it, so the screens under test get a rotated picture. openCamera
 * reaches the camera through the search and spec screens, then fakes surface creation and one
 * preview frame; shootToPreview adds a shot and follows it to the preview. Sensor's fields are
 * static and shared by every test in the JVM, so each shot sets jpeg first, and @Before clears
 * fault and registers the two cameras again.
 */
package com.cymezo.ErcunIDPhoto.activity;

import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.Album;
import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.config.AppPaths;
import com.cymezo.ErcunIDPhoto.domain.Spec;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import stub.backend.BackendStub;

/** The older version's camera: shoot or pick, the face and environment check on the device, upload, the preview. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoCameraTest.Sensor.class)
public class PhotoCameraTest extends BackendTest {
    /** The host's camera: its sensor gives a frame once asked for frames, and a sideways JPEG of the person before it. */
    @Implements(Camera.class)
    public static class Sensor extends ShadowCamera {
        /**
         * The bytes handed to the picture callback on every takePicture; null until a test assigns
         * them, and kept from one test to the next.
         */
        static byte[] jpeg;
        /**
         * When non-null, takePicture throws it instead of delivering a picture; it is cleared
         * before each test.
         */
        static RuntimeException fault;
        /**
         * The preview callback the screen last registered, kept so openCamera can push a frame
         * through it by hand.
         */
        static Camera.PreviewCallback frames;
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void setPreviewCallback(Camera.PreviewCallback callback) {
            // The call to super keeps the shadow's own bookkeeping, and the field keeps the
            // callback for the tests.
            super.setPreviewCallback(callback);
            frames = callback;
        }

        /**
         * Runs synchronously on the caller's thread and never calls the shutter or raw callbacks,
         * only the JPEG one, with the real Camera as its source.
         */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
            if (fault != null) {
                throw fault;
            }
            picture.onPictureTaken(jpeg, camera);
        }
    }

    /** What the camera sends with a photo of data.json's 身份证. */
    static Spec idCardSpec() {
        // Gson reads this lenient JSON with single quotes and unquoted names; background_color is
        // itself a string holding a JSON array of colour entries.
        return new Gson().fromJson("{spec_id:'6',name:'身份证',width_px:'358',height_px:'441',width_mm:'26',height_mm:'32',"
                + "ppi:'350',photo_format:'jpg',background_color:'[{\"color_name\":\"白\",\"start_color\":\"#ffffff\",\"enc_color\":\"#ffffff\"}]'}", Spec.class);
    }

    /** A person before a plain light wall: head, neck and shoulders in a shirt, lit as given (1 bright, 0.4 dark). */
    static BufferedImage person(int w, int h, double light) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xdfe8f0));
        g.fillRect(0, 0, w, h);
        // Each channel of the skin tone is scaled by light, so 0.4 gives (92, 76, 64), while the
        // wall keeps its colour.
        g.setColor(new Color((int) (230 * light), (int) (190 * light), (int) (160 * light)));
        // For 600×800 the head oval starts at (192, 152) and spans 216×256; the neck is 72×96 at
        // (264, 360); the shirt at (90, 440) spans 420×360 and reaches the bottom edge exactly.
        g.fillOval(w / 2 - w * 18 / 100, h * 19 / 100, w * 36 / 100, h * 32 / 100);
        g.fillRect(w * 44 / 100, h * 45 / 100, w * 12 / 100, h * 12 / 100);
        g.setColor(new Color((int) (90 * light), (int) (120 * light), (int) (200 * light)));
        g.fillRect(w * 15 / 100, h * 55 / 100, w * 70 / 100, h * 45 / 100);
        g.dispose();
        // Skin and cloth have a grain, as in any photo.
        Random grain = new Random(3);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // getRGB returns opaque ARGB, so the alpha byte is masked off before comparing
                // with the wall colour.
                int rgb = image.getRGB(x, y) & 0xffffff;
                // Only painted pixels get grain, so the wall stays one flat colour.
                if (rgb != 0xdfe8f0) {
                    // A single offset in −20..20 shifts all three channels of the pixel together.
                    int d = grain.nextInt(41) - 20;
                    image.setRGB(x, y, new Color(grain(rgb >> 16, d), grain((rgb >> 8) & 0xff, d), grain(rgb & 0xff, d)).getRGB());
                }
            }
        }
        return image;
    }

    /**
     * Clamps a channel plus its offset into 0..255: 250 + 20 gives 255, and 10 − 20 gives 0.
     */
    private static int grain(int channel, int d) {
        return Math.max(0, Math.min(255, channel + d));
    }

    /** The sensor lies a quarter turn from the upright phone: its picture of the person comes sideways. */
    static byte[] sideways(BufferedImage upright) throws IOException {
        int w = upright.getWidth();
        int h = upright.getHeight();
        // Width and height swap, so a 600×800 portrait becomes an 800×600 sensor image.
        BufferedImage sensor = new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Upright (x, y) lands at (y, w−1−x), a quarter turn counter-clockwise: with w
                // 600, the corner (0, 0) goes to (0, 599), and the head ends up on the left. A
                // CameraInfo orientation of 90 means the image must turn 90° clockwise to stand
                // upright, which undoes this.
                sensor.setRGB(y, w - 1 - x, upright.getRGB(x, y));
            }
        }
        return BackendStub.jpeg(sensor);
    }

    @Before
    public void cameras() {
        // fault is static, so a fault left by cameraErrorOnShootingEndsTheProgress would otherwise
        // break every later shot.
        Sensor.fault = null;
        installCameras();
    }

    static void installCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** The camera screen as the spec screen opens it (with the camera switch), its preview showing once the surface is there. */
    static CameraActivity openCamera(String specName) {
        // Switch value 1 gives the spec screen its camera button, as SpecScreenTest's
        // withTheCameraSwitchTheButtonOpensTheCamera shows.
        SpecInfoActivity spec = SpecSearchScreenTest.searchAndOpen(1, specName, specName);
        spec.findViewById(R.id.spec_info_button).performClick();
        CameraActivity camera = next(spec, CameraActivity.class);
        View surface = camera.findViewById(R.id.camera_surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // Robolectric never creates the surface itself, so each registered callback is told by
        // hand; copying the callbacks to an array first keeps the loop apart from any change a
        // callback makes to the holder's list.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        // Pushes one empty frame, with a null camera, through the captured callback. This has to
        // come after the surface callbacks, because frames holds an earlier test's callback, or
        // null, until the screen registers a new one.
        Sensor.frames.onPreviewFrame(new byte[0], null);
        return camera;
    }

    /** Shoots the person and waits for the preview of the made photo. */
    static PreviewActivity shootToPreview(String specName) throws IOException {
        // A 600×800 fully lit portrait, delivered sideways as 800×600.
        Sensor.jpeg = sideways(person(600, 800, 1));
        CameraActivity camera = openCamera(specName);
        camera.findViewById(R.id.camera_take).performClick();
        return next(camera, PreviewActivity.class);
    }

    @Test
    public void shotOfOnePersonIsUploadedAndPreviewedWithItsPrintSheet() throws IOException {
        PreviewActivity preview = shootToPreview("一寸");

        assertEquals("一寸", ((TextView) preview.findViewById(R.id.spec_info_title)).getText().toString());
        // The print-sheet label is polled for because the upload answers in the background; once
        // it shows, the save label is checked at once.
        waitUntil(() -> texts(preview.getWindow().getDecorView()).contains("冲印排版照"));
        assertTrue(texts(preview.getWindow().getDecorView()).contains("保存电子照"));

        preview.findViewById(R.id.composing_button).performClick();
        // Album.started gives the intent the tap launched; its composingUrl must be a path under
        // files/.
        Intent composing = Album.started(preview);
        assertEquals(ComposingActivity.class.getName(), composing.getComponent().getClassName());
        assertTrue(composing.getStringExtra("composingUrl").startsWith("files/"));
    }

    @Test
    public void weddingShotIsPreviewedOnItsOwnBackdrop() throws IOException {
        RecyclerView photos = shootToPreview("结婚照").findViewById(R.id.photo_list);
        waitUntil(() -> photos.getChildCount() > 0);
        ImageView photo = photos.getChildAt(0).findViewById(R.id.preview_photo);
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The one photo, on the wall it was shot before.
        assertEquals(626f / 413, (float) shown.getWidth() / shown.getHeight(), 0.01);
        // The corner pixel must lie within distance 20 of the wall colour.
        assertTrue(BackendStub.distance(shown.getPixel(0, 0), 0xdfe8f0) < 20);
    }

    @Test
    public void switchingCameraOpensTheFrontOne() throws IOException {
        CameraActivity camera = openCamera("一寸");

        camera.findViewById(R.id.camera_turn).performClick();

        // Id 1 is the front camera that installCameras registered.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void galleryPhotoWithoutAPersonIsRefused() throws IOException {
        CameraActivity camera = openCamera("一寸");
        // A 600×800 image of nothing but the wall colour, with no face in it.
        BufferedImage wall = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = wall.createGraphics();
        g.setColor(new Color(0xdfe8f0));
        g.fillRect(0, 0, 600, 800);
        g.dispose();
        File photo = File.createTempFile("wall", ".jpg");
        ImageIO.write(wall, "jpg", photo);

        camera.findViewById(R.id.camera_gallery).performClick();
        Album.pick(camera, photo);

        // A one-slot array lets the lambda hand the found toast back out, since the locals it
        // captures must be effectively final.
        Toast[] shown = new Toast[1];
        waitUntil(() -> (shown[0] = customToast()) != null);
        assertEquals("没有检测到人脸或检测到多张人脸",
                ((TextView) shown[0].getView().findViewById(R.id.custom_toast_first_line_tv)).getText().toString());
        // Nothing may have been started, so the refused photo leaves the camera screen where it
        // is.
        assertEquals(null, org.robolectric.Shadows.shadowOf(camera).getNextStartedActivity());
    }

    /**
     * Returns the first shown toast that carries a custom view, skipping plain text toasts, or
     * null while no such toast has been shown.
     */
    static Toast customToast() {
        for (Toast toast : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null) {
                return toast;
            }
        }
        return null;
    }

    @Test
    public void darkShotGoesToTheEnvironmentCheckWhoseButtonRetakes() throws IOException {
        // Light 0.4 darkens the skin and shirt but not the wall.
        Sensor.jpeg = sideways(person(600, 800, 0.4));
        CameraActivity camera = openCamera("一寸");

        camera.findViewById(R.id.camera_take).performClick();
        EnvironmentVerifyActivity verify = next(camera, EnvironmentVerifyActivity.class);

        // The abundant row fails while the facial row passes, so the darkness alone sends the shot
        // to the check.
        assertEquals("不通过", ((TextView) verify.findViewById(R.id.environment_verify_abundant)).getText().toString());
        assertEquals("通过", ((TextView) verify.findViewById(R.id.environment_verify_facial)).getText().toString());
        TextView button = verify.findViewById(R.id.environment_verify_button);
        assertEquals("重新拍照", button.getText().toString());
        // Tapping the retake button only has to finish the check screen.
        button.performClick();
        assertTrue(verify.isFinishing());
    }

    @Test
    public void environmentCheckWithAllRowsPassingUploadsAndOpensThePreview() throws IOException {
        // The portrait is written upright under AppPaths.PHOTO_DIR, with the same name passed as
        // fileName; mkdirs creates the folder when it is missing.
        File dir = new File(AppPaths.PHOTO_DIR);
        dir.mkdirs();
        ImageIO.write(person(600, 800, 1), "jpg", new File(dir, "passing.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnvironmentVerifyActivity.class)
                .putExtra("spec", idCardSpec()).putExtra("fileName", "passing.jpg").putExtra("results", new int[7]);
        EnvironmentVerifyActivity verify = Robolectric.buildActivity(EnvironmentVerifyActivity.class, intent).setup().get();

        TextView button = verify.findViewById(R.id.environment_verify_button);
        assertEquals("制作证件照", button.getText().toString());
        button.performClick();

        PreviewActivity preview = next(verify, PreviewActivity.class);
        assertEquals("身份证", ((TextView) preview.findViewById(R.id.spec_info_title)).getText().toString());
    }

    @Test
    public void environmentCheckFailingOnlyOnClothesWithinTheirRowsLimitMakesThePhoto() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnvironmentVerifyActivity.class)
                .putExtra("spec", idCardSpec()).putExtra("fileName", "passing.jpg").putExtra("results", new int[]{0, 0, 0, 0, 0, 0, 80});
        EnvironmentVerifyActivity verify = Robolectric.buildActivity(EnvironmentVerifyActivity.class, intent).setup().get();

        assertEquals("通过", ((TextView) verify.findViewById(R.id.environment_verify_clothes)).getText().toString());
        assertEquals("制作证件照", ((TextView) verify.findViewById(R.id.environment_verify_button)).getText().toString());
    }

    @Test
    public void galleryFileThatIsNoPictureEndsTheProgressWithAMessage() throws IOException {
        CameraActivity camera = openCamera("一寸");
        File junk = File.createTempFile("junk", ".jpg");
        // Text bytes under a .jpg name, which cannot be decoded as an image.
        Files.write(junk.toPath(), "no picture".getBytes());

        camera.findViewById(R.id.camera_gallery).performClick();
        Album.pick(camera, junk);

        waitUntil(() -> ShadowToast.showedToast("异常错误，请稍后再试"));
        // The latest dialog is the progress dialog, and it must be closed by the time the error
        // toast shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cameraErrorOnShootingEndsTheProgress() throws IOException {
        CameraActivity camera = openCamera("一寸");
        // It is set after the camera opens, so only the shutter tap fails, with takePicture
        // throwing it through the shadow.
        Sensor.fault = new RuntimeException("takePicture failed");

        camera.findViewById(R.id.camera_take).performClick();

        // Passes once the progress dialog opened for the shot has been dismissed, despite the
        // exception.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
