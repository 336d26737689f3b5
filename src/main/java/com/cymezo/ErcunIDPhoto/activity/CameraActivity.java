/*
 * Captures an ID photo from the camera or the gallery, checks it with the native face module, and
 * routes the user based on the outcome. takePic and onActivityResult both show the progress dialog
 * and pass image bytes to detectFace. On an io thread, detectFace decodes, rotates and shrinks the
 * image, saves it, counts faces and reads seven environment scores, then emits one of four result
 * codes to the main thread. A failed init or a wrong face count restarts the preview. A passing
 * image is read back from disk and uploaded, leading to PreviewActivity. A failing one opens
 * EnvironmentVerifyActivity with its scores. The worker hands the file name and scores to the main
 * thread through savedFileName and environmentResults, and Back on the dialog cancels pending work
 * through disposables.
 */
package com.cymezo.ErcunIDPhoto.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.fastjson.JSON;
import com.braviro.FaceModule;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.api.ApiClient;
import com.cymezo.ErcunIDPhoto.api.ApiService;
import com.cymezo.ErcunIDPhoto.config.AppPaths;
import com.cymezo.ErcunIDPhoto.domain.Spec;
import com.cymezo.ErcunIDPhoto.domain.bean.UploadResultBean;
import com.cymezo.ErcunIDPhoto.util.FileSaver;
import com.cymezo.ErcunIDPhoto.util.LogUtil;
import com.cymezo.ErcunIDPhoto.view.CameraSurfacePreview;
import com.cymezo.ErcunIDPhoto.view.CustomToast;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

public class CameraActivity extends AppCompatActivity {

    /**
     * Request code sent with the gallery pick intent and matched in onActivityResult.
     */
    private static final int REQUEST_GALLERY = 1030;
    private CameraSurfacePreview cameraPreview;
    private Spec spec;
    private ProgressDialog progressDialog;
    private FaceModule faceModule;

    /**
     * Name of the saved, resized photo relative to AppPaths.basePath. It is written on the io
     * thread and read on the main thread when result code 2 or 3 arrives.
     */
    String savedFileName;

    /**
     * The seven environment scores from the last detection. They are checked by checkEnvironment
     * and handed to EnvironmentVerifyActivity.
     */
    int[] environmentResults;


    /**
     * Expects msg.obj to be an int array with at least seven entries and logs indices 0 to 6 in
     * one line.
     */
    private Handler debugHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int[] results = (int[]) msg.obj;
            LogUtil.show("人脸姿态" + results[0] + "\n" +
                    "--眼睛视线" + results[1] + "--双眼水平" + results[2] +
                    "--肩膀水平" + results[3] + "--光线充足" + results[4] +
                    "\n" + "--光线均匀" + results[5] + "--服装突出" + results[6]);

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView because requestWindowFeature cannot be called once
        // content has been added.
        setupFullscreenWindow();
        setContentView(R.layout.activity_photo_camera);
        //数据初始化
        readSpecFromIntent();
        initProgressDialog();
        //Toolbar & StatusBar
        initToolbar();
        initStatusBar();
        // A single FaceModule is kept, but each detection opens and releases its own native
        // handle.
        faceModule = new FaceModule();
        // Created here so it exists before any detectFace subscription or Back press on the
        // dialog.
        disposables = new CompositeDisposable();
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

