/*
 * Collects a feedback type from a 4-column grid, trimmed text and at most one picture, then hands
 * them to FeedbackPresenter. A gallery pick with request code 2222 is loaded by
 * presenter.loadImage and arrives in onBitmapLoaded, replacing any earlier picture. Success shows
 * a thank-you toast and closes the screen, while failure shows the error.
 */
package com.cymezo.idPhotoVerify.ui.feedback

import android.content.Intent
import android.graphics.Bitmap
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Feedback
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.ToastUtil

// 意见反馈：类型、文字加图片
class FeedbackActivity : BaseActivity(), FeedbackView {
    private val presenter = FeedbackPresenter()
    private val images = mutableListOf<Bitmap>()
    /**
     * Index into types; it stays 0 until a type is tapped, so the first type is the default.
     */
    private var type = 0

    override fun getViewId(): Int = R.layout.activity_feedback

    override fun initEvent() {
        setTitle("意见反馈")
        presenter.attachView(this)
        val types = resources.getStringArray(R.array.feedback_types).toList()
        findViewById<RecyclerView>(R.id.types).apply {
            layoutManager = GridLayoutManager(this@FeedbackActivity, 4)
            adapter = FeedbackStypeAdapter(this@FeedbackActivity, types).apply { setOnItemClickListener { type = it } }
        }
        findViewById<ImageView>(R.id.image).setOnClickListener { chooseImage() }
        findViewById<Button>(R.id.submit).setOnClickListener {
            val content = findViewById<EditText>(R.id.content).text.toString().trim()
            // Only content and type go into Feedback; images and image_key keep their defaults,
            // and the bitmaps are passed alongside.
            presenter.postFeedNewback(Feedback(content = content, type = types[type]), images)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored here.
        if (requestCode == 2222 && resultCode == RESULT_OK) presenter.loadImage(data)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onBitmapLoaded(bitmap: Bitmap?) {
        // A null bitmap keeps the current picture.
        bitmap ?: return
        // Cleared first so the list never holds more than one picture.
        images.clear()
        images.add(bitmap)
        findViewById<ImageView>(R.id.image).setImageBitmap(bitmap)
    }

    /**
     * Both success callbacks end in the same toast and finish.
     */
    override fun onSubmitted(feedback: Feedback) = onSubmitSuccess()

    override fun onSubmitSuccess() {
        ToastUtil.show("提交成功，感谢您的反馈")
        finish()
    }

    override fun onSubmitFailed(feedback: Feedback, error: Throwable) {
        ToastUtil.showError(error)
    }
}
