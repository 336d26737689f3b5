/*
 * Shows the seven shooting-environment scores of a photo just taken, as pass or fail against fixed
 * thresholds, beside the photo read from AppPaths.PHOTO_DIR. The file name, Spec and score array
 * come from the launching Intent. When every score is under its threshold, the button uploads the
 * base64 photo with the spec id and opens PreviewActivity with the server's result. Otherwise the
 * button simply finishes this activity.
 */
package com.cymezo.ErcunIDPhoto.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.activity.base.BaseActivity;
import com.cymezo.ErcunIDPhoto.config.AppPaths;
import com.cymezo.ErcunIDPhoto.api.ApiClient;
import com.cymezo.ErcunIDPhoto.api.ApiService;
import com.cymezo.ErcunIDPhoto.domain.Spec;
import com.cymezo.ErcunIDPhoto.domain.bean.UploadResultBean;
import com.cymezo.ErcunIDPhoto.util.FileSaver;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnvironmentVerifyActivity extends BaseActivity {

    private String fileName;
    private TextView facialLabel, sightLabel, eyesLabel, shoulderLabel, clothesLabel;
    private TextView abundantLabel, unbalanceLabel;
    private SimpleDraweeView photoView;
    private Button actionButton;
    /**
     * At least seven scores are needed, indices 0 to 6, or showResults and allChecksPass throw
     * ArrayIndexOutOfBoundsException.
     */
    private int[] results;
    private boolean passed;

    private Spec spec;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environment_verify);
        fileName = getIntent().getStringExtra("fileName");
        spec = (Spec)getIntent().getSerializableExtra("spec");
        // The extras are read before showResults, which uses fileName and results right away.
        results = getIntent().getIntArrayExtra("results");
        bindViews();
        showResults();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在制作...");
    }

    private void bindViews() {
        photoView = (SimpleDraweeView) findViewById(R.id.env_image_view);
        facialLabel = (TextView) findViewById(R.id.environment_verify_facial);
        sightLabel = (TextView) findViewById(R.id.environment_verify_sight);
        eyesLabel = (TextView) findViewById(R.id.environment_verify_eyes);
        shoulderLabel = (TextView) findViewById(R.id.environment_verify_shoulder);
        clothesLabel = (TextView) findViewById(R.id.environment_verify_clothes);
        abundantLabel = (TextView) findViewById(R.id.environment_verify_abundant);
        unbalanceLabel = (TextView) findViewById(R.id.environment_verify_unbalance);
        actionButton = (Button) findViewById(R.id.environment_verify_button);
    }

    private void showResults() {
        // The photo is loaded from the local file named by the "fileName" extra inside PHOTO_DIR.
        Uri uri = Uri.parse("file://" + AppPaths.PHOTO_DIR + "/" + fileName);
        photoView.setImageURI(uri);
        // Rows are filled in screen order, not index order: index 6 feeds the clothes row and
        // indices 4 and 5 follow it. The button is decided separately by allChecksPass, which
        // applies the same thresholds.
        setCheckItemResult(facialLabel, results[0] < 30);
        setCheckItemResult(sightLabel, results[1] < 35);
        setCheckItemResult(eyesLabel, results[2] < 20);
        setCheckItemResult(shoulderLabel, results[3] < 20);
        setCheckItemResult(clothesLabel, results[6] < 101);
        setCheckItemResult(abundantLabel, results[4] < 60);
        setCheckItemResult(unbalanceLabel, results[5] < 40);

        if (allChecksPass()) {
            actionButton.setText("制作证件照");
        } else {
            actionButton.setText("重新拍照");
        }

    }

    /**
     * Passes only when every score is strictly below its limit. For example, results[0] = 30
     * fails, because the limit for index 0 is "below 30". Both the button label and takePicOrCheck
     * depend on this.
     */
    private boolean allChecksPass() {
        return results[0] < 30 &&
                results[1] < 35 &&
                results[2] < 20 &&
                results[3] < 20 &&
                results[4] < 60 &&
                results[5] < 40 &&
                results[6] < 101;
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
     * A passing item is shown as "通过" in dark grey, and a failing one as "不通过" in red.
     */
    private void setCheckItemResult(TextView target, boolean result) {
        if (result) {
            target.setText("通过");
            target.setTextColor(Color.parseColor("#3b3e41"));
        } else {
            target.setText("不通过");
            target.setTextColor(Color.parseColor("#ff4e72"));
        }
    }

    /**
     * The action is decided by the same test that chose the button label in showResults.
     */
    public void takePicOrCheck(View view) {
        if (allChecksPass()) { //上传照片进行制作
            new PhotoUploadTask().execute();
        } else { //让用户重新拍照
            finish();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(EnvironmentVerifyActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    private class PhotoUploadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The file is encoded from the same PHOTO_DIR path shown in the image view, and sent
            // as JSON with "spec_id" and "file" keys.
            String base64Code = FileSaver.encodeBase64(AppPaths.PHOTO_DIR + "/" + fileName);
            ApiService service = ApiClient.getInstance()
                    .create(ApiService.class);
            Map<String, Object> items = new HashMap<>();
            items.put("spec_id", spec.getSpec_id());
            items.put("file", base64Code);
            String json = JSON.toJSONString(items);
            // The call returns at once, and the task returns null. The progress dialog is closed
            // only inside one of these callbacks.
            service.upload(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).enqueue(new Callback<UploadResultBean>() {
                @Override
                public void onResponse(Call<UploadResultBean> call, Response<UploadResultBean> response) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // An empty body and a transport failure both end with the same "制作证件照失败" toast
                    // and no navigation.
                    if (response.body() == null || "".equals(response.body())) {
                        showToast("制作证件照失败");
                        return;
                    }
                    // On success the server's result and the Spec are passed on. This activity is
                    // not finished, so Back returns here.
                    Intent intent = new Intent(EnvironmentVerifyActivity.this, PreviewActivity.class);
                    intent.putExtra("result", response.body().getResult());
                    intent.putExtra("spec", spec);
                    startActivity(intent);
                }

                @Override
                public void onFailure(Call<UploadResultBean> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showToast("制作证件照失败");
                }
            });
            return null;
        }
    }
}
