/*
 * Keeps a list of views and shows one while setting the rest to `GONE`, so the hidden views take
 * no layout space.
 */
package com.cymezo.idPhotoVerify.util

import android.view.View

typealias ShowView = ViewSwitcher

class ViewSwitcher {

    private val views = ArrayList<View>()

    fun addView(view: View) {
        views.add(view)
    }

    /**
     * Returns the view that was shown. If the argument was never added, it returns null and every
     * tracked view ends up hidden.
     */
    fun showOnly(view: View): View? {
        var shownView: View? = null
        views.forEach {
            it.visibility = if (view == it) {
                shownView = it
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        return shownView
    }

    fun removeView(view: View) {
        views.remove(view)
    }

    fun clearViews() = views.clear()
}
