/*
 * Base screen for the marriage-photo flow: an image returned to onActivityResult is checked by
 * ImageChecker, then submitted as a wedding job with fixed beautify settings. The job is polled
 * through getMakeImage, which ProductionRetryConsumer calls again every three seconds while
 * production is unfinished. When done, fetchImages downloads both result images and opens the
 * married-photo editor. Every subscription goes into the shared disposables container, and spec is
 * forwarded to whichever editor opens.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.Manifest
import android.content.Intent
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.BeautifyMarryItem
import com.cymezo.idPhotoVerify.model.http.MarrySpec
import com.cymezo.idPhotoVerify.model.http.TaskResponse
import com.cymezo.idPhotoVerify.model.http.WeddingResponse
import com.cymezo.idPhotoVerify.model.http.WedingRequest
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.edit.MarriedPictureEditActivity
import com.cymezo.idPhotoVerify.ui.edit.PictureEditActivity
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.functions.Consumer

abstract class ImageMarryCheckerActivity : BaseActivity(), ImageCheckerView {
    /**
     * When true, refusing storage permission also leaves the screen through onBackPressed;
     * subclasses can override it to stay.
     */
    protected open val needFinishAfterPermissionDenied = true
    /**
     * Starts null and is passed as is to both editors under the "spec" extra.
     */
    protected var spec: MarrySpec? = null

    // 这里是美颜参数
    val beautifyItems: List<BeautifyMarryItem> = listOf(BeautifyMarryItem(2, 2, 1, 2, 0, 2, 1), BeautifyMarryItem(2, 2, 1, 2, 0, 2, 1))

    fun chooseFromAlbum() {
        // Request code 1003 tags this request; on grant choose runs, the second callback does
        // nothing, and on denial a toast repeats the rationale text.
        permissionHelper.requestPermission(1003, Manifest.permission.READ_EXTERNAL_STORAGE, {
            choose()
        }, {
        }, {
            showToast("需要使用读SD卡权限用来制作证件照")
            if (needFinishAfterPermissionDenied) {
                onBackPressed()
            }
        }, "需要使用读SD卡权限用来制作证件照")
    }

    private fun choose() {
        MobclickAgent.onEvent(this, CountClick.CameraAlbum.key)
        chooseImage()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results tagged 2222 with RESULT_OK enter the marriage flow; everything else goes to
        // the base handling.
        if (requestCode == 2222 && resultCode == RESULT_OK) {
            // ImageChecker is bound to this screen's disposables before checking and released
            // again in onDestroy.
            ImageChecker.init(disposables)
            ImageChecker.handleImageRequestMarry(this, data)
            // Set after handleImageRequestMarry; it submits the image key with beautifyItems and
            // false, passes the returned task id to getMakeImage, and clears itself after its
            // first run.
            ImageChecker.afterCheckAction = { imageKey: String ->
                disposables.add(baseService.makeWedding(WedingRequest(imageKey, beautifyItems, false))
                        .map(ResponseMapper())
                        .compose(RxSchedulers.transformer())
                        .subscribe(Consumer<TaskResponse> { task: TaskResponse ->
                            this@ImageMarryCheckerActivity.getMakeImage(imageKey, task.task_id!!)
                        }, Consumer<Throwable> { throwable: Throwable ->
                            ToastUtil.showError(throwable)
                            // No polling follows a failed submission, so the loading indicator is
                            // hidden here.
                            hideLoading()
                        }))
                ImageChecker.afterCheckAction = null
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ImageChecker.release()
    }

    override fun showErrorDialog(message: String) {
        TwoButtonAlertDialog.Builder(this)
                .title("请重新拍照")
                .message(message)
                .build()
                .show()
    }

    /**
     * One poll: code 200 with no error moves to fetchImages, a non-null error ends with a toast,
     * other responses take no action, and stream errors go to ProductionRetryConsumer.
     */
    fun getMakeImage(imageKey: String, taskid: String) {
        disposables.add(baseService.getWeddingResult(taskid)
                .map(ResponseMapper())
                .compose(RxSchedulers.transformer())
                .subscribe(Consumer<WeddingResponse> { response ->
                    if (response.code == 200 && response.error == null) {
                        this@ImageMarryCheckerActivity.fetchImages(imageKey, response, taskid)
                    } else if (response.error != null) {
                        ToastUtil.showError(Throwable(response.error))
                        hideLoading()
                    }
                }, ProductionRetryConsumer(this, imageKey, taskid)))
    }

    /**
     * Opens the plain editor, not the married one, with the same spec and image key extras.
     */
    override fun startDoodleActivity(imageKey: String) {
        val intent = Intent(this, PictureEditActivity::class.java)
        intent.putExtra("spec", spec)
        intent.putExtra("image key", imageKey)
        startActivity(intent)
    }

    /**
     * Downloads both results through WeddingResultSaver, showing a loading message from subscribe
     * to termination; failures go to ImageLoadErrorConsumer.
     */
    fun fetchImages(imageKey: String, weddingResponse: WeddingResponse, taskid: String) {
        disposables.add(Observable.fromCallable(WeddingResultSaver(weddingResponse))
                .compose(RxSchedulers.transformer())
                .doOnSubscribe { showLoading("正在获取处理结果") }
                .doOnTerminate { hideLoading() }
                .subscribe(Consumer<Unit> {
                    LogUtil.log("成功")
                    // Runs only after both bitmaps are stored in PhotoComposer, so the editor
                    // receives just spec, image key and task id.
                    val intent = Intent(this, MarriedPictureEditActivity::class.java)
                    intent.putExtra("spec", spec)
                    intent.putExtra("image key", imageKey)
                    intent.putExtra("taskid", taskid)
                    startActivity(intent)
                }, ImageLoadErrorConsumer))
    }
}
