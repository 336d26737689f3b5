/*
 * Shows the details of one photo Spec received as a serializable intent extra and, depending on
 * activity_switch, lets the user either pick a gallery image to check against it or go to
 * CameraActivity. onCreate reads the extras and builds the option list, onStart fills the text
 * views from the Spec, and hideShowItem toggles the option adapter between expanded and collapsed.
 * A picked image goes from onActivityResult through a 10 MB size check into checkPhoto, which
 * uploads it Base64-encoded with the spec id as JSON and opens DetectionResultActivity when the
 * reply code is "200".
 */
package com.cymezo.ErcunIDPhoto.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.activity.base.BaseActivity;
import com.cymezo.ErcunIDPhoto.adapter.SpecOptionAdapter;
import com.cymezo.ErcunIDPhoto.api.ApiClient;
import com.cymezo.ErcunIDPhoto.api.ApiService;
import com.cymezo.ErcunIDPhoto.domain.Spec;
import com.cymezo.ErcunIDPhoto.domain.bean.CheckResultBean;
import com.cymezo.ErcunIDPhoto.util.FileSaver;
import com.cymezo.ErcunIDPhoto.util.ListViewHelper;
import com.cymezo.ErcunIDPhoto.view.CustomToast;
import com.cymezo.ErcunIDPhoto.view.LittleCircleView;
import com.cymezo.ErcunIDPhoto.view.SpecColor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpecInfoActivity extends BaseActivity {
    /**
     * Request code for the gallery pick; onActivityResult ignores results carrying any other code.
     */
    public static final int pickRequestCode = 1001;

    private TextView titleText;
    private TextView pixelSizeText;
    private TextView paperSizeText;
    private TextView resolutionTitleText;
    private TextView resolutionText;
    private TextView fileSizeTitleText;
    private TextView fileSizeText;
    private TextView formatTitleText;
    private TextView formatText;
    private LittleCircleView colorCircleView;
    private ListView optionListView;
    private TextView showHideText;
    private Button checkButton;

    private Spec spec;
    private SpecOptionAdapter optionAdapter;

    private ProgressDialog progressDialog;

    private int activitySwitch = 0; //这个变量用来判断是检测照片的

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_spec_details);

        // The Spec extra has to be present: the adapter and onStart use it without a null check.
        spec = (Spec) getIntent().getSerializableExtra("spec");
        activitySwitch = getIntent().getIntExtra("activity_switch", 0);

        initViews();
        optionAdapter = new SpecOptionAdapter(this, spec);
        optionListView.setAdapter(optionAdapter);
        // Height is recomputed here after the adapter is set and again after each expand or
        // collapse in hideShowItem.
        ListViewHelper.setListViewHeight(optionListView);
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.spec_info_title);
        pixelSizeText = (TextView) findViewById(R.id.spec_info_px_tv);
        paperSizeText = (TextView) findViewById(R.id.spec_info_paper_tv);
        resolutionTitleText = (TextView) findViewById(R.id.spec_info_res_tv_title);
        resolutionText = (TextView) findViewById(R.id.spec_info_res_tv);
        fileSizeTitleText = (TextView) findViewById(R.id.spec_info_file_len_tv_title);
        fileSizeText = (TextView) findViewById(R.id.spec_info_file_len_tv);
        formatTitleText = (TextView) findViewById(R.id.spec_info_format_tv_title);
        formatText = (TextView) findViewById(R.id.spec_info_format_tv);
        colorCircleView = (LittleCircleView) findViewById(R.id.spec_info_circle);
        optionListView = (ListView) findViewById(R.id.spec_info_list_view);
        showHideText = (TextView) findViewById(R.id.spec_info_show_hide_button);
        checkButton = (Button) findViewById(R.id.spec_info_button);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请稍等...");
    }

    @Override
    protected void onStart() {
        super.onStart();

        titleText.setText(spec.getName());

        // background_color holds a JSON array that is parsed into SpecColor objects for the circle
        // view.
        List<SpecColor> specColorList = JSON.parseArray(spec.getBackground_color(), SpecColor.class);
        colorCircleView.setLists(specColorList);

        // Example: width 300 and height 400 give "300×400px".
        pixelSizeText.setText(spec.getWidth_px() + "×" + spec.getHeight_px() + "px");
        // Non-empty size options are appended in parentheses, e.g. 25, 35 and options "x" give
        // "25×35mm(x)"; otherwise only the millimetre size is shown.
        if (spec.getSize_options() == null || "".equals(spec.getSize_options())) {
            paperSizeText.setText(spec.getWidth_mm() + "×" + spec.getHeight_mm() + "mm");
        } else {
            paperSizeText.setText(spec.getWidth_mm() + "×" + spec.getHeight_mm()
                    + "mm" + "(" + spec.getSize_options() + ")");
        }
        // A missing or empty ppi hides both the title and the value view; photo format below
        // follows the same rule.
        if (spec.getPpi() == null || "".equals(spec.getPpi())) {
            resolutionTitleText.setVisibility(View.GONE);
            resolutionText.setVisibility(View.GONE);
        } else {
            resolutionText.setText(spec.getPpi());
        }

        updateFileSize();

        if (spec.getPhoto_format() == null || "".equals(spec.getPhoto_format())) {
            formatTitleText.setVisibility(View.GONE);
            formatText.setVisibility(View.GONE);
        } else {
            formatText.setText(spec.getPhoto_format());
        }

        // The label follows the adapter state on every start; the collapsed label counts the
        // options minus 5, e.g. 8 options read as 3 more.
        if (optionAdapter.isExpanded()) {
            showHideText.setText("收起选项");
        } else {
            showHideText.setText("查看其余" + (optionAdapter.getOptionCount() - 5) + "项");
        }

        // Same test as checkOrTakePic: 0 means check a picked photo, any other value means take a
        // new one.
        if (activitySwitch == 0) {
            checkButton.setText("选择照片去检测");
        } else {
            checkButton.setText("去拍证件照");
        }
    }

    /**
     * Toggles the adapter and sets the label for the new state, then recomputes the list height
     * because expanding or collapsing changes what the list shows.
     */
    public void hideShowItem(View view) {
        if (optionAdapter.isExpanded()) {
            optionAdapter.collapse();
            showHideText.setText("查看其余" + (optionAdapter.getOptionCount() - 5) + "项");
        } else {
            optionAdapter.expand();
            showHideText.setText("收起选项");
        }

        ListViewHelper.setListViewHeight(optionListView);
    }

    public void checkOrTakePic(View view) {
        if (activitySwitch == 0) {
            pickImage();
        } else {
            takePic();
        }
    }

    /**
     * The chosen image comes back in onActivityResult under pickRequestCode.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, pickRequestCode);
    }

    private void takePic() {
        // The camera screen gets the same Spec; no result is expected back.
        Intent cameraIntent = new Intent(SpecInfoActivity.this, CameraActivity.class);
        cameraIntent.putExtra("spec", spec);
        startActivity(cameraIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled picks, missing data and other request codes.
        if (resultCode == RESULT_OK && data != null && requestCode == pickRequestCode) {
            Uri uri = data.getData();
            // FileSaver turns the content Uri into a file path so the size can be read here and
            // the file encoded in checkPhoto.
            File file = new File(FileSaver.getPath(uri, this));

            //超过10MB的图片不检测
            if (file.length() > 10485760L) {
                Toast.makeText(this, "图片文件过大，无法进行正常检测，请换其他相片", Toast.LENGTH_SHORT).show();
            } else {
                checkPhoto(file.getPath());
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Limits are strings in bytes shown as whole KB by integer division, e.g. "51200" gives 50 and
     * "51300" also gives 50; an empty or missing string counts as no limit.
     */
    private void updateFileSize() {
        Integer fileSizeUpperLimit = null;
        if (spec.getFile_size_max() != null && !"".equals(spec.getFile_size_max())) {
            fileSizeUpperLimit = Integer.valueOf(spec.getFile_size_max()) / 1024;
        }

        Integer fileSizeLowerLimit = null;
        if (spec.getFile_size_min() != null && !"".equals(spec.getFile_size_min())) {
            fileSizeLowerLimit = Integer.valueOf(spec.getFile_size_min()) / 1024;
        }

        if (fileSizeUpperLimit == null && fileSizeLowerLimit == null) {
            fileSizeTitleText.setVisibility(View.GONE);
            fileSizeText.setVisibility(View.GONE);
        }

        // With only a lower bound the text reads "not less than N KB", with only an upper bound
        // "not more than N KB", with both "min～max KB", e.g. 10～50KB.
        if (fileSizeUpperLimit == null) {
            fileSizeText.setText("不小于" + fileSizeLowerLimit + "KB");
        } else if (fileSizeLowerLimit == null) {
            fileSizeText.setText("不大于" + fileSizeUpperLimit + "KB");
        } else {
            fileSizeText.setText(fileSizeLowerLimit + "～" + fileSizeUpperLimit + "KB");
        }
    }

    /**
     * Reads the whole file into a Base64 string and sends spec_id and file as one JSON body; the
     * progress dialog stays up until one of the callbacks dismisses it.
     */
    private void checkPhoto(final String filePath) {
        progressDialog.show();
        String base64File = FileSaver.encodeBase64(filePath);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Map<String, String> map = new HashMap<>();
        map.put("spec_id", spec.getSpec_id());
        map.put("file", base64File);
        String json = JSON.toJSONString(map);

        Call<CheckResultBean> checkBeanCall = apiService
                .checkPhoto(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
        checkBeanCall.enqueue(new Callback<CheckResultBean>() {
            @Override
            public void onResponse(Call<CheckResultBean> call, Response<CheckResultBean> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (response.body() != null && !("").equals(response.body())) {
                    CheckResultBean checkResultBean = response.body();

                    // A reply carrying an error means face detection failed; otherwise only code
                    // "200" counts as success and any other code shows a retry message.
                    if (checkResultBean.getError() != null) {
                        CustomToast.makeText(SpecInfoActivity.this, "没有检测到人脸或人脸过多",
                                Html.fromHtml("请上传<font color='#beaaff'>单张人脸</font>证件照哦"), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (!checkResultBean.getCode().equals("200")) {
                            android.widget.Toast.makeText(SpecInfoActivity.this, "检测失败，请重试", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // The result screen gets a file Uri built from the picked path,
                            // together with the Spec and the full check result.
                            Uri uri = Uri.parse("file://" + filePath);
                            Intent intent = new Intent(SpecInfoActivity.this, DetectionResultActivity.class);
                            intent.putExtra("spec", spec);
                            intent.putExtra("uri", uri);
                            intent.putExtra("result", checkResultBean);
                            startActivity(intent);
                        }
                    }
                } else {
                    android.widget.Toast.makeText(SpecInfoActivity.this, "检测失败，请重试", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            /**
             *上传失败执行，无网络，服务器错误等
             */
            @Override
            public void onFailure(Call<CheckResultBean> call, Throwable t) {
                // Only the dialog and a toast are handled here; the user has to start the check
                // again.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                android.widget.Toast.makeText(SpecInfoActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

}
