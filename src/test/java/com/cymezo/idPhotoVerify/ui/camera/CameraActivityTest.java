package com.cymezo.idPhotoVerify.ui.camera;

import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.graphics.Matrix;
import android.hardware.Camera;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.idPhotoVerify.ui.edit.PictureEditActivity;
import com.cymezo.idPhotoVerify.ui.spec.SpecInfoActivity;
import com.cymezo.idPhotoVerify.util.BitmapUtil;
import com.cymezo.idPhotoVerify.util.PhotoComposer;
import com.cymezo.idPhotoVerify.view.CameraPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * Drives CameraActivity under Robolectric with a shadow camera whose takePicture hands back a
 * prepared JPEG, and with a fake media-store provider for the album thumbnail. Before each test,
 * two cameras are registered: back at 90° and front at 270°. The JPEG is an upright portrait
 * turned a quarter back, so the app must use the sensor angle to set it upright. Each test reaches
 * the camera screen from the spec detail screen and checks one thing: the made photo, the pose
 * groups from the backend, the gallery thumbnail, switching to the front camera, or the flash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.Sensor.class)
public class CameraActivityTest extends BackendTest {
    /** The host's camera, whose sensor takes a landscape JPEG of the person before it. */
    @Implements(Camera.class)
    public static class Sensor extends ShadowCamera {
        static byte[] jpeg;
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
            // Only the JPEG callback is called, at once and on the caller's thread. The shutter
            // and raw callbacks are never called.
            picture.onPictureTaken(jpeg, camera);
        }
    }

    @Before
    public void cameras() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The shot test relies on this 90° of the back sensor to bring the sideways JPEG upright.
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // The cameras get ids 0 and 1. The switch and flash tests expect the screen to start on
        // the back one.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // The back sensor lies a quarter turn from the upright phone: its picture comes sideways.
        File upright = Photos.picture("upright", 600, 800, true);
        Bitmap person = BitmapUtil.INSTANCE.decodeSampledFile(upright.getPath(), 2500, 2500);
        Matrix quarterBack = new Matrix();
        // Turning by -90 undoes the back sensor's 90°. The 600 × 800 portrait becomes an 800 × 600
        // landscape, and the app's 90° turn should give the upright picture back.
        quarterBack.postRotate(-90);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The true argument filters the rotated pixels. Quality 95 keeps the wall and face colours
        // close enough for the cut-out.
        Bitmap.createBitmap(person, 0, 0, 600, 800, quarterBack, true).compress(Bitmap.CompressFormat.JPEG, 95, out);
        Sensor.jpeg = out.toByteArray();
    }

    private static CameraActivity openCamera() {
        SpecInfoActivity info = Photos.openSpecInfo();
        info.findViewById(R.id.nextButton).performClick();
        // Clicking next on the detail screen starts the camera screen, which next returns.
        return next(info, CameraActivity.class);
    }

    @Test
    public void shotIsMadeIntoThePhotoOfTheSpec() {
        CameraActivity camera = openCamera();

        // The click should reach Sensor.takePicture, which delivers the landscape JPEG at once.
        camera.findViewById(R.id.takePhoto).performClick();

        next(camera, PictureEditActivity.class);
        // 295 × 413 is the spec's size, the same size the album path produces.
        assertEquals(295, PhotoComposer.INSTANCE.getCurrent().getWidth());
        assertEquals(413, PhotoComposer.INSTANCE.getCurrent().getHeight());
        // Turned upright by the camera's angle: the face in the upper middle, the wall above it cut away.
        assertEquals(0xff, PhotoComposer.INSTANCE.getCurrent().getPixel(147, 170) >>> 24);
        // Row 20 lies in the wall above the head, so its alpha must be 0.
        assertEquals(0, PhotoComposer.INSTANCE.getCurrent().getPixel(147, 20) >>> 24);
    }

    @Test
    public void poseGroupsComeFromTheBackend() {
        CameraActivity camera = openCamera();
        RecyclerView poses = camera.findViewById(R.id.gestureCategories);

        // The backend gives two pose groups. waitUntil polls until both rows are bound.
        waitUntil(() -> poses.getChildCount() == 2);
        assertEquals(List.of("标准", "微侧"), texts(poses));
    }

    /** The device's media store holding one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * This is the file path returned in the cursor's second column. Each test sets it before
         * the provider is registered.
         */
        static String newest;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // addRow throws unless the projection has exactly four columns. The values 1, path, 1
            // and the name fill them in order, so the path must be the second column asked for.
            cursor.addRow(new Object[]{1, newest, 1, "newest.jpg"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void albumButtonShowsTheNewestPictureOfTheGallery() throws Exception {
        Gallery.newest = Photos.picture("newest", 600, 800, true).getPath();
        // Registering under MediaStore.AUTHORITY sends the app's media-store queries to Gallery.
        // It is done before the camera screen opens, because that screen reads the newest picture
        // itself.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        CameraActivity camera = openCamera();
        ImageView album = camera.findViewById(R.id.album);

        waitUntil(() -> album.getDrawable() != null);
        // The gallery's picture, sampled down for the thumbnail.
        assertTrue(((BitmapDrawable) album.getDrawable()).getBitmap().getHeight() < 800);
    }

    @Test
    public void switchTurnsToTheFrontCamera() {
        CameraActivity camera = openCamera();

        camera.findViewById(R.id.switchCamera).performClick();

        assertTrue(((CameraPreview) camera.findViewById(R.id.cameraPreview)).isFrontCamera());
    }

    @Test
    public void backCameraWithFlashModesHasAFlashLight() {
        CameraActivity camera = openCamera();

        // There is no switch here, so this checks the back camera the screen starts with.
        assertTrue(((CameraPreview) camera.findViewById(R.id.cameraPreview)).hasFlashLight());
    }
}
