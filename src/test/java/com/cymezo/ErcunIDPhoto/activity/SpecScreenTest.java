/*
 * Tests the spec detail screen reached through the search screen: the spec's figures, its
 * collapsible option list, a gallery photo sent for checking, the camera route, and the refusal of
 * a too-large or unreadable pick. With activity_switch 0 the main button picks a photo, and with 1
 * it opens CameraActivity with the spec as an extra.
 */
package com.cymezo.ErcunIDPhoto.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.Album;
import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.Screens;
import com.cymezo.ErcunIDPhoto.domain.bean.CheckResultBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpecScreenTest extends BackendTest {
    /**
     * Reads the text of the view with this id, which must be a TextView or the cast fails.
     */
    private static String text(SpecInfoActivity spec, int id) {
        return ((TextView) spec.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSpecExpandsItsOptionsAndChecksAGalleryPhoto() throws Exception {
        SpecInfoActivity spec = SpecSearchScreenTest.searchAndOpen(0, "一寸", "一寸");
        assertEquals("一寸", text(spec, R.id.spec_info_title));
        assertEquals("295×413px", text(spec, R.id.spec_info_px_tv));
        assertEquals("25×35mm", text(spec, R.id.spec_info_paper_tv));
        assertEquals("300", text(spec, R.id.spec_info_res_tv));
        assertEquals("10～200KB", text(spec, R.id.spec_info_file_len_tv));
        assertEquals("jpg", text(spec, R.id.spec_info_format_tv));
        ListView options = spec.findViewById(R.id.spec_info_list_view);
        // Collapsed, the list shows five option rows and the toggle offers the remaining one;
        // expanded, it shows all six.
        assertEquals(5, options.getAdapter().getCount());
        assertEquals("查看其余1项", text(spec, R.id.spec_info_show_hide_button));
        spec.findViewById(R.id.spec_info_show_hide_button).performClick();
        assertEquals(6, options.getAdapter().getCount());
        assertEquals("收起选项", text(spec, R.id.spec_info_show_hide_button));

        assertEquals("选择照片去检测", text(spec, R.id.spec_info_button));
        spec.findViewById(R.id.spec_info_button).performClick();
        // Album.portrait makes an image of exactly the spec's 295×413 px.
        Album.pick(spec, Album.portrait(295, 413));
        // The check result travels as a serializable extra on the intent that opens
        // DetectionResultActivity.
        Intent result = Album.started(spec);
        assertEquals(DetectionResultActivity.class.getName(), result.getComponent().getClassName());
        CheckResultBean check = (CheckResultBean) result.getSerializableExtra("result");
        // Right size, file size and format; the light-blue backdrop is none of the spec's colours.
        assertEquals(Integer.valueOf(1), check.getResult().getPx_and_mm());
        assertEquals(Integer.valueOf(0), check.getResult().getBackground_color());
        // The overall result is 0 even though the size rule passes.
        assertEquals(0, check.getCheck_result());
    }

    @Test
    public void withTheCameraSwitchTheButtonOpensTheCamera() {
        SpecInfoActivity spec = SpecSearchScreenTest.searchAndOpen(1, "身份证", "身份证");
        assertEquals("去拍证件照", text(spec, R.id.spec_info_button));
        spec.findViewById(R.id.spec_info_button).performClick();
        Intent camera = Album.started(spec);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The spec reaches the camera as a serializable extra.
        assertEquals("身份证", ((com.cymezo.ErcunIDPhoto.domain.Spec) camera.getSerializableExtra("spec")).getName());
    }

    @Test
    public void aPhotoOverTenMegabytesIsNotSentAndAnUnreadableOneHasNoFace() throws Exception {
        SpecInfoActivity spec = SpecSearchScreenTest.searchAndOpen(0, "一寸", "一寸");
        File large = File.createTempFile("large", ".jpg");
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            // setLength makes a file of 10485761 bytes, one byte over 10 × 1024 × 1024, without
            // writing any content, and that file is refused with a plain text toast.
            file.setLength(10485761L);
        }
        spec.findViewById(R.id.spec_info_button).performClick();
        Album.pick(spec, large);
        assertEquals("图片文件过大，无法进行正常检测，请换其他相片", ShadowToast.getTextOfLatestToast());

        File broken = File.createTempFile("broken", ".jpg");
        java.nio.file.Files.write(broken.toPath(), "not a photo".getBytes());
        spec.findViewById(R.id.spec_info_button).performClick();
        Album.pick(spec, broken);
        // The face message comes as a custom-view toast after a background check, so the wait
        // needs both a toast and its view.
        Screens.waitUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
        TextView first = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_first_line_tv);
        assertEquals("没有检测到人脸或人脸过多", first.getText().toString());
    }
}