    @Override
    protected void onResume() {
        super.onResume();
        // The preview view is looked up on each resume. It stays null before the first onResume,
        // and onPause relies on it being set.
        cameraPreview = (CameraSurfacePreview) this.findViewById(R.id.camera_surface_view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraPreview.onPause();
    }

    private void initToolbar() {
        /**Toolbar初始化**/
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        if (null != toolbar) {
            this.setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void readSpecFromIntent() {
        // getSerializableExtra returns null when the "spec" extra is absent. The spec is read for
        // spec_id in uploadPhoto and forwarded to both follow-up activities.
        spec = (Spec) getIntent().getSerializableExtra("spec");
    }

    private void setupFullscreenWindow() {
        //设置为全屏，并且隐藏电池条
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.dialog_title_local));
        progressDialog.setMessage(getString(R.string.camera_activity_line_to_deal));
        // With cancelling turned off, the key listener below is the only way the user can leave
        // the dialog.
        progressDialog.setCancelable(false);
        //监听返回键
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The dialog is not cancelable, so Back on ACTION_DOWN is the only way out while
                // detection runs. It hides the dialog, calls clear() on disposables and restarts the
                // preview. Returning false leaves the key event unconsumed.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    dismissProgress();
                    disposables.clear();
                    try {
                        cameraPreview.startPreview();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    private void initStatusBar() {
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#35353a"));
    }

    public void useGallery(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog is shown for every result, so each branch that does not start detection must
        // dismiss it.
        progressDialog.show();
        if (resultCode == RESULT_OK) {
            if (data == null) {
                progressDialog.dismiss();
                return;
            }

            switch (requestCode) {
                case REQUEST_GALLERY:
                    Uri imageUri = data.getData();
                    // Resolves the picked content Uri to a file path through FileSaver before the
                    // size check.
                    String path = FileSaver.getPath(imageUri, this);
                    File file = new File(path);
                    // Files over 10 MiB (10,485,760 bytes) are rejected without being decoded; for
                    // example, a 12 MB pick only logs the too-large message.
                    if (file.length() > 10 * 1024 * 1024) {
                        LogUtil.show(getString(R.string.camera_activity_too_large_photo));
                        progressDialog.dismiss();

                    } else {
                        LogUtil.debug("文件大小： " + file.length());
                        byte[] imageBytes=FileSaver.readBytes(file.getAbsolutePath());
                        // Facing 1 marks a gallery image, so resizeBitmap skips the camera
                        // rotation.
                        detectFace(imageBytes,1);
                    }
                    break;
                default:
                    progressDialog.dismiss();
                    break;
            }
        } else {
            progressDialog.dismiss();
        }
    }

    public void turnCamera(View view) {
        cameraPreview.switchCamera();
    }

    public void takePic(View view) {
        // The dialog stays up until a result code, an error or an upload callback dismisses it.
        progressDialog.show();
        cameraPreview.takePicture(new CameraSurfacePreview.TakePictureListener() {
            @Override
            public void onSuccess(byte[] data) {
                // Facing 0 makes resizeBitmap rotate by the preview's current degree.
                detectFace(data,0);
            }

            @Override
            public void onFailed() {
                // The dismissal is posted to the main looper so the dialog is touched on the UI
                // thread, whichever thread delivers onFailed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
            }
        });
    }

    //0初始化异常   1人脸数量不对  2图像合格  3图像不合格
    private void detectFace(final byte[] data,final int facing) {
        // The body runs on an io thread (subscribeOn). Results are delivered to the Observer on
        // the main thread (observeOn).
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                LogUtil.debug("data.length="+data.length);
                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Caps the longest side at 2500 pixels and rotates camera shots before saving and
                // detection.
                Bitmap resizedBitmap=resizeBitmap(bitmap,2500,facing);
                // The photo is saved before detection runs, so a file is written even when the
                // image is later rejected.
                String fileName = FileSaver.saveBitmap(CameraActivity.this,resizedBitmap);
                // A zero handle is treated as init failure and produces code 0.
                long faceHandle= faceModule.LQ_Init(CameraActivity.this);
                if(faceHandle==0){
                    resizedBitmap.recycle();
                    //初始化错误
                    if (!e.isDisposed()) {
                        e.onNext(VALUE_OF_EXCEPTION);
                        faceModule.LQ_Uninit(faceHandle);
                    }
                }else {
                    int faceNumber = faceModule.LQ_GetFaceNumber(faceHandle, resizedBitmap);
                    // Exactly one face is required; a count of 0 or 2 or more produces code 1.
                    if (faceNumber == 0 || faceNumber >1) {
                        //人脸数量不对
                        resizedBitmap.recycle();
                        if (!e.isDisposed()) {
                            e.onNext(VALUE_OF_NOT_DETECTED);
                            faceModule.LQ_Uninit(faceHandle);
                        }
                    }else{
                        resizedBitmap.recycle();
                        //开始环境检测
                        int[] results = faceModule.LQ_GetEnvironment(faceHandle);
                        // The handle is released right after the scores are read, before the
                        // result is emitted.
                        faceModule.LQ_Uninit(faceHandle);
                        // A run cancelled by Back leaves the photo and scores of a later run alone.
                        if (!e.isDisposed()) {
                            savedFileName = fileName;
                            environmentResults = results;
                        }
                        // RxJava's create emitter drops onNext after disposal, so a run cancelled
                        // by Back emits nothing to the Observer.
                        if(checkEnvironment(results)){
                            e.onNext(VALUE_OF_LEGAL_IMAGE);
                        }else{
                            e.onNext(VALUE_OF_ILLEGAL_IMAGE);
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Each subscription is registered so that disposables.clear() from the Back key
                // cancels it.
                disposables.add(d);
            }

            @Override
            public void onNext(Integer integer) {
                switch (integer) {
                    //异常
                    case VALUE_OF_EXCEPTION:
                        cameraPreview.startPreview();
                        dismissProgress();
                        showErrorMessage("异常错误，请稍后再试");
                        break;
                    //没有检测到人脸或检测到多张人脸
                    case VALUE_OF_NOT_DETECTED:
                        cameraPreview.startPreview();
                        dismissProgress();
                        CustomToast.makeText(CameraActivity.this, Html.fromHtml("<font color='#fd9620'>" + "没有检测到人脸或检测到多张人脸" + "</font>"),
                                "请重新拍照", Toast.LENGTH_SHORT).show();
                        break;
                    //检测合格  LEGAL_IMAGE= 2;并上传照片
                    case VALUE_OF_LEGAL_IMAGE:
                        // The upload re-reads the saved file from disk, so it sends the resized
                        // and rotated image rather than the original bytes.
                        String filePath = AppPaths.basePath+File.separator+savedFileName;
                        LogUtil.debug("filePath: "+filePath+"  "+new File(filePath).length());
                        uploadPhoto(FileSaver.readBytes(filePath));
                        break;
                    //图像不合格  ILLEGAL_IMAGE= 3
                    case VALUE_OF_ILLEGAL_IMAGE:
                        dismissProgress();
                        // Hands the saved file name and the seven scores to the verification
                        // screen; the preview is not restarted here.
                        openVerifyActivity(savedFileName,environmentResults);
                        break;
                    default:
                        cameraPreview.startPreview();
                        dismissProgress();
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                showErrorMessage("异常错误，请稍后再试");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void uploadPhoto(byte[] fileContent) {
        // Base64.DEFAULT wraps the output with line breaks every 76 characters, and the server
        // receives that form.
        String encodedPhoto = Base64.encodeToString(fileContent, Base64.DEFAULT);
        LogUtil.debug("文件大小1： " + fileContent.length);
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("spec_id", spec.getSpec_id());
        postMap.put("file", encodedPhoto);
        PackageManager pm = getPackageManager();
        // Falls back to 1 if the package lookup fails.
        int versionNumber = 1;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionNumber = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        postMap.put("version_number", versionNumber + "");
        // fastjson serializes the map into a JSON object with spec_id, file (Base64) and
        // version_number as a string.
        String json = JSON.toJSONString(postMap);
        Call<UploadResultBean> call = service.upload(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
        call.enqueue(new retrofit2.Callback<UploadResultBean>() {
            @Override
            public void onResponse(Call<UploadResultBean> call, Response<UploadResultBean> response) {
                // Retrofit delivers enqueue callbacks on the Android main thread, so the dialog
                // and preview can be touched directly.
                dismissProgress();
                // Retrofit returns a null body for non-2xx responses or an empty body. Either case
                // restarts the preview and shows the upload-failure message.
                if (response.body() == null) {
                    cameraPreview.startPreview();
                    showErrorResource(R.string.id_photo_upload_fail);
                } else {
                    openPreview(response.body());
                }
            }

            @Override
            public void onFailure(Call<UploadResultBean> call, Throwable t) {
                // A network failure dismisses the dialog and restarts the preview without showing
                // a message.
                cameraPreview.startPreview();
                dismissProgress();
            }
        });
    }

    private void openVerifyActivity(String fileName,int[] results){
        Intent intent = new Intent(this, EnvironmentVerifyActivity.class);
        intent.putExtra("spec", spec);
        intent.putExtra("fileName", fileName);
        intent.putExtra("results", results);
        startActivity(intent);
    }
    /**
     * Dismisses only when the dialog exists and is showing, so repeated calls from several paths
     * are harmless.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressDialog.isShowing()) {
               progressDialog.dismiss();
            }
        }
    }

    private void openPreview(UploadResultBean resultBean) {
        // A response whose result is null is treated as a failed photo; the user stays on the
        // camera with the preview restarted.
        if (resultBean.getResult() == null) {
            cameraPreview.startPreview();
            dismissProgress();
            showErrorResource(R.string.id_photo_fail_tip);
        } else {
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra("result", resultBean.getResult());
            intent.putExtra("spec", spec);
            startActivity(intent);
        }
    }

    /**
     * Both message helpers restart the preview and then show the text through LogUtil.show.
     */
    private void showErrorResource(int messageId) {
        cameraPreview.startPreview();
        LogUtil.show(getString(messageId));
    }
    private void showErrorMessage(String message) {
        cameraPreview.startPreview();
        LogUtil.show(message);
    }

    /**
     * Passes only when all seven scores are under their limits. For example,
     * {10,20,30,10,50,50,100} returns true, but raising results[6] to 101 or results[0] to 30
     * returns false.
     */
    private boolean checkEnvironment(int[] results) {
        Message.obtain();
        if (results[0] < 30 && results[1] < 40 && results[2] < 35 && results[3] < 20 && results[4] < 60 && results[5] < 60 &&
                results[6] < 101) {
            return true;

        } else {
            return false;
        }
    }
    /**
     * Result codes emitted by detectFace and switched on in its Observer.
     */
    private static final int VALUE_OF_LEGAL_IMAGE = 2;
    private static final int VALUE_OF_NOT_DETECTED = 1;
    private static final int VALUE_OF_EXCEPTION = 0;
    private static final int VALUE_OF_ILLEGAL_IMAGE= 3;
    /**
     * Holds the live detection subscriptions; it is cleared by the dialog's Back handler.
     */
    private CompositeDisposable disposables;

    /**
     * The matrix first rotates camera shots by the preview degree and then scales so the longer
     * side equals maxSize, keeping the aspect ratio. For example, 4000x3000 with maxSize 2500
     * gives newHeight = 2500*3000/4000 = 1875 and a scale of 0.625 on both axes. A 3000x4000 image
     * gives newWidth 1875 instead. Images already within maxSize are only rotated.
     */
    private Bitmap resizeBitmap(Bitmap bitmap, int maxSize,int facing) {
        Matrix matrix = new Matrix();
        //拍照旋转方向
        if(facing==0) {
            matrix.postRotate(cameraPreview.getDegree());
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        if (bitmapWidth > maxSize || bitmapHeight > maxSize) {
            int newWidth;
            int newHeight;
            if (bitmapHeight > bitmapWidth) {
                // Integer division truncates, so the derived side can be up to one pixel short of
                // the exact ratio.
                newWidth = maxSize * bitmapWidth / bitmapHeight;
                newHeight = maxSize;
            } else {
                newHeight = maxSize * bitmapHeight / bitmapWidth;
                newWidth = maxSize;
            }
            float scaleWidth = ((float) newWidth) / bitmapWidth;
            float scaleHeight = ((float) newHeight) / bitmapHeight;
            matrix.postScale(scaleWidth, scaleHeight);
        }

        // Applies the matrix over the full source bitmap with filtering on, so rotation and
        // scaling happen in one pass.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                .getHeight(), matrix, true);
    }
}
