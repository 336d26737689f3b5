package com.cymezo.idPhotoVerify.ui.camera;

import static com.cymezo.ErcunIDPhoto.Screens.home;
import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.idPhotoVerify.ui.edit.PictureEditActivity;
import com.cymezo.idPhotoVerify.ui.spec.SpecInfoActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pictures a user picks, and the way from the home screen to a made photo in the editor. */
public final class Photos {
    public static final int BACKGROUND = Color.rgb(67, 143, 219);

    private Photos() {
    }

    /** A JPEG of a person (face and shoulders) before a plain blue wall, or of the wall alone. */
    public static File picture(String name, int width, int height, boolean person) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACKGROUND);
        if (person) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(40, 40, 60));
            canvas.drawOval(new RectF(width * 0.15f, height * 0.62f, width * 0.85f, height * 1.3f), paint);
            paint.setColor(Color.rgb(232, 190, 160));
            canvas.drawOval(new RectF(width * 0.32f, height * 0.2f, width * 0.68f, height * 0.62f), paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The first spec of the home screen in its detail screen. */
    public static SpecInfoActivity openSpecInfo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = home().get();
        RecyclerView specs = main.findViewById(R.id.specs);
        waitUntil(() -> specs.getChildCount() == 6);
        specs.getChildAt(0).performClick();
        return next(main, SpecInfoActivity.class);
    }

    /** Picks the file in the gallery the "从相册选择" button opens. */
    public static void pickFromAlbum(Activity screen, File file) {
        screen.findViewById(R.id.album).performClick();
        shadowOf(screen).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        Intent pick = started.intent;
        if (!Intent.ACTION_PICK.equals(pick.getAction()) || started.requestCode != 2222) {
            throw new AssertionError("opened " + pick);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** From the home screen through the album pick of a portrait to the editor. */
    public static PictureEditActivity openEditor() throws IOException {
        SpecInfoActivity info = openSpecInfo();
        pickFromAlbum(info, picture("portrait", 600, 800, true));
        return next(info, PictureEditActivity.class);
    }
}
