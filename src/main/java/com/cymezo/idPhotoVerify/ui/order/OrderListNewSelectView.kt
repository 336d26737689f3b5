/*
 * Selection panel that inflates two tappable areas into itself. After setActivity, the save area
 * opens the new storage list and the printer area opens the printing web list.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity

class OrderListNewSelectView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        View.inflate(getContext(), R.layout.activity_idphoto_newselect, this)
    }

    /**
     * Until this is called the areas have no click listeners. Both listeners keep the given
     * activity to start the next screen.
     */
    fun setActivity(baseActivity: BaseActivity) {
        findViewById<ConstraintLayout>(R.id.save).setOnClickListener {
            baseActivity.simpleStart(NewStorageListActivity::class.java)
        }
        findViewById<ConstraintLayout>(R.id.printer).setOnClickListener {
            PrintingWebActivity.toList(baseActivity)
        }
    }
}
