/*
 * Padding logic matching PaddedLinearFragment, but it inflates base_relayout, gives children
 * RelativeLayout params and has no accent styling. The type is only read and saved. create passes
 * padding and type through arguments, and onViewCreated resolves them against saved state and pads
 * the view with id root.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.FILL_PARENT
import android.widget.RelativeLayout

import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.RelativeFragmentArgKeys.NORMAL
import com.cymezo.idPhotoVerify.ui.base.RelativeFragmentArgKeys.PADDING
import com.cymezo.idPhotoVerify.ui.base.RelativeFragmentArgKeys.TYPE

open class PaddedRelativeFragment() : BaseFragment() {

    var root: ViewGroup? = null
    /**
     * Full-size params for views added to root, as EmptyRelativeFragment uses them.
     */
    val params = RelativeLayout.LayoutParams(FILL_PARENT, FILL_PARENT)

    private var topPadding = 0

    private var type = NORMAL

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(PADDING, topPadding)
        outState.putString(TYPE, type)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        topPadding = arguments?.getInt(PADDING) ?: 0
        type = arguments?.getString(TYPE) ?: NORMAL

        // a padding given in the arguments wins over the saved one
        if (savedInstanceState != null) {
            if (topPadding == 0) topPadding = savedInstanceState.getInt(PADDING, 0)
            // A saved type replaces the argument even though the padding argument wins.
            type = savedInstanceState.getString(TYPE) ?: NORMAL
        }

        root = view.findViewById<ViewGroup>(R.id.root)?.also {
            it.setPadding(it.paddingLeft, it.paddingTop + topPadding, it.paddingRight, it.paddingBottom)
        }
    }

    override fun getLayoutId(): Int = R.layout.base_relayout

    companion object Factory {
        fun create(padding: Int, type: String? = null, action: () -> PaddedRelativeFragment): PaddedRelativeFragment {
            val bundle = Bundle()
            bundle.putInt(PADDING, padding)
            bundle.putString(TYPE, type)
            // Setting arguments on the returned instance replaces any bundle the lambda already
            // gave it.
            val fragment = action()
            fragment.arguments = bundle
            return fragment
        }
    }
}
