/*
 * Shows a camera preview on a SurfaceView through the android.hardware.Camera API and takes JPEG
 * pictures. When the surface is created, initCamera opens and configures the camera, setting
 * preview and picture sizes and the display orientation, and starts the preview. Surface
 * destruction, onPause and releaseCameraThread release the camera. A shared isPreviewing flag
 * gates tap-to-focus and takePicture: startPreview and each preview frame set it, while releasing
 * the camera, a failed start or a taken picture clear it. Captured data goes to the
 * TakePictureListener passed to takePicture.
 */
package com.cymezo.ErcunIDPhoto.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.activity.CameraActivity;
import com.cymezo.ErcunIDPhoto.util.LogUtil;
import com.cymezo.ErcunIDPhoto.util.PreviewSizeUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相机预览界面
 * 需要在Android.mainfest添加权限
 * 拍照功能,自动聚焦功能,切换前后摄像头
 */

public class CameraSurfacePreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private Context mContext;
    /**
     * The camera id passed to Camera.open; switchCamera toggles it between 0 and 1.
     */
    private int cameraPosition = 0;
    private TakePictureListener mListener;
    private SurfaceHolder holder;
    private boolean isPreviewing;
    /**
     * Holds the sensor orientation from CameraInfo as last read by setOrientation, not the display
     * rotation given to the camera.
     */
    private int degree;

    Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
        }
    };

    public CameraSurfacePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public int getDegree() {
        return degree;
    }

    /**
     * 点击后自动聚焦
     *
     * @param event
     * @return true 消费了该事件,false 未消费,事件继续传送
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled. It triggers autofocus when the surface, camera and preview
        // are ready, and otherwise shows a toast on the main thread; the event is still passed to
        // the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (holder.getSurface() == null || camera == null ||  !isPreviewing){
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    LogUtil.showToast("相机还未准备好");
                }
            } else {
                camera.autoFocus(null);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 释放摄像头
     */
    public void releaseCameraThread() {
        if (camera != null) {
            if (holder != null) {
                // Once the callback is removed, later surface creation and destruction no longer
                // reach this view's camera handling.
                holder.removeCallback(this);
            }
            camera.setPreviewCallback(null);
            releaseCamera();
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtil.debug("onAttachedToWindow");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.debug("==surfaceCreated==");
        try {
            initCamera();
        } catch (IOException e) {
            e.printStackTrace();
            // IOException can only come from setPreviewDisplay, which runs after camera has been
            // opened.
            camera.release();
            camera = null;
        }
    }

    /**
     * 在view被销毁时，释放摄像头资源
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.debug("==surfaceDestroyed==");
        if (camera != null) {
            LogUtil.debug("==surfaceDestroyed==dd");
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }


    /**
     * 初始化相机
     */
    protected void initCamera() throws IOException {
        try {
            // Any open camera is released first; a failure to open is logged and leaves camera
            // null, which the else branch reports.
            releaseCamera();
            camera = Camera.open(cameraPosition);
        } catch (Exception e) {
            Log.e(getContext().getString(R.string.app_name), "failed to open Camera");
            e.printStackTrace();
        }
        if (camera != null) {
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode("off"); // 无闪光灯
            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO); // 自动白平衡
            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO); // 自动
            parameters.set("orientation", "portrait");
            // Camera id 0 gets auto focus mode; any other id only has its zoom reset to 0, and
            // only when zoom is supported.
            if (cameraPosition == 0) {
                parameters.setFocusMode("auto"); // 1自动对焦
            } else {
                if (parameters.isZoomSupported()) {
                    parameters.setZoom(0); // 2设置变焦级别
                }
            }

            //获取摄像头支持的PreviewSize列表
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
            //当前屏幕分辨率
            if(windowManager != null) {
                // Screen height over width, rounded half-up to 3 decimals before size matching:
                // 2340 / 1080 = 2.1666... becomes 2.167.
                double screenRatio = (double) windowManager.getDefaultDisplay().getHeight() / windowManager.getDefaultDisplay().getWidth();
                BigDecimal bigDecimal = new BigDecimal(screenRatio);
                screenRatio = bigDecimal.setScale(3,BigDecimal.ROUND_HALF_UP).doubleValue();
                Camera.Size size = PreviewSizeUtil.getOptimalPreviewSize(sizeList,screenRatio);
                parameters.setPreviewSize(size.width, size.height);
                LogUtil.debug("width: " + size.width + " height: " + size.height);
            }

            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            // Picks 1280x720 if the camera lists it, otherwise the entry at size / 2; with five
            // sizes and no 1280x720 that is index 2. An exact match wins whether it comes before
            // or after the middle entry.
            Camera.Size pictureSize = pictureSizes.get(0);
            int middleIndex = pictureSizes.size() / 2;
            for (int i = 0 ; i < pictureSizes.size() ; i++) {
                LogUtil.debug("size: " + pictureSizes.get(i).width + " " + pictureSizes.get(i).height);
                if (pictureSizes.get(i).width == 1280
                        && pictureSizes.get(i).height == 720) {
                    pictureSize = pictureSizes.get(i);
                    break;
                } else if (i == middleIndex) {
                    pictureSize = pictureSizes.get(i);
                }
            }
            LogUtil.debug("size: " + pictureSize.width + " " + pictureSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);

            //设置相机参数
            camera.setParameters(parameters);
            // Each preview frame sets isPreviewing, so the flag is also true once frames actually
            // arrive.
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    isPreviewing = true;
                }
            });
            //设置显示屏方向
            setOrientation(camera,cameraPosition);
            // The orientation is set before the preview starts.
            startPreview();
        } else {
            LogUtil.showToast("初始化相机失败");
            if (mContext instanceof CameraActivity) {
                LogUtil.debug("it`s CameraActivity reference");
            }
        }
    }

    private void setOrientation(Camera camera, int cameraPosition) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraPosition, cameraInfo);
        int rotation = getDisplayRotation();
        int degree;
        // Front camera: sensor 270 and rotation 0 give (270 + 0) % 360 = 270, then (360 - 270) %
        // 360 = 90, which accounts for the mirrored preview. Back camera: sensor 90 and rotation
        // 90 give (90 - 90 + 360) % 360 = 0.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degree = (cameraInfo.orientation + rotation) % 360;
            degree = (360 - degree) % 360;
        } else {
            degree = (cameraInfo.orientation - rotation + 360) % 360;
        }
        this.degree = cameraInfo.orientation;
        camera.setDisplayOrientation(degree);
    }

    private int getDisplayRotation() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        // Maps the Surface rotation constants to degrees; any other value counts as 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }
        return rotation;
    }


    private Size getPreviewSize(List<Size> list, int minWidth) {
        // Sorts the caller's list in place by ascending width, then returns the first size wider
        // than minWidth whose ratio is near 1.3. With no such size it returns the last, widest
        // entry, and it returns null for an empty list.
        Collections.sort(list, new SizeComparator());
        int i = 0;
        Size s = null;
        while (i < list.size()) {
            s = list.get(i);
            if (s.width > minWidth)
                if (equalRate(s, 1.3f)) {
                    break;
                }
            i++;
        }
        return s;
    }



    private boolean equalRate(Size s, float rate) {
        float r = (float) (s.width) / (float) (s.height);
        // Accepts ratios within 0.2 of rate: 640x480 (1.33) passes for 1.3, while 1280x720 (1.78)
        // does not.
        return Math.abs(r - rate) <= 0.2;
    }



    /**
     * 释放资源
     */
    public void onPause() {
        if (camera != null) {
            releaseCamera();
        }
        // Also drops the listener set by takePicture.
        if (mListener != null) {
            mListener = null;
        }
    }

    /**
     * 加载Camera.takePicture(Shutter回调，原始数据回调, jpeg格式回调)
     */
    public void takePicture(TakePictureListener listener) {
        // Stored before the readiness check, so the failure paths and the picture callback both
        // use this listener. Only the JPEG callback is passed, with no shutter or raw callback.
        this.mListener = listener;
        if (camera != null && isPreviewing) {
            LogUtil.error("==takePicture==");
            //传递jpeg回调
            try {
                camera.takePicture(null, null, pictureCallback);
            } catch (RuntimeException e) {
                // A RuntimeException here calls onFailed, and shows a toast on the main thread.
                mListener.onFailed();
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    LogUtil.showToast("拍照失败");
                }
            }
        } else {
            if(mListener != null){
                mListener.onFailed();
            }
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                LogUtil.showToast("相机还未准备好");
            }
        }
    }

    public void startPreview() {
        LogUtil.debug("===startPreview==");
        // With no surface or camera, the toast is posted through a main-looper Handler so it shows
        // even from another thread; the other toasts in this class are skipped off the main
        // thread.
        if(holder.getSurface() == null || camera == null){
            isPreviewing = false;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.showToast("相机还未准备好");
                }
            });
        }else {
            try {
                // Set before starting so the flag is true at once; an exception from startPreview
                // clears it.
                isPreviewing = true;
                camera.startPreview();
            }catch (Exception e){
                isPreviewing = false;
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    LogUtil.showToast("异常错误");
                }
            }
        }
    }


    /**
     * 切换前后摄像头
     */
    @SuppressLint("NewApi")
    public void switchCamera() {
        if (Camera.getNumberOfCameras() <= 1) {
            LogUtil.showToast(getResources().getString(R.string.camera_activity_not_find_camera));
        } else {
            // Only ids 0 and 1 are used; initCamera releases the current camera before opening the
            // other one.
            cameraPosition = (cameraPosition == 1) ? 0 : 1;
            LogUtil.debug("cameraPosition: " + cameraPosition);
            try {
                initCamera();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 释放摄像头资源
     */
    private void releaseCamera() {
        if (camera != null) {
            // Preview stopped and callback cleared before release, so no frame sets
            // isPreviewing after this.
            camera.stopPreview();
            isPreviewing = false;
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            //反馈jpeg图像数据
            camera.stopPreview();
            isPreviewing = false;
            if(mListener != null){
                mListener.onSuccess(data);
            }
        }
    };

    private PictureCallback rawCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };
    //尺寸大小的排序类
    private class SizeComparator implements Comparator<Object> {

        @Override
        public int compare(Object objsize1, Object objsize2) {

            Size size1 = (Size) objsize1;
            Size size2 = (Size) objsize2;

            return compareSizes(size1, size2);
        }
        /**
         * Orders by width only; sizes of equal width compare as 0 whatever their height.
         */
        public int compareSizes(Size size1, Size size2) {
            return size1.width == size2.width ? 0 : size1.width > size2.width ? 1 : -1;
        }
    }

    /**
     * Callback for takePicture: onSuccess receives the JPEG bytes, and onFailed is called when the
     * camera is not ready or the capture throws.
     */
    public interface TakePictureListener {
        void onSuccess(byte[] data);

        void onFailed();
    }
}
