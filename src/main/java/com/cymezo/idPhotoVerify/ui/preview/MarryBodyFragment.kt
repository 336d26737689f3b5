/*
 * Draws one page of the wedding preview from the arguments set by newInstance. Page 0 takes the
 * host activity's "currentPosition" extra, picks that bitmap from PhotoComposer.bitmapsByIndex and
 * composes it onto a back. Any other index renders the MarrySpec stored in the arguments.
 */
package com.cymezo.idPhotoVerify.ui.preview

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.MarrySpec
import com.cymezo.idPhotoVerify.ui.base.BaseFragment
import com.cymezo.idPhotoVerify.util.PhotoComposer

// Page of the wedding preview: 0 shows the composed photo ("电子照"), 1 its print layout ("冲印照").
class MarryBodyFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_marry_body

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val image = view.findViewById<ImageView>(R.id.image)!!
        if (requireArguments().getInt("index") == 0) {
            // Defaults to 0 when the extra is missing; the value indexes bitmapsByIndex directly,
            // so it must be in range.
            val position = requireActivity().intent.getIntExtra("currentPosition", 0)
            image.setImageBitmap(PhotoComposer.composeOnBack(PhotoComposer.bitmapsByIndex[position]))
        } else {
            // The !! throws if the fragment was created without newInstance, since the spec comes
            // only from its arguments.
            image.setImageBitmap(PhotoComposer.renderMarry(requireArguments().getParcelable<MarrySpec>("spec")!!))
        }
    }

    companion object {
        /**
         * Both index and spec are always stored, though page 0 does not read the spec.
         */
        fun newInstance(index: Int, spec: MarrySpec) = MarryBodyFragment().apply {
            arguments = Bundle().apply {
                putInt("index", index)
                putParcelable("spec", spec)
            }
        }
    }
}
