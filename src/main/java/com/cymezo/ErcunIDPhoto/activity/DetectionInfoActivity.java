/*
 * Shows the per-item breakdown of one photo check. It reads a Spec, a CheckResult and the photo
 * Uri from the launching Intent, writes each required value beside its pass or fail verdict, and
 * hands further items to DetectionInfoAdapter. A row is hidden when the Spec gives no requirement
 * for it. The photo is loaded with Fresco, and the view's width is then set from the loaded
 * image's aspect ratio. The background-colour swatches are parsed from the Spec's JSON in onStart.
 */
package com.cymezo.ErcunIDPhoto.activity;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.adapter.DetectionInfoAdapter;
import com.cymezo.ErcunIDPhoto.activity.base.BaseActivity;
import com.cymezo.ErcunIDPhoto.domain.CheckResult;
import com.cymezo.ErcunIDPhoto.domain.Spec;
import com.cymezo.ErcunIDPhoto.util.ListViewHelper;
import com.cymezo.ErcunIDPhoto.view.LittleCircleView;
import com.cymezo.ErcunIDPhoto.view.SpecColor;

import java.util.List;

/**
 * 显示照片检查结果的界面
 */
public class DetectionInfoActivity extends BaseActivity {

    private ListView listView;
    private DetectionInfoAdapter adapter;
    private List<String> infoList;
    private LittleCircleView circleView;
    /**
     * These three are read once in onCreate, and every bind method and onStart dereference them,
     * so the launching Intent must carry the "spec", "result" and "uri" extras.
     */
    private Spec spec;
    private CheckResult result;
    private Uri uri;

