/*
 * Checks a photo against the spec passed in the intent and shows whether it passed. initEvent
 * reads the spec, then checkPhoto sets two one-shot ImageChecker callbacks and calls
 * checkAnother(). A bitmap from onGotBitmap is stored in ImageHolder and passed to detectcrop1.
 * The key that comes back is sent to the presenter with the spec's specId. When the presenter
 * calls showResult, the activity stores the result, switches to pass or fail styling, shows the
 * two hidden buttons and opens the share dialog.
 */
package com.cymezo.idPhotoVerify.ui.detection

import android.content.Intent
import android.view.View
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.CheckResult
import com.cymezo.idPhotoVerify.ui.camera.CameraActivity
import com.cymezo.idPhotoVerify.ui.camera.ImageChecker
import com.cymezo.idPhotoVerify.ui.camera.ImageCheckerActivity
import com.cymezo.idPhotoVerify.util.PackageUtils
import com.cymezo.idPhotoVerify.view.dialog.ShareDialog
import kotlinx.android.synthetic.main.activity_detection_result.*

class DetectActivity : ImageCheckerActivity(), DetectView {
    // Created in initUI and shown in showResult, so initUI must have run before any result
    // arrives.
    private lateinit var shareDialog: ShareDialog
    private var checkResult: CheckResult? = null
    private var presenter: DetectPresenter? = null
    // Set from result.check in showResult; it decides both the styling in reloadView and what the
    // main button does.
    private var isOk = false


    // On a pass the button checks another photo; on a fail it opens CameraActivity with the same
    // spec.
    private fun checkOrTake() {
        if (isOk)
            checkPhoto()
        else {
            val intent = Intent(this, CameraActivity::class.java)
            intent.putExtra("spec", spec)
            startActivity(intent)
        }
    }

    private fun loadMore() {
        val intent = Intent(this, DetectDetailActivity::class.java)
        intent.putExtra("spec", spec)
        // The "spec" and "check result" keys must match the ones DetectDetailActivity reads.
        intent.putExtra("check result", checkResult)
        startActivity(intent)
    }

    private fun reloadView() {
        if (isOk) {

            resultImage.setImageResource(R.drawable.pass_img)

            resultText.text = "检测通过，照片合格"

            resultText.setTextColor(resources.getColor(R.color.check_ok))

            resultButton.text = "继续检测另一张照片"
        } else {
            resultImage.setImageResource(R.drawable.fail_img)

            resultText.text = "检测不通过，照片不合格"

            resultText.setTextColor(resources.getColor(R.color.check_fail))

            resultButton.text = "去拍合格的证件照"
        }
    }

    override fun initUI() {
        // Both buttons stay hidden until showResult, so neither can be pressed before a result
        // exists.
        resultButton.visibility = View.GONE

        loadMore.visibility = View.GONE

        shareDialog = ShareDialog(this, {
            PackageUtils.openSettings(this)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    override fun getViewId() = R.layout.activity_detection_result

    override fun initEvent() {
        setTitle(getString(R.string.detection_result_title))

        presenter = DetectPresenter().also { it.attachView(this) }

        // Must come before checkPhoto below, because the afterCheckAction callback force-unwraps
        // spec.
        spec = intent.getParcelableExtra("spec")

        resultButton.setOnClickListener { checkOrTake() }

        loadMore.setOnClickListener { loadMore() }

        checkPhoto()
    }

    private fun checkPhoto() {
        // Each callback sets itself to null after it fires, so it runs once per check and is
        // registered again on the next call.
        ImageChecker.afterCheckAction = { key ->
            presenter?.checkPhoto(spec!!.getPhotoParams().specId, key)
            ImageChecker.afterCheckAction = null
        }

        // The bitmap is kept in ImageHolder so the detail screen can show the same photo.
        ImageChecker.onGotBitmap = { bitmap ->
            ImageHolder.image = bitmap
            ImageChecker.detectcrop1(this, bitmap)
            ImageChecker.onGotBitmap = null
        }

        checkAnother()
    }

    override fun showResult(result: CheckResult) {
        checkResult = result

        // Throws if the result has no check value.
        isOk = result.check!!

        reloadView()

        resultButton.visibility = View.VISIBLE

        loadMore.visibility = View.VISIBLE

        shareDialog.show()
    }
}
