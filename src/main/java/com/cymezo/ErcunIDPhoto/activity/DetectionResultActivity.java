/*
 * Shows whether a checked photo passed, and offers the next step. On failure it opens
 * CameraActivity with the Spec. On success it lets the user pick another gallery image; the image
 * is base64-encoded, posted with the spec id to checkPhoto, and the reply replaces checkResult and
 * imageUri before the view is redrawn. A share dialog opens over the screen at creation and posts
 * a web link to the WEIXIN_CIRCLE platform. loadMore passes the current nested result, Uri and
 * Spec to DetectionInfoActivity.
 */
package com.cymezo.ErcunIDPhoto.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.activity.base.BaseActivity;
import com.cymezo.ErcunIDPhoto.api.ApiClient;
import com.cymezo.ErcunIDPhoto.api.ApiService;
import com.cymezo.ErcunIDPhoto.domain.Spec;
import com.cymezo.ErcunIDPhoto.domain.bean.CheckResultBean;
import com.cymezo.ErcunIDPhoto.util.ActivityUtil;
import com.cymezo.ErcunIDPhoto.util.FileSaver;
import com.cymezo.ErcunIDPhoto.util.LogUtil;
import com.cymezo.ErcunIDPhoto.view.CustomToast;
import com.cymezo.ErcunIDPhoto.view.ShareDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetectionResultActivity extends BaseActivity {

    /**
     * The request code lets onActivityResult tell the gallery pick apart from other results.
     */
    public static final int REQUEST_CODE_PICK = 1001;

    private ImageView resultImage;
    private TextView resultText;
    private Button actionButton;
    private ShareDialog shareDialog;
    private Spec spec;
    /**
     * This starts as the Intent's "result" extra and is replaced by each successful recheck, so
     * updateResultView, loadMore and checkOrTake always act on the latest check.
     */
    private CheckResultBean checkResult;
    private Uri imageUri; // 检测照片的Uri

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_result);
        checkResult = (CheckResultBean)getIntent().getSerializableExtra("result");
        spec = (Spec) getIntent().getSerializableExtra("spec");
        imageUri = (Uri) getIntent().getParcelableExtra("uri");

        resultImage = (ImageView) findViewById(R.id.detection_result_img);
        resultText = (TextView) findViewById(R.id.detection_result_tv);
        actionButton = (Button) findViewById(R.id.detection_result_button);
        // The same dialog is shown by ImageCheckTask before the request and dismissed by either
        // network callback.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请稍等...");

        shareDialog = new ShareDialog(this, new ShareDialog.OnShareClickListener() {
            @Override
            public void onClick() {
                // When the app check fails, a message is shown and nothing is shared; the dialog
                // stays open.
                if (!ActivityUtil.isWechatInstalled(DetectionResultActivity.this)) {
                    LogUtil.showMessage("请先安装微信！", 1);
                    return;
                }
                UMImage thumb = new UMImage(DetectionResultActivity.this, R.mipmap.logo);

                String url = "http://www.share-site.example/mobile";
                String text = "证件照研究院App——全球证件照专业检测&拍摄平台";

                UMWeb web = new UMWeb(url);
                web.setThumb(thumb);
                web.setDescription(text);

                ShareAction shareAction = new ShareAction(DetectionResultActivity.this);
                // Only onResult dismisses the share dialog. onError and onCancel log and leave the
                // dialog open for another try.
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withText("证件照研究院")
                        .withMedia(web)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA platform) {
                                Log.e(className, "start");
                            }

                            @Override
                            public void onResult(SHARE_MEDIA platform) {
                                shareDialog.dismiss();
                            }

                            @Override
                            public void onError(SHARE_MEDIA platform, Throwable t) {
                                Log.e(className, "onError");
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA platform) {
                                Log.e(className, "onCancel");
                                LogUtil.showMessage("取消了分享", 1);
                            }
                        }).share();
            }
        });
        // The result view is filled before the share dialog is shown on top of it.
        updateResultView();
        shareDialog.show();
        // Being non-cancelable stops Back from simply dismissing the dialog. The key listener
        // below then handles Back itself, closing both the dialog and this activity.
        shareDialog.setCancelable(false);
        shareDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the dialog and the activity. Checking for repeat count 0
                // reacts only once to a held key.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    private void updateResultView() {
        // A check_result of 0 means failure, and any other value is treated as a pass. The button
        // label set here matches the branch checkOrTake will take.
        if (checkResult.getCheck_result() == 0) {
            resultImage.setImageResource(R.mipmap.fail_img);
            resultText.setText("检测不通过，照片不合格");
            resultText.setTextColor(Color.parseColor("#ff4e72"));
            actionButton.setText("去拍合格的证件照");
        } else {
            resultImage.setImageResource(R.mipmap.pass_img);
            resultText.setText("检测通过，照片合格");
            resultText.setTextColor(Color.parseColor("#00c06d"));
            actionButton.setText("继续检测另一张照片");
        }
    }

    /**
     * 查看照片检查详情
     * @param view
     */
    public void loadMore(View view) {
        // The nested result, not the whole bean, is sent under "result"; DetectionInfoActivity
        // reads that extra as a CheckResult.
        Intent intent = new Intent(this, DetectionInfoActivity.class);
        intent.putExtra("result", checkResult.getResult());
        intent.putExtra("uri", imageUri);
        intent.putExtra("spec", spec);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem i) {
        switch (i.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(i);
    }
    /**
     * 操作按钮: 重新拍照或文件系统中选择照片
     */
    public void checkOrTake(View view) {
        // The branch follows the same check_result test as updateResultView, so it does what the
        // button label says.
        if(checkResult.getCheck_result() == 0) {
            // 不合格, 去拍
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("spec", spec);
            startActivity(intent);
        }
        else {
            // 合格, 另一张
            Intent intent = new Intent(Intent.ACTION_PICK);
            // The gallery's reply comes back in onActivityResult with REQUEST_CODE_PICK.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_CODE_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or one with no data, is ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        if (requestCode == REQUEST_CODE_PICK) { //选择相册
            Uri uri = data.getData();
            // The content Uri is resolved to a file path so its size can be read and the file
            // encoded later.
            File target = new File(FileSaver.getPath(uri, this));
            // The limit is 3 × 1024 × 1024 = 3,145,728 bytes. Larger files get a warning and are
            // not uploaded.
            if (target.length() > 3 * 1024 * 1024) { // 如果图片大于3M那么提示用户文件过大，不予上传
                LogUtil.showWarning("图片文件过大，无法进行正常检测，请换其他相片");
            } else {
                new ImageCheckTask().execute(target.getPath());
            }
        }
    }

    /**
     * Encodes the picked file and sends it for checking. The progress dialog shown in onPreExecute
     * stays up until one of the Retrofit callbacks dismisses it.
     */
    private class ImageCheckTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The path is final so the response callback can build the new imageUri from it.
            final String path = params[0];
            String base64 = FileSaver.encodeBase64(path);
            ApiService apiService = ApiClient.getInstance()
                    .create(ApiService.class);
            Map<String, Object> items = new HashMap<>();
            // The request body is a JSON object with the Spec's id under "spec_id" and the base64
            // image under "file".
            items.put("spec_id", spec.getSpec_id());
            items.put("file", base64);
            String json = JSON.toJSONString(items);

            // enqueue returns at once and the task returns null right after. The outcome arrives
            // only through the callback, which Retrofit delivers on the Android main thread, so
            // the views can be updated there.
            apiService.checkPhoto(RequestBody.create(MediaType
                    .parse("application/json; charset=utf-8"), json))
                    .enqueue(new Callback<CheckResultBean>() {
                        @Override
                        public void onResponse(Call<CheckResultBean> call, Response<CheckResultBean> response) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // An empty body gets a generic retry toast. A server error message is
                            // shown as is, and any code other than "200" also gets the retry
                            // toast.
                            if (response.body() == null || "".equals(response.body())) {
                                Toast.makeText(
                                        DetectionResultActivity.this, "检测失败，请重试",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            CheckResultBean result = response.body();
                            if (result.getError() != null) {
                                Toast.makeText(
                                        DetectionResultActivity.this, result.getError(),
                                        Toast.LENGTH_SHORT).show();
                            } else if (!result.getCode().equals("200")) {
                                Toast.makeText(
                                        DetectionResultActivity.this, "检测失败，请重试",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // Only this branch changes state: the new bean and the local file
                                // Uri replace the old ones, and the view is redrawn to match.
                                checkResult = result;
                                imageUri = Uri.parse("file://" + path);
                                updateResultView();
                            }
                        }

                        @Override
                        public void onFailure(Call<CheckResultBean> call, Throwable t) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Any transport failure shows the same hint asking for a photo with
                            // exactly one face.
                            CustomToast.makeText(DetectionResultActivity.this, "没有检测到人脸或人脸过多",
                                    Html.fromHtml("请上传<font color='#beaaff'>单张人脸</font>证件照哦"), Toast.LENGTH_SHORT).show();
                        }
                    });
            return null;
        }
    }
}