    private TextView pxLabel, pxResult;
    private TextView paperLabel, paperResult;
    private TextView fileLenTitle, fileLenLabel, fileLenResult;
    private TextView resTitle, resLabel, resResult;
    private TextView formatTitle, formatLabel, formatResult;
    private TextView circleResult;
    private SimpleDraweeView photoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detection_info);
        // initViews has to run before bindData, which writes into the views. The extras must be
        // read before bindData and before the adapter is built, because both dereference spec and
        // result.
        initViews();
        spec = (Spec) getIntent().getSerializableExtra("spec");
        result = (CheckResult) getIntent().getSerializableExtra("result");
        uri = getIntent().getParcelableExtra("uri");
        bindData();
        adapter = new DetectionInfoAdapter(this, spec, result);
        listView.setAdapter(adapter);

        // This runs only after setAdapter, so the list already has its adapter when the helper
        // sizes it.
        ListViewHelper.setListViewHeight(listView);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.detection_list_view);
        circleView = (LittleCircleView) findViewById(R.id.detection_info_circle);
        pxLabel = (TextView) findViewById(R.id.detection_info_px_tv);
        pxResult = (TextView) findViewById(R.id.detection_info_px_result);
        paperLabel = (TextView) findViewById(R.id.detection_info_paper_tv);
        paperResult = (TextView) findViewById(R.id.detection_info_paper_result);
        fileLenTitle = (TextView) findViewById(R.id.detection_info_file_len_tv_title);
        fileLenLabel = (TextView) findViewById(R.id.detection_info_file_len_tv);
        fileLenResult = (TextView) findViewById(R.id.detection_info_file_len_result);
        resTitle = (TextView) findViewById(R.id.detection_info_res_tv_title);
        resLabel = (TextView) findViewById(R.id.detection_info_res_tv);
        resResult = (TextView) findViewById(R.id.detection_info_res_result);
        formatTitle = (TextView) findViewById(R.id.detection_info_format_tv_title);
        formatLabel = (TextView) findViewById(R.id.detection_info_format_tv);
        formatResult = (TextView) findViewById(R.id.detection_info_format_result);
        circleResult = (TextView) findViewById(R.id.detection_info_circle_result);
        photoView = (SimpleDraweeView) findViewById(R.id.detection_image);
    }

    private void bindData() {
        // 像素
        pxLabel.setText(spec.getWidth_px() + "×" + spec.getHeight_px() + "px");
        setResultText(pxResult, result.getPx_and_mm());
        // 尺寸
        paperLabel.setText(spec.getWidth_mm() + "×" + spec.getHeight_mm() + "mm"
                + ((spec.getSize_options() == null || "".equals(spec.getSize_options())) ? ""
                : ("(" + spec.getSize_options() + ")")));
        setResultText(paperResult, result.getPx_and_mm());

        // bindFileSize sets only the requirement label and may hide the row. The verdict is
        // written on the next line whether or not the row is visible.
        bindFileSize();
        setResultText(fileLenResult, result.getFile_size());
        // 分辨率
        setOptionalRow(resTitle, resLabel, resResult, result.getPpi(), spec.getPpi());
        // 照片格式
        setOptionalRow(formatTitle, formatLabel, formatResult, result.getPhoto_format(), spec.getPhoto_format());
        // 背景色
        setResultText(circleResult, result.getBackground_color());

        // 图片加载完成后按宽高比调整显示宽度
        BaseControllerListener listener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                // A null info leaves nothing to measure, so the view keeps its layout width.
                if (imageInfo == null) {
                    return;
                }
                ImageInfo info = (ImageInfo) imageInfo;
                ViewGroup.LayoutParams params = photoView.getLayoutParams();
                // Width is the image's width-to-height ratio times the fixed layout height. For
                // example, a 600×800 image in a 400px-high view gets width 0.75 × 400 = 300.
                params.width = (int) (info.getWidth() / ((float) info.getHeight()) * params.height);
                photoView.setLayoutParams(params);
            }
        };

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener).setUri(uri)
                .build();
        // Assigning the controller starts the load, and the listener above resizes the view once
        // the final image arrives.
        photoView.setController(controller);
    }

    /**
     * Turns the Spec's byte limits (strings) into whole kilobytes and picks one of four label
     * forms. An absent or empty limit counts as no bound, and a non-numeric one throws
     * NumberFormatException.
     */
    private void bindFileSize() {
        Integer high = null;
        Integer low = null;
        if(spec.getFile_size_max() != null && !"".equals(spec.getFile_size_max())) {
            // Integer division truncates. For example, "204800" becomes 200 KB and "1000" becomes
            // 0 KB.
            high = Integer.valueOf(spec.getFile_size_max()) / 1024;
        }
        if(spec.getFile_size_min() != null && !"".equals(spec.getFile_size_min())) {
            low = Integer.valueOf(spec.getFile_size_min()) / 1024;
        }
        // Both limits absent hides the whole row. Only a minimum gives "不小于 N KB", only a maximum
        // gives "不大于 N KB", and both give a range such as "10～200KB".
        if(high == null && low == null) {
            // 限制为 null, 隐藏起来
            fileLenTitle.setVisibility(View.GONE);
            fileLenLabel.setVisibility(View.GONE);
            fileLenResult.setVisibility(View.GONE);
        } else if(high == null) {
            fileLenLabel.setText("不小于" + low + "KB");
        } else if(low == null) {
            fileLenLabel.setText("不大于" + high + "KB");
        } else {
            fileLenLabel.setText(low + "～" + high + "KB");
        }
    }

    /**
     * A value of 1 shows "通过" in black, and any other non-null value shows "不通过" in red. A null
     * value leaves the view's text and colour as they are.
     */
    private void setResultText(TextView textView, Integer integer) {
        if (integer != null && !"".equals(integer)) {
            textView.setText(integer == 1 ? "通过" : "不通过");
            textView.setTextColor(Color.parseColor(integer == 1 ? "#000000" : "#ff4e72"));
        }
    }

    /**
     * Hides the title, label and result together when the Spec's requirement string is null or
     * empty. Otherwise it shows the requirement and its verdict.
     */
    private void setOptionalRow(TextView title, TextView labelView, TextView resultView, Integer result, String spec) {
        if(TextUtils.isEmpty(spec)) {
            title.setVisibility(View.GONE);
            labelView.setVisibility(View.GONE);
            resultView.setVisibility(View.GONE);
        } else {
            labelView.setText(spec);
            setResultText(resultView, result);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Spec's background_color is parsed as a JSON array of SpecColor on every onStart, so
        // the swatches are rebuilt each time the activity returns to the foreground.
        List<SpecColor> colors = JSON.parseArray(spec.getBackground_color(), SpecColor.class);
        circleView.setLists(colors);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up item closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
