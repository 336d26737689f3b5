/*
 * Shows the serial number made on a preview screen and sends it, with the chosen spec and price,
 * on to PaymentActivity. The number is taken from whichever of three result types is in the
 * "serialNumber" extra. toPay forwards the preview's beautify, background and clothing extras and
 * picks spec id, name and price by the "type" extra. No "order id" is passed from here.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberResult
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberResult
import com.cymezo.idPhotoVerify.model.http.SerialNumberResult
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity

// 流水号：预览页（"type" simple/marray/figure）生成流水号后到这里，显示流水号，再带上规格与价格去支付
class SerialNumberActivity : BaseActivity() {

    override fun getViewId() = R.layout.activity_serial_number

    override fun initEvent() {
        setTitle("流水号")
        // Any other type or a missing extra gives an empty serial number, which is still shown and
        // sent to payment.
        val serialNumber = when (val result = intent.getSerializableExtra("serialNumber")) {
            is SerialNumberResult -> result.serialNumber
            is MarrySerialNumberResult -> result.serialNumber
            is FigureSerialNumberResult -> result.serialNumber
            else -> ""
        }
        findViewById<TextView>(R.id.serialNumber).text = serialNumber
        findViewById<Button>(R.id.pay).setOnClickListener { toPay(serialNumber) }
    }

    // 与各预览页的 toPay 相同的支付参数
    private fun toPay(serialNumber: String) {
        // Read once because it is both forwarded and used to choose the price in the else branch.
        val clothed = intent.getBooleanExtra("clothed", false)
        val pay = Intent(this, PaymentActivity::class.java)
                .putExtra("pay from", "Preview")
                .putExtra("serialNumber", serialNumber)
                .putExtra("backNumber", intent.getIntExtra("backNumber", 0))
                .putExtra("beautify", intent.getBooleanExtra("beautify", false))
                .putExtra("clothed", clothed)
        // A null or unknown type falls to else and is read as a plain Spec. For "marray" the spec
        // id is -1 and the price is basePrice. If the spec parcel is missing, no spec id is added
        // and PaymentActivity then treats the payment as a top-up.
        when (intent.getStringExtra("type")) {
            "figure" -> intent.getParcelableExtra<FigureResult>("spec")?.let {
                pay.putExtra("spec id", it.spec_id).putExtra("spec name", it.name)
                        .putExtra("SMUDGE_RESULT", GlobalConfig.config.singlePrice)
            }
            "marray" -> pay.putExtra("spec id", -1).putExtra("spec name", "结婚照")
                    .putExtra("SMUDGE_RESULT", GlobalConfig.config.basePrice())
            else -> intent.getParcelableExtra<Spec>("spec")?.let {
                // Clothed photos use clothPrice(), others basePrice(); e.g. clothed=true gives
                // clothPrice().
                pay.putExtra("spec id", it.photoParams.specId).putExtra("spec name", it.photoParams.specName)
                        .putExtra("SMUDGE_RESULT", if (clothed) GlobalConfig.config.clothPrice() else GlobalConfig.config.basePrice())
            }
        }
        // Started in every branch, even when no spec extras were added.
        startActivity(pay)
    }
}
