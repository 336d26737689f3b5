/*
 * Panel offering storage or printing that inflates two tappable areas. Once setActivity runs, the
 * storage tap picks a screen from the configured photo type, and the printing tap opens the
 * printing web list.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity

class OrderListSelectView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        View.inflate(getContext(), R.layout.activity_idphoto_select, this)
    }

    fun setActivity(baseActivity: BaseActivity) {
        findViewById<ConstraintLayout>(R.id.storage).setOnClickListener {
            // photoType is read at tap time and matched by substring. Any type containing either
            // marker, such as "ERCUN_ID_PHOTO", opens the new storage list, and every other type
            // opens GlobalConfig.marryPreviewActivity.
            if (GlobalConfig.config.photoType.contains("ERCUN_ID_PHOTO") || GlobalConfig.config.photoType.contains("PRODUCTION_DOCUMENT")) {
                baseActivity.simpleStart(NewStorageListActivity::class.java)
            } else {
                baseActivity.simpleStart(GlobalConfig.marryPreviewActivity)
            }
        }
        findViewById<ConstraintLayout>(R.id.printing).setOnClickListener {
            PrintingWebActivity.toList(baseActivity)
        }
    }
}
