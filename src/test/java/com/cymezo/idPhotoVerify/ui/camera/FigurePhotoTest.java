package com.cymezo.idPhotoVerify.ui.camera;

import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.idPhotoVerify.GlobalConfig;
import com.cymezo.idPhotoVerify.model.http.FigureResult;
import com.cymezo.idPhotoVerify.ui.edit.FigurePictureEditActivity;
import com.cymezo.idPhotoVerify.ui.order.SerialNumberActivity;
import com.cymezo.idPhotoVerify.ui.preview.HuaweiFigurePreviewActivity;
import com.cymezo.idPhotoVerify.ui.spec.TotalSpecActivity;
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FigurePhotoTest extends BackendTest {
    @Before
    public void grantAndForget() {
        GlobalConfig.groupResults = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void portraitFromTheCatalogueToTheOrder() throws IOException {
        TotalSpecActivity catalogue = Robolectric.buildActivity(TotalSpecActivity.class).setup().get();
        RecyclerView groups = catalogue.findViewById(R.id.groupList);
        RecyclerView specs = catalogue.findViewById(R.id.speclist);
        waitUntil(() -> groups.getChildCount() == 4);
        groups.getChildAt(3).performClick();
        waitUntil(() -> texts(specs).contains("职业形象照"));
        specs.getChildAt(0).performClick();
        CameraFigureActivity camera = next(catalogue, CameraFigureActivity.class);
        assertEquals("职业形象照", ((FigureResult) camera.getIntent().getParcelableExtra("spec")).getName());

        camera.findViewById(R.id.album).performClick();
        Intent album = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).getNextStartedActivity();
        shadowOf(camera).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(WeddingPhotoTest.photo(true))));
        FigurePictureEditActivity editor = next(camera, FigurePictureEditActivity.class);
        ImageView image = editor.findViewById(R.id.image);
        waitUntil(() -> image.getDrawable() != null);
        RecyclerView backdrops = editor.findViewById(R.id.backdropList);
        assertEquals(3, backdrops.getAdapter().getItemCount());

        shadowOf(editor).clickMenuItem(R.id.next);
        HuaweiFigurePreviewActivity preview = next(editor, HuaweiFigurePreviewActivity.class);
        waitUntil(() -> ((ImageView) preview.findViewById(R.id.paperPreview)).getDrawable() != null);

        preview.findViewById(R.id.storage).performClick();
        Intent[] order = new Intent[1];
        waitUntil(() -> (order[0] = shadowOf(preview).getNextStartedActivity()) != null);
        assertEquals(SerialNumberActivity.class.getName(), order[0].getComponent().getClassName());
        assertEquals("figure", order[0].getStringExtra("type"));
        assertTrue(order[0].getSerializableExtra("serialNumber").toString().contains("serialNumber=F"));

        preview.findViewById(R.id.printing).performClick();
        waitUntil(() -> (order[0] = shadowOf(preview).getNextStartedActivity()) != null);
        assertEquals(PrintingWebActivity.class.getName(), order[0].getComponent().getClassName());

        shadowOf(preview).clickMenuItem(R.id.next);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        Intent retake = shadowOf(preview).getNextStartedActivity();
        assertEquals(CameraFigureActivity.class.getName(), retake.getComponent().getClassName());
    }
}
