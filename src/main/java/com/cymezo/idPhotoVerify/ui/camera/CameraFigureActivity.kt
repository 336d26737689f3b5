/*
 * Camera variant for figure specs: it reads a FigureResult instead of a Spec, loads figure
 * configurations into PhotoComposer, and opens FigurePictureEditActivity for results. onPhoto
 * installs a one-shot afterCheckAction before calling super; once ImageChecker reaches
 * UploadKeyAction with a key, that action sends baseService.algorithm with the figure spec_id,
 * wired to the processing, upload result and error consumers.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.content.Intent
import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.AlgorithmRequest
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.ui.edit.FigurePictureEditActivity
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.ToastUtil

class CameraFigureActivity : CameraActivity() {
    private var figureSpec: FigureResult? = null

    /**
     * Only figureSpec is set, so the inherited spec stays null and ImageChecker.init receives
     * null.
     */
    override fun readSpec() {
        figureSpec = intent.getParcelableExtra("spec")
    }

    override fun initEvent() {
        super.initEvent()
        disposables.add(baseService.figureConfigurations
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.transformer())
                .subscribe({ PhotoComposer.setBackgroundResponse(it) }, { ToastUtil.showError(it) }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2222 && resultCode == RESULT_OK) {
            // Set before super so the one-shot hook is in place when ImageCheckerActivity passes
            // the data to ImageChecker; it clears itself, then runs onPhoto.
            ImageChecker.onGotBitmap = {
                ImageChecker.onGotBitmap = null
                onPhoto(it)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPhoto(bitmap: Bitmap) {
        // Clears itself first, so later checks fall back to ImageChecker.requestAlgorithm in
        // UploadKeyAction.
        ImageChecker.afterCheckAction = {
            ImageChecker.afterCheckAction = null
            disposables.add(baseService.algorithm(AlgorithmRequest(specId = figureSpec!!.spec_id, beautifyConfig = null, uploadKey = it))
                    .map(ResponseMapper())
                    .compose(RxSchedulers.IO.transformer())
                    .doOnSubscribe(ProcessingStartConsumer(it, this))
                    .subscribe(UploadResultConsumer(it, this), ProcessErrorConsumer(it, this)))
        }
        super.onPhoto(bitmap)
    }

    override fun startDoodleActivity(imageKey: String) {
        val intent = Intent(this, FigurePictureEditActivity::class.java)
        intent.putExtra("spec", figureSpec)
        intent.putExtra("image key", imageKey)
        startActivity(intent)
    }
}
