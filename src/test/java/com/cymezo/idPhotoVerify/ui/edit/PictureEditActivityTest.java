/*
 * Robolectric tests of the photo editor opened by Photos.openEditor. Results are read from the
 * first image in the images container and from the PhotoComposer singleton. The tests cover the
 * backdrop colour, the whitening slider applied on the device or by the server when the backend's
 * beautyVersion is changed, suits from the clothes catalogue including an empty one, the
 * custom-text length, saving into the preview screen with the same image key, and the back-press
 * confirmation. PhotoComposer state outlives a test, so the @After method calls setPrintable(true)
 * after every test.
 */
package com.cymezo.idPhotoVerify.ui.edit;

import static com.cymezo.ErcunIDPhoto.Screens.next;
import static com.cymezo.ErcunIDPhoto.Screens.texts;
import static com.cymezo.ErcunIDPhoto.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.idPhotoVerify.ui.camera.Photos;
import com.cymezo.idPhotoVerify.ui.preview.HuaweiPreviewActivity;
import com.cymezo.idPhotoVerify.util.PhotoComposer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PictureEditActivityTest extends BackendTest {
    /**
     * Casts without checking, so it assumes a bitmap is already shown in the first child;
     * otherwise it throws.
     */
    private static Bitmap shown(PictureEditActivity editor) {
        ViewGroup images = editor.findViewById(R.id.images);
        return ((BitmapDrawable) ((ImageView) images.getChildAt(0)).getDrawable()).getBitmap();
    }

    @Test
    public void backgroundColourIsPaintedBehindThePerson() throws Exception {
        PictureEditActivity editor = Photos.openEditor();
        RecyclerView colours = editor.findViewById(R.id.backdropList);

        // Child 2 of the colour list is chosen; the corner pixel (2, 2) must then be red, while
        // the width stays 295.
        colours.getChildAt(2).findViewById(R.id.item).performClick();

        assertEquals(Color.RED, shown(editor).getPixel(2, 2));
        assertEquals(295, shown(editor).getWidth());
    }

    @Test
    public void whiteningSliderLightensTheFace() throws Exception {
        PictureEditActivity editor = Photos.openEditor();
        // (147, 170) is sampled before and after as a point on the face; the server test's comment
        // gives that face colour as shot.
        int before = shown(editor).getPixel(147, 170);
        editor.findViewById(R.id.beautifyButton).performClick();
        RecyclerView items = editor.findViewById(R.id.beautifyItems);

        // Beauty rows load asynchronously; child 1 is the item whose slider sets "skinwhite".
        waitUntil(() -> items.getChildCount() > 1);
        items.getChildAt(1).performClick();
        // The seek bar is the second child of firstSeekLayout.
        SeekBar bar = (SeekBar) ((ViewGroup) editor.findViewById(R.id.firstSeekLayout)).getChildAt(1);
        bar.setProgress(5);
        // setProgress alone does not call onStopTrackingTouch, so the listener taken from the
        // shadow is called directly to end the drag.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        assertEquals(5, (int) PhotoComposer.INSTANCE.getBeautyParams().get("skinwhite"));
        int after = shown(editor).getPixel(147, 170);
        // Both colours go in the message in hex; the red channel must rise.
        assertTrue(Integer.toHexString(before) + " " + Integer.toHexString(after), Color.red(after) > Color.red(before));
    }

    @Test
    public void beautyGoesToTheServerWhenTheDeviceLibraryIsAnotherVersion() throws Exception {
        // Changes the configuration served by the stub before the editor opens, so the editor sees
        // beautyVersion 2 from the start.
        backend.data().getAsJsonObject("configurations").addProperty("beautyVersion", 2);
        PictureEditActivity editor = Photos.openEditor();
        editor.findViewById(R.id.beautifyButton).performClick();
        RecyclerView items = editor.findViewById(R.id.beautifyItems);
        waitUntil(() -> items.getChildCount() > 1);

        items.getChildAt(1).performClick();
        SeekBar bar = (SeekBar) ((ViewGroup) editor.findViewById(R.id.firstSeekLayout)).getChildAt(1);
        bar.setProgress(5);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        // The face (232, 190, 160 as shot) comes back lightened by the server, not by the device.
        waitUntil(() -> Color.green(PhotoComposer.INSTANCE.getCurrent().getPixel(147, 170)) > 205);
        // On the server path no device-side beauty parameters are kept.
        assertNull(PhotoComposer.INSTANCE.getBeautyParams());
    }

    @After
    public void deviceBeautyAgain() {
        PhotoComposer.INSTANCE.setPrintable(true);
    }

    @Test
    public void suitFromTheCatalogueDressesThePhoto() throws Exception {
        PictureEditActivity editor = Photos.openEditor();
        editor.findViewById(R.id.clothButton).performClick();
        RecyclerView clothes = editor.findViewById(R.id.clothList);
        waitUntil(() -> clothes.getChildCount() > 0);

        clothes.getChildAt(0).findViewById(R.id.clothView).performClick();

        // Once the composer has a back source, (147, 400), low in the picture, must carry the suit
        // colour 0xff202124.
        waitUntil(PhotoComposer.INSTANCE::hasBackSource);
        assertEquals(0xff202124, PhotoComposer.INSTANCE.getCurrent().getPixel(147, 400));
    }

    @Test
    public void anEmptyClothesCatalogueStillShowsTheSuitPanel() throws Exception {
        // Replaces the clothes route with an answer whose data array is empty.
        backend.route("GET clothes", q -> {
            JsonObject answer = new JsonObject();
            answer.add("data", new JsonArray());
            return answer;
        });
        PictureEditActivity editor = Photos.openEditor();
        editor.findViewById(R.id.clothButton).performClick();

        waitUntil(() -> editor.findViewById(R.id.changeClothShowRegion).getVisibility() == View.VISIBLE);
        // The panel shows even though it holds zero rows.
        assertEquals(0, ((RecyclerView) editor.findViewById(R.id.clothList)).getChildCount());
    }

    @Test
    public void customTextIsAddedWhereTheSpecAllowsIt() throws Exception {
        // Edits spec 1's photo params on the backend before opening, allowing custom text with a
        // box height of 60.
        JsonObject params = backend.specById(1).getAsJsonObject("photoParams");
        params.addProperty("can_custom_text", true);
        params.addProperty("custom_text_box_height", 60);
        PictureEditActivity editor = Photos.openEditor();

        editor.findViewById(R.id.custom).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEdit(dialog.getWindow().getDecorView());
        // Forty characters are entered; the assertion below expects the composer to keep 30.
        input.setText("0123456789012345678901234567890123456789");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !dialog.isShowing());

        assertEquals(30, PhotoComposer.INSTANCE.getCustomText().length());
        // (2, 410) falls in the text box added below the picture, and it must be white.
        assertEquals(Color.WHITE, shown(editor).getPixel(2, 410));
    }

    @Test
    public void saveOpensThePreviewOfTheConfiguredClass() throws Exception {
        PictureEditActivity editor = Photos.openEditor();

        // Save is the options menu item R.id.next.
        shadowOf(editor).clickMenuItem(R.id.next);

        HuaweiPreviewActivity preview = next(editor, HuaweiPreviewActivity.class);
        assertEquals(editor.getIntent().getStringExtra("image key"), preview.getIntent().getStringExtra("image key"));
    }

    @Test
    public void backAsksBeforeGivingUpThePhoto() throws Exception {
        PictureEditActivity editor = Photos.openEditor();

        // Calls onBackPressed directly rather than sending a key event.
        editor.onBackPressed();

        Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil(() -> texts(dialog.getWindow().getDecorView()).contains("您确定放弃当前证件照吗"));
        // While the dialog is asking, the editor must not be finishing.
        assertTrue(!editor.isFinishing());
    }

    /**
     * Depth-first search for the first EditText under the view, returning null when none is found;
     * used to reach the dialog's input.
     */
    private static EditText findEdit(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
