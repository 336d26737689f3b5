/*
 * Opens the enlarged-picture screen from a blank activity with a photo path and its 295×413 size,
 * then checks that the picture is 206 dp wide with its height scaled by that ratio, and that the
 * exit control finishes the screen.
 */
package com.cymezo.ErcunIDPhoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.Screens;
import com.cymezo.ErcunIDPhoto.util.DensityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreviewPictureActivityTest extends BackendTest {
    @Test
    public void enlargedPhotoKeepsItsRatioAndTheExitClosesIt() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewPictureActivity.start(from, "photos/e1.jpg", new ArrayList<>(Arrays.asList(295, 413)));
        PreviewPictureActivity preview = Screens.next(from, PreviewPictureActivity.class);

        View picture = preview.findViewById(R.id.iv_preview_picture);
        int width = DensityUtil.dp2px(preview, 206);
        assertEquals(width, picture.getLayoutParams().width);
        // The height is width × 413/295 = width × 1.4, truncated, so a width of 206 px gives (int)
        // 288.4 = 288.
        assertEquals((int) (413f / 295 * width), picture.getLayoutParams().height);

        preview.findViewById(R.id.tv_original_picture_exit).performClick();
        assertTrue(preview.isFinishing());
    }
}
