/*
 * Inflates the load_more layout and switches it between a loading indicator and an error text with
 * a retry control. In the retry state a click anywhere on the view goes back to loading and calls
 * the listener set through setRetryListener. In the loading state a click listener that does
 * nothing replaces the retry handler, so the view keeps taking clicks but they have no effect.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.getColor
import kotlinx.android.synthetic.main.load_more.view.*

typealias RetryListener = () -> Unit

class LoadMoreView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var listener: (() -> Unit)? = null

    init {
        inflate(context, R.layout.load_more, this)
    }

    private fun onRetry() {
        showLoading()
        listener?.invoke()
    }

    fun setErrorText(text: String) {
        errorText.text = text
    }

    fun setLoadingColor(@ColorRes color: Int) {
        // mutate() gives this view its own copy of the drawable state, so the colour filter does
        // not tint other users of the same drawable.
        loading.indeterminateDrawable = loading.indeterminateDrawable.mutate().also {
            it.setColorFilter(getColor(context, color), PorterDuff.Mode.SRC_IN)
        }
    }

    fun setRetryListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    fun showLoading() {
        visibility = View.VISIBLE
        loading.visibility = View.VISIBLE
        errorText.visibility = View.GONE
        retry.visibility = View.GONE
        setOnClickListener(EmptyClickListener)
    }

    fun showRetry() {
        visibility = View.VISIBLE
        loading.visibility = View.GONE
        errorText.visibility = View.VISIBLE
        retry.visibility = View.VISIBLE
        setOnClickListener { onRetry() }
    }

    /**
     * Only changes the retry control; the loading and error views and the click handler stay as
     * they are.
     */
    fun showRetryOrNot(show: Boolean) {
        retry.visibility = if (show) View.VISIBLE else View.GONE
    }

    private object EmptyClickListener : View.OnClickListener {

        override fun onClick(view: View) {
            // Do nothing
        }

    }

}
