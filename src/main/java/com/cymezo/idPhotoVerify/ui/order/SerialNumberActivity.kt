package com.cymezo.idPhotoVerify.ui.order

import android.os.Bundle
import android.widget.TextView
import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberResult
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberResult
import com.cymezo.idPhotoVerify.model.http.SerialNumberResult
import com.cymezo.idPhotoVerify.ui.base.BaseActivity

class SerialNumberActivity : BaseActivity() {

    override fun getViewId() = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = when (val result = intent.getSerializableExtra("serialNumber")) {
                is SerialNumberResult -> result.serialNumber
                is MarrySerialNumberResult -> result.serialNumber
                is FigureSerialNumberResult -> result.serialNumber
                else -> ""
            }
        })
    }
}
