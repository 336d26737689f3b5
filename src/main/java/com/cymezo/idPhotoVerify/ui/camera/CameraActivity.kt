/*
 * Takes a photo with CameraPreview, or lets the user pick one through the inherited openAlbum, and
 * hands it to ImageChecker with the spec read by readSpec. Two presenters fill in a latest-photo
 * thumbnail on the album button and a horizontal row of gesture categories. A shot arrives in
 * onPicture, is decoded, turned by the preview's picture angle and resampled through
 * RxSchedulers.IO, then delivered to onPhoto, the hook subclasses override. The camera is reopened
 * in onResume and released in onPause, and both presenters are detached in onDestroy.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.BackResponse
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.util.BitmapUtil
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.view.CameraPreview
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_camera.*

open class CameraActivity : ImageCheckerActivity(), CameraView, GestureMvpView, CameraPreview.CameraCallback {
    private val presenter = CameraPresenter()
    private val gesturePresenter = GesturePresenter()

    override fun getViewId() = R.layout.activity_camera

    override fun initEvent() {
        // readSpec goes first so subclasses such as CameraFigureActivity can read the spec extra
        // into their own field instead.
        readSpec()
        presenter.attachView(this)
        cameraPreview.setCameraCallback(this)
        cameraPreview.setOrientationListener(this)
        cameraPreview.setCanFocus(true)
        cameraPreview.startCamera()
        takePhoto.setOnClickListener { cameraPreview.tackPicture() }
        switchCamera.setOnClickListener { cameraPreview.switchCamera() }
        album.setOnClickListener { openAlbum() }
        presenter.getPhoto()
        gesturePresenter.attachView(this)
        gesturePresenter.postures()
    }

    protected open fun readSpec() {
        spec = intent.getParcelableExtra("spec")
    }

    // Reopening here pairs with releaseCamera in onPause, so the camera and orientation listener
    // are held only while the screen is resumed.
    override fun onResume() {
        super.onResume()
        cameraPreview.reOpenCamera()
        cameraPreview.openOrientationListener(true)
    }

    override fun onPause() {
        super.onPause()
        cameraPreview.openOrientationListener(false)
        cameraPreview.releaseCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        gesturePresenter.detachView()
    }

    // A null path leaves the album button's current image unchanged.
    override fun showLatestPhoto(path: String?) {
        if (path != null) ImageLoader(disposables).loadLocal(path, 200, 200).into(album)
    }

    override fun showPostures(backResponse: BackResponse) {
        gestureCategories.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // orEmpty turns a null result into an empty category list rather than failing.
        gestureCategories.adapter = GestureCategoryAdapter(this, backResponse.result.orEmpty())
    }

    // A failed postures load hides the whole gesture row.
    override fun showError() {
        gestureCategories.visibility = View.GONE
    }

    override fun onStartFocus(x: Float, y: Float) {}

    override fun onEndFocus() {}

    override fun onPicture(data: ByteArray, camera: Camera) {
        // The angle is read now, on the callback, before the background work starts.
        val angle = cameraPreview.pictureAngle
        // Added to disposables so the decode can be disposed together with the screen's other
        // work; errors end in a toast.
        disposables.add(Observable.fromCallable {
            val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
            // Rotating by the angle swaps sides for 90 or 270, e.g. a 4000 × 3000 frame turned 90
            // becomes 3000 × 4000.
            val matrix = Matrix().apply { postRotate(angle.toFloat()) }
            BitmapUtil.resampleBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true), 2500, 2500)
        }
                .compose(RxSchedulers.IO.transformer())
                .subscribe({ onPhoto(it) }, { ToastUtil.showError(it) }))
    }

    // ImageChecker is re-initialised with the current spec on each photo before detectcrop;
    // subclasses set their hooks and then call this.
    protected open fun onPhoto(bitmap: Bitmap) {
        ImageChecker.init(spec, disposables)
        ImageChecker.detectcrop(this, bitmap)
    }
}
