/*
 * Base fragment that inflates base_layout, adds a top padding to the view with id root and, for
 * the accent type, tints the toolbar and title. create stores padding and type in the arguments of
 * the instance the lambda builds. onViewCreated reads them back, falling back to saved state, and
 * onSaveInstanceState writes the resolved values. Subclasses add content through root and params.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.FILL_PARENT
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.FragmentArgKeys.ACCENT
import com.cymezo.idPhotoVerify.ui.base.FragmentArgKeys.NORMAL
import com.cymezo.idPhotoVerify.ui.base.FragmentArgKeys.PADDING
import com.cymezo.idPhotoVerify.ui.base.FragmentArgKeys.TYPE
import com.cymezo.idPhotoVerify.util.getColor

open class PaddedLinearFragment() : BaseFragment() {

    var root: ViewGroup? = null
    val params = LinearLayout.LayoutParams(FILL_PARENT, FILL_PARENT)

    private var topPadding = 0

    private var type = NORMAL

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(PADDING, topPadding)
        outState.putString(TYPE, type)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getInt yields 0 for a missing key, so no padding argument means no extra space.
        topPadding = arguments?.getInt(PADDING) ?: 0
        type = arguments?.getString(TYPE) ?: NORMAL

        // a padding given in the arguments wins over the saved one
        if (savedInstanceState != null) {
            if (topPadding == 0) topPadding = savedInstanceState.getInt(PADDING, 0)
            // Unlike padding, a saved type always replaces the argument, and a missing saved type
            // resets it to NORMAL.
            type = savedInstanceState.getString(TYPE) ?: NORMAL
        }

        root = view.findViewById<ViewGroup>(R.id.root)?.also {
            // The padding is added to the layout's own top padding: 16 from the XML plus 24 from
            // the arguments gives 40.
            it.setPadding(it.paddingLeft, it.paddingTop + topPadding, it.paddingRight, it.paddingBottom)
        }
        if (type == ACCENT) {
            // The accent type requires the layout to contain both toolbar and titleView.
            requireView().findViewById<Toolbar>(R.id.toolbar).background = ColorDrawable(getColor(context!!, R.color.colorAccent))
            requireView().findViewById<TextView>(R.id.titleView).setTextColor(getColor(context!!, R.color.white))
        }
    }

    override fun getLayoutId(): Int = R.layout.base_layout

    companion object Factory {
        /**
         * A null type is stored as is and read back as NORMAL.
         */
        fun create(padding: Int, type: String? = null, action: () -> PaddedLinearFragment): PaddedLinearFragment {
            val bundle = Bundle()
            bundle.putInt(PADDING, padding)
            bundle.putString(TYPE, type)
            val fragment = action()
            fragment.arguments = bundle
            return fragment
        }
    }
}
