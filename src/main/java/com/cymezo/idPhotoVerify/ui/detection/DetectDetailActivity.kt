/*
 * Shows the detail of one photo check, reading the spec and CheckResult from the intent keys set
 * by DetectActivity. The checked bitmap comes from ImageHolder, and specResult fills a
 * RecyclerView through DetectInfoAdapter. Each row (pixel size, paper size, file size and format)
 * shows the spec's requirement text and a pass/fail label coloured from the check's boolean. A row
 * is hidden when the spec gives no requirement. Missing extras or a missing photo check throw,
 * because they are force-unwrapped.
 */
package com.cymezo.idPhotoVerify.ui.detection

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.CheckResult
import com.cymezo.idPhotoVerify.model.http.PhotoCheck
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_detection_info.*

class DetectDetailActivity : BaseActivity() {

    private var spec: Spec? = null
    private var checkResult: CheckResult? = null

    // The pixel and paper rows both use getPxAndMm, so one flag decides the result for both.
    private fun initDetail(check: PhotoCheck, spec: Spec) {
        controlShowOrHide(
            detection_info_px_tv_title,
            detection_info_px_tv,
            detection_info_px_result,
            spec.getPxString(),
            check.getPxAndMm()
        )
        controlShowOrHide(
            detection_info_paper_title,
            detection_info_paper_tv,
            detection_info_paper_result,
            spec.getMmString(),
            check.getPxAndMm()
        )
        controlFileSize(spec, check.getFileSize())
        controlShowOrHide(
            detection_info_format_tv_title,
            detection_info_format_tv,
            detection_info_format_result,
            spec.getPhotoParams().format,
            check.getPhotoFormat()
        )
    }

    override fun initUI() {
        setTitle(getString(R.string.detection_title))
        image.setImageBitmap(ImageHolder.image)
        detectResultList.layoutManager = LinearLayoutManager(this)
    }

    override fun getViewId() = R.layout.activity_detection_info

    override fun initEvent() {
        spec = intent.getParcelableExtra("spec")

        checkResult = intent.getParcelableExtra("check result")

        // Throws if the extra or its specResult is missing.
        detectResultList.adapter = DetectInfoAdapter(this, checkResult!!.specResult!!)

        initDetail(checkResult!!.getPhotoCheck()!!, spec!!)
    }

    // textView1 is the title, textView2 the requirement and textView3 the result. Null or empty
    // text hides all three; otherwise the title is left as it is.
    private fun controlShowOrHide(textView1: TextView, textView2: TextView, textView3: TextView, string: String?, check: Boolean) {
        if (string.isNullOrEmpty()) {
            textView1.visibility = View.GONE
            textView2.visibility = View.GONE
            textView3.visibility = View.GONE
            return
        }
        textView2.text = string
        changeTextColor(textView3, check)
    }

    private fun changeTextColor(textView: TextView, check: Boolean) {
        textView.text = if (check) "通过" else "不通过"
        textView.setTextColor(if (check) resources.getColor(R.color.check_ok) else resources.getColor(R.color.check_fail))
    }

    // Unlike controlShowOrHide, this also hides the row when the file-size check is null, because
    // that result is nullable.
    private fun controlFileSize(spec: Spec, check: Boolean?) {
        val string = spec.getFileSizeString()
        if (string.isEmpty() || check == null) {
            detection_info_file_len_tv_title.visibility = View.GONE
            detection_info_file_len_tv.visibility = View.GONE
            detection_info_file_len_result.visibility = View.GONE
        } else {
            detection_info_file_len_tv.text = string
            changeTextColor(detection_info_file_len_result, check)
        }
    }
}
