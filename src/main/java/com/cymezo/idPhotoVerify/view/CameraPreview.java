/*
 * Wraps the legacy android.hardware.Camera in a SurfaceView that sizes itself to a 3:4 or 9:16
 * frame, shows the live preview, focuses where the user taps and takes still pictures. startCamera
 * picks a camera id, opens it and registers this view as the surface callback, and surfaceChanged
 * then picks preview and picture sizes, sets the display rotation, starts the preview and triggers
 * focus. Taps build focus and metering areas and call autoFocus, which reports back through
 * onAutoFocus; tackPicture reports through onPictureTaken. Both flows pass their events to the
 * CameraCallback, and all methods share the single camera, nowCameraId and isFrontCamera fields.
 */
package com.cymezo.idPhotoVerify.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.cymezo.idPhotoVerify.R;
import com.cymezo.idPhotoVerify.util.CameraUtil;
import com.cymezo.idPhotoVerify.ui.base.BaseActivity;
import com.cymezo.idPhotoVerify.ui.camera.CameraOrientationListener;
import com.cymezo.idPhotoVerify.ui.camera.MotionAutoFocus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraPreview extends SurfaceView
    implements SurfaceHolder.Callback, PictureCallback, PreviewCallback, AutoFocusCallback {

  private static final String TAG = "CameraPreview";
  /**
   * Short side divided by long side; onMeasure and getBestSize read aspectRatio by comparing it to
   * these two values.
   */
  public static final double ASPECT_RATIO_3_4 = 0.75;
  public static final double ASPECT_RATIO_9_16 = 0.5625;
  public static final int DEFAULT_CAMERA_BACK = 0;
  public static final int DEFAULT_CAMERA_FRONT = 1;

  /**
   * Upper bounds on the width of the chosen camera sizes; getBestSize takes the widest supported
   * size at or below them.
   */
  private int pictureSizeMaxWidth = 1600;
  private int previewSizeMaxWidth = 1600;
  private double aspectRatio = ASPECT_RATIO_3_4;
  private int defaultCamera = DEFAULT_CAMERA_BACK;

  /**
   * Set to -1 when no camera with that facing is found, which switchCamera and initCamera use to
   * decide fallbacks.
   */
  private int cameraFrontId = -1;
  private int cameraBackId = -1;
  private int cameraAngle;
  private int nowCameraId;
  private boolean isFrontCamera = false;

  private SurfaceHolder holder;
  private Camera camera;
  private Camera.Size previewSize;
  private Camera.Size pictureSize;
  private final Context context;

  /**
   * Cleared while a capture is in flight so tackPicture cannot start a second takePicture before
   * onPictureTaken runs.
   */
  private boolean pictureTakenFinished = true;
  private boolean isOpenPreviewCallback = false;
  private boolean isFocusAble = false;
  private boolean isOpenFlashLight = false;
  private CameraCallback callback = null;
  private CameraOrientationListener orientationListener = null;
  /**
   * Buffer handed to setPreviewCallbackWithBuffer; it is sized from the preview size and the
   * preview format's bits per pixel.
   */
  private byte[] cameraData = null;
  private MotionAutoFocus sensor = null;

  public CameraPreview(Context context) {
    super(context);
    this.context = context;
    // Only this constructor creates the orientation listener; a view inflated from XML needs
    // setOrientationListener before getPictureAngle or a preview frame with a callback set, since
    // both read the listener without a null check.
    this.orientationListener = new CameraOrientationListener(context.getApplicationContext());
  }

  public CameraPreview(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;

    TypedArray arr =
        context.getTheme().obtainStyledAttributes(attrs, R.styleable.CameraPreview, 0, 0);
    int ratio = arr.getInteger(R.styleable.CameraPreview_aspectRatio, 0);
    arr.recycle();

    // The styled attribute value 1 selects 9:16; any other value, including the default 0, gives
    // 3:4.
    if (ratio == 1) {
      aspectRatio = ASPECT_RATIO_9_16;
    } else {
      aspectRatio = ASPECT_RATIO_3_4;
    }
  }

  @Override
  public boolean onTouchEvent(@NonNull MotionEvent event) {
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        focusOnTouch(event);
        break;
      default:
        // Nothing
    }
    // Returning true consumes every touch so the later events of the gesture reach this view as
    // well, though only ACTION_DOWN acts.
    return true;
  }

  private void focusOnTouch(MotionEvent event) {
    // Tap focus needs a callback to draw its indicator and is skipped on the front camera.
    if (callback != null && !isFrontCamera) {
      try {
        callback.onStartFocus(event.getX(), event.getY());

        Rect focusRect = calculateTapArea(event.getX(), event.getY(), 1.0f);
        // The metering area is 1.5 times the focus area (450 versus 300 units per side).
        Rect meteringRect = calculateTapArea(event.getX(), event.getY(), 1.5f);

        Parameters parameters = camera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        if (parameters.getMaxNumFocusAreas() > 0) {
          List<Camera.Area> mylist = new ArrayList<>();
          // Weight 1000 is the largest an area may carry; with one area the weight has no effect
          // on the result.
          mylist.add(new Camera.Area(focusRect, 1000));
          parameters.setFocusAreas(mylist);
        }

        if (parameters.getMaxNumMeteringAreas() > 0) {
          List<Camera.Area> mylist = new ArrayList<>();
          mylist.add(new Camera.Area(meteringRect, 1000));
          parameters.setMeteringAreas(mylist);
        }

        // Any failure, including a null camera or a context that is not a BaseActivity, is
        // swallowed, so a bad tap does nothing.
        camera.setParameters(parameters);
        camera.autoFocus(this);

      } catch (Exception ignored) {
        // do nothing
      }
    }
  }

  // Maps the touch point to the camera's -1000..1000 area coordinates
  private Rect calculateTapArea(float x, float y, float coefficient) {
    // Coefficient 1.0 gives a 300-unit square and 1.5 gives a 450-unit square, out of the
    // 2000-unit span.
    int areaSize = Float.valueOf(coefficient * 300).intValue();

    int previewWidth = getWidth();
    int previewHeight = getHeight();

    int myOrientation =
        getCameraDisplayOrientation((BaseActivity) this.context, this.nowCameraId);
    int sensorX = (int) (2000 * (x / previewWidth) - 1000);
    int sensorY = (int) (2000 * (y / previewWidth) - 1000);

    // Rotates the view coordinates into sensor space. With orientation 90 on a 1080x1440 view, a
    // tap at (540, 720) gives sensorX = 2000*(720/1440)-1000 = 0 and sensorY =
    // 2000*(540/1080)-1000 = 0, the sensor centre.
    switch (myOrientation) {
      case 90:
        sensorX = (int) (2000 * (y / previewHeight) - 1000);
        sensorY = (int) (2000 * ((previewWidth - x) / previewWidth) - 1000);
        break;
      case 180:
        sensorX = (int) (2000 * ((previewWidth - x) / previewWidth) - 1000);
        sensorY = (int) (2000 * ((previewHeight - y) / previewHeight) - 1000);
        break;
      case 270:
        sensorX = (int) (2000 * ((previewHeight - y) / previewHeight) - 1000);
        sensorY = (int) (2000 * (x / previewWidth) - 1000);
        break;
      case 0:
        sensorY = (int) (2000 * (y / previewHeight) - 1000);
        break;
    }

    // Clamping each edge separately shrinks the rectangle at the border: sensorX 1000 with size
    // 300 gives left 850 and right 1000.
    int left = clamp(sensorX - areaSize / 2);
    int right = clamp(left + areaSize);
    int top = clamp(sensorY - areaSize / 2);
    int bottom = clamp(top + areaSize);

    return new Rect(left, top, right, bottom);
  }

  private int clamp(int x) {
    return x > 1000 ? 1000 : (x < -1000 ? -1000 : x);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = MeasureSpec.getSize(heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // Fits the frame inside the given bounds. With bounds 1080x1920 at 0.75, height becomes 1440,
    // hFixed is false, width becomes 1440, height becomes 1080, and the swap yields a 1080x1440
    // portrait; bounds 1920x1080 yield a 1440x1080 landscape.
    if (width < height) {
      height = (int) (width / aspectRatio);
    } else {
      width = (int) (height / aspectRatio);
    }
    boolean hFixed = width > height;
    if (!hFixed) {
      width = height;
    }
    // Math.round prevents a one-pixel shortfall when width*aspectRatio is just under a whole
    // number.
    height = (int) Math.round(width * aspectRatio);
    if (!hFixed) {
      int tmp = width;
      width = height;
      height = tmp;
    }
    setMeasuredDimension(width, height);
  }

  public void setPreviewSizeMaxWidth(int previewSizeMaxWidth) {
    this.previewSizeMaxWidth = previewSizeMaxWidth;
  }

  public void setPictureSizeMaxWidth(int pictureSizeMaxWidth) {
    this.pictureSizeMaxWidth = pictureSizeMaxWidth;
  }

  /**
   * Does nothing without an open camera; any exception leaves the earlier parameters and rotation
   * unchanged.
   */
  private void setCameraSize() {
    if (camera != null) {
      try {
        Camera.Parameters parameters = camera.getParameters();

        previewSize = getBestPreviewSize(parameters);
        pictureSize = getBestPictureSize(parameters);

        int widthInLayout = getWidth();
        // Camera sizes are landscape, so width*long/short gives the portrait height: a 1080-wide
        // view with a 1600x1200 preview gets 1440.
        int heightInLayout = widthInLayout * previewSize.width / previewSize.height;

        holder.setFixedSize(widthInLayout, heightInLayout);

        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        camera.setParameters(parameters);

        // The result is saved in cameraAngle and is also the rotation calculateTapArea uses, so
        // taps and display agree.
        cameraAngle =
            getCameraDisplayOrientation((BaseActivity) this.context, this.nowCameraId);
        camera.setDisplayOrientation(cameraAngle);

      } catch (Exception ignored) {
        // do nothing
      }
    }
  }

  private Camera.Size getBestPictureSize(Camera.Parameters parameters) {
    List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
    // Passing true ignores the ratio test, so the picture size is the widest one within
    // pictureSizeMaxWidth.
    return getBestSize(sizes, pictureSizeMaxWidth, true);
  }

  private Camera.Size getBestPreviewSize(Camera.Parameters parameters) {
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    return getBestSize(sizes, previewSizeMaxWidth, false);
  }

  /**
   * Three passes: the widest size matching the ratio within the limit, then the widest within the
   * limit at any ratio, then the narrowest size overall. An empty list returns null, and
   * setCameraSize catches the resulting exception.
   */
  private Camera.Size getBestSize(List<Camera.Size> sizes, int sizeMaxWidth,
      boolean sameDegree) {
    int hr, vr;

    if (aspectRatio == ASPECT_RATIO_9_16) {
      hr = 16;
      vr = 9;
    } else {
      hr = 4;
      vr = 3;
    }

    Camera.Size sizeRatio = getBestSize(sizes, sizeMaxWidth, sameDegree, vr, hr);

    Camera.Size size = null;
    size = getSizeFitSize(sizes, sizeMaxWidth, sizeRatio);

    return getMinimumSize(sizes, size);
  }

  private Camera.Size getBestSize(List<Camera.Size> sizes, int sizeMaxWidth,
      boolean sameDegree, int vr, int hr) {
    Camera.Size size = null;
    for (Camera.Size candidate : sizes) {
      // Integer division makes this an approximate match: 1600x1200 gives 400 == 400 for 4:3,
      // while 1280x720 gives 320 versus 240 and is rejected.
      boolean ratio = candidate.width / hr == candidate.height / vr;
      boolean sized = size == null || candidate.width > size.width;
      // Despite its name, true means the candidate fits within the width limit.
      boolean oversize = candidate.width <= sizeMaxWidth;

      if ((ratio || sameDegree) && oversize && sized) {
        size = candidate;
      }
    }
    return size;
  }

  private Camera.Size getSizeFitSize(List<Camera.Size> sizes, int sizeMaxWidth,
      Camera.Size size) {
    // Only runs when the ratio pass found nothing.
    if (size == null) {
      for (Camera.Size candidate : sizes) {
        boolean sized = size == null || candidate.width > size.width;
        boolean oversize = candidate.width <= sizeMaxWidth;
        if (oversize && sized) {
          size = candidate;
        }
      }
    }
    return size;
  }

  private Camera.Size getMinimumSize(List<Camera.Size> sizes, Camera.Size size) {
    // Reached only when every size is wider than the limit; it then takes the narrowest.
    if (size == null) {
      for (Camera.Size candidate : sizes) {
        if (size == null || candidate.width < size.width) {
          size = candidate;
        }
      }
    }
    return size;
  }

  /**
   * Rotation to apply to a captured image. A back sensor at 90 with saved device rotation 90 gives
   * 180; a front sensor at 270 with 90 gives (270-90+360)%360 = 180.
   */
  public int getPictureAngle() {
    CameraInfo info = new CameraInfo();
    Camera.getCameraInfo(this.nowCameraId, info);

    int orientation = getOrientationDegrees();
    int rotation;

    if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
      rotation = (info.orientation - orientation + 360) % 360;
    } else {
      rotation = (info.orientation + orientation) % 360;
    }

    return rotation;
  }

  /**
   * The context must be a BaseActivity because of the window manager lookup. A back camera with
   * sensor orientation 90 at ROTATION_0 yields 90; a front camera at 270 yields (360-270)%360 =
   * 90, which undoes the mirroring.
   */
  private int getCameraDisplayOrientation(BaseActivity activity, int cameraId) {
    CameraInfo info = new CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    int degrees = 0;
    switch (rotation) {
      case Surface.ROTATION_0:
        degrees = 0;
        break;
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
      default:
        //do nothing
    }

    int result;
    if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
      result = (info.orientation + degrees) % 360;
      result = (360 - result) % 360;
    } else {
      result = (info.orientation - degrees + 360) % 360;
    }

    return result;
  }

  /**
   * Prefers the requested facing and falls back to the other; -1 means no camera. Any other
   * defaultCamera value leaves nowCameraId and isFrontCamera untouched.
   */
  private void initCamera(int defaultCamera) {
    this.cameraFrontId = CameraUtil.findCameraId(CameraInfo.CAMERA_FACING_FRONT);
    this.cameraBackId = CameraUtil.getDefaultCameraId();
    if (defaultCamera == DEFAULT_CAMERA_BACK) {
      if (this.cameraBackId != -1) {
        this.nowCameraId = this.cameraBackId;
        this.isFrontCamera = false;
      } else if (this.cameraFrontId != -1) {
        this.nowCameraId = this.cameraFrontId;
        this.isFrontCamera = true;
      } else {
        this.nowCameraId = -1;
        this.isFrontCamera = false;
      }
    } else if (defaultCamera == DEFAULT_CAMERA_FRONT) {
      if (this.cameraFrontId != -1) {
        this.nowCameraId = this.cameraFrontId;
        this.isFrontCamera = true;
      } else if (this.cameraBackId != -1) {
        this.nowCameraId = this.cameraBackId;
        this.isFrontCamera = false;
      } else {
        this.nowCameraId = -1;
        this.isFrontCamera = false;
      }
    }
  }

  private void setAndStartPreview(SurfaceHolder holder) throws IOException {
    setCameraSize();
    this.camera.setPreviewDisplay(holder);
    if (this.isOpenPreviewCallback) {
      // For a 1600x1200 preview in a 12-bits-per-pixel format this gives 1600*1200*12/8 =
      // 2,880,000 bytes.
      this.cameraData = new byte[previewSize.width * previewSize.height * ImageFormat
          .getBitsPerPixel(
              this.camera.getParameters().getPreviewFormat()) / 8];
      // Each frame uses up the queued buffer, so setCallbackBuffer must hand it back for the next
      // frame to be delivered.
      this.camera.addCallbackBuffer(this.cameraData);
      this.camera.setPreviewCallbackWithBuffer(this);
    }
    this.camera.startPreview();
  }

  /**
   * Used once releaseCamera has nulled the camera; it reopens nowCameraId and reapplies the saved
   * flash state and focus.
   */
  private void resetCamera() {
    try {
      this.camera = CameraUtil.openCamera(this.nowCameraId);
      setAndStartPreview(this.holder);
      setFlashLight(this.isOpenFlashLight);
      autoFocus();
    } catch (Exception ignored) {
      // do nothing
    }
  }

  /**
   * 释放Camera资源
   */
  public void releaseCamera() {
    if (this.camera != null) {
      try {
        this.camera.stopPreview();
        // Detaches the callback before release so no frame reaches this view after the camera is
        // gone.
        this.camera.setPreviewCallback(null);
        this.camera.release();
        this.camera = null;
      } catch (Exception ignored) {
        // do nothing
      }
    }
  }

  // Returns true when the camera reports supported flash modes
  public boolean hasFlashLight() {
    if (this.camera == null) {
      return false;
    }
    boolean result = false;
    try {
      List<String> flashModes = this.camera.getParameters().getSupportedFlashModes();
      if (flashModes == null || flashModes.isEmpty()) {
        return result;
      }
      result = true;
    } catch (Exception ignored) {
      // do nothing
    }
    return result;
  }

  /**
   * Holds the last value applied to a back camera, which resetCamera restores after a reopen.
   */
  public boolean isOpenFlashLight() {
    return this.isOpenFlashLight;
  }

  public void setCanFocus(boolean canFocusOrNot) {
    this.isFocusAble = canFocusOrNot;
  }

  public void setDefaultCamera(int defaultCam) {
    this.defaultCamera = defaultCam;
  }

  public void setOrientationListener(Context context) {
    this.orientationListener = new CameraOrientationListener(context.getApplicationContext());
  }

  /**
   * 设置闪光灯模式
   *
   * @param openOrNot 传参：true 开灯；false 关灯
   */
  public void setFlashLight(boolean openOrNot) {
    // Front camera or no camera: the request is dropped and the stored flag is not changed.
    if (this.camera != null && !this.isFrontCamera) {
      this.isOpenFlashLight = openOrNot;
      try {
        Parameters para = this.camera.getParameters();
        // FLASH_MODE_ON fires the flash during capture; it is not a continuous torch.
        para.setFlashMode(this.isOpenFlashLight ? Parameters.FLASH_MODE_ON
            : Parameters.FLASH_MODE_OFF);
        this.camera.setParameters(para);
      } catch (Exception ignored) {
        // do nothing
      }
    }
  }

  public void autoFocus() {
    try {
      setCanFocus(this.isFocusAble);
      if (this.isFocusAble && !this.isFrontCamera && this.callback != null) {
        // The focus indicator is centred in the view, since no tap point exists here.
        this.camera.autoFocus(this);
        this.callback.onStartFocus(getWidth() / 2, getHeight() / 2);
      }
    } catch (Exception ignored) {
      ignored.printStackTrace();
    }
  }

  /**
   * A failure in initCamera returns without opening anything. The preview starts later, when the
   * surface reports its size through surfaceChanged.
   */
  public void startCamera() {
    releaseCamera();

    try {
      initCamera(this.defaultCamera);
    } catch (RuntimeException ign) {
      return;
    }
    this.camera = CameraUtil.openCamera(this.nowCameraId);
    this.holder = getHolder();
    this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    this.holder.addCallback(this);
  }

  /**
   * A camera that is still open just restarts its preview; a released one goes through
   * resetCamera.
   */
  public void reOpenCamera() {
    if (this.camera != null) {
      startPreview();
    } else {
      resetCamera();
    }
  }

  public void setCameraCallback(CameraCallback callback) {
    this.callback = callback;
  }

  public void setAspectRatio(double ratio) {
    this.aspectRatio = ratio;
    invalidate();
  }

  public double getAspectRatio() {
    return aspectRatio;
  }

  public void setCallbackBuffer() {
    if (this.camera != null) {
      this.camera.addCallbackBuffer(this.cameraData);
    }
  }

  /**
   * 切换摄像头
   *
   * @return 切换成功或失败
   */
  public boolean switchCamera() {
    // Switching needs both cameras; releaseCamera nulls the camera, so reOpenCamera takes the
    // resetCamera path with the new id.
    if (this.cameraBackId == -1 || this.cameraFrontId == -1) {
      return false;
    }
    releaseCamera();
    this.nowCameraId = (this.isFrontCamera) ? this.cameraBackId : this.cameraFrontId;
    this.isFrontCamera = !this.isFrontCamera;
    reOpenCamera();
    return true;
  }

  /**
   * 是否前置
   */
  public boolean isFrontCamera() {
    return this.isFrontCamera;
  }

  /**
   * 设置是否开启预览回调
   *
   * @param open 传参：true 回调；false 不回调
   */
  public void openPreviewCallback(boolean open) {
    this.isOpenPreviewCallback = open;
  }

  public void openOrientationListener(boolean open) {
    if (orientationListener == null) {
      return;
    }
    if (open) {
      this.orientationListener.enable();
    } else {
      this.orientationListener.disable();
    }
  }

  public int getOrientationDegrees() {
    // Throws when no orientation listener was created.
    return orientationListener.getSavedRotation();
  }

  private void startPreview() {
    if (this.camera != null) {
      try {
        this.camera.startPreview();
      } catch (Exception ignored) {
        // do nothing
      }
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    this.sensor = new MotionAutoFocus(this, this.context);
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    if (this.sensor != null) {
      this.sensor.stopListening();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Preview is stopped before new sizes are applied; exceptions in both steps are swallowed so a
    // missing camera does not crash the callback.
    if (holder.getSurface() == null) {
      return;
    }
    try {
      this.camera.stopPreview();
    } catch (Exception ignored) {
      // do nothing
    }

    try {
      setCameraSize();
      setAndStartPreview(holder);
      autoFocus();
    } catch (Exception ignored) {
      // do nothing
    }
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    if (this.cameraData == null) {
      this.cameraData = new byte[previewSize.width * previewSize.height * ImageFormat
          .getBitsPerPixel(
              camera.getParameters().getPreviewFormat()) / 8];
    }
    if (this.callback != null) {
      orientationListener.saveRotation();
    }
  }

  @Override
  public void onPictureTaken(byte[] data, Camera camera) {
    if (this.callback != null) {
      if (orientationListener != null) {
        orientationListener.saveRotation();
      }
      this.callback.onPicture(data, camera);
    }
    this.pictureTakenFinished = true;
    startPreview();
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    // Relies on callback being set, which both focus paths check before calling camera.autoFocus.
    this.callback.onEndFocus();
  }

  /**
   * 拍照
   */
  public void tackPicture() {
    // Skips the call while a capture is pending; on failure the flag is restored so later captures
    // can run.
    if (this.camera != null && this.pictureTakenFinished) {
      try {
        this.pictureTakenFinished = false;
        this.camera.takePicture(null, null, this);
      } catch (Exception e2) {
        this.pictureTakenFinished = true;
      }
    }
  }

  /**
   * Receives focus start (with view coordinates), focus end and captured picture bytes from this
   * view.
   */
  public interface CameraCallback {

    void onStartFocus(float x, float y);

    void onEndFocus();

    void onPicture(byte[] data, Camera camera);
  }

  @FunctionalInterface
  public interface ViewSizeChangedCallback {

    void onSizeChange();
  }
}
