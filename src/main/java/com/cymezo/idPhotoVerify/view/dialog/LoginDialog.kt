/*
 * A bottom dialog with a close button, two login buttons and a line of agreement text holding two
 * tappable links. Each login button runs its callback, if one is set, and then dismisses the
 * dialog. Each link opens WebInfoActivity with a "url" extra picked by the app channel. The QQ
 * button is hidden when the configured photo type contains ERCUN_ID_PHOTO.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.web.WebInfoActivity
import com.cymezo.idPhotoVerify.util.AppUtils

class LoginDialog(context: Context) : BaseBottomDialog(context) {
    /**
     * A null callback is skipped, so its button then only closes the dialog.
     */
    var onWechat: (() -> Unit)? = null
    var onQq: (() -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_login)

        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }

        findViewById<LinearLayout>(R.id.wechat).setOnClickListener {
            onWechat?.invoke()
            dismiss()
        }

        findViewById<LinearLayout>(R.id.qq).setOnClickListener {
            onQq?.invoke()
            dismiss()
        }

        val spannableStringBuilder =
            SpannableStringBuilder("登录表示您已阅读并同意《用户协议》｜《隐私协议》")
        // Offsets count characters of the literal: 11 until 18 spans 《用户协议》 and the ｜ after it,
        // and 18 until 24 spans 《隐私协议》 to the end. Editing the text means recounting them.
        spannableStringBuilder.setSpan(AgreementSpan(), 11, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(PrivacySpan(), 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.privacy).apply {
            // Without LinkMovementMethod the spans are drawn but taps on them do nothing.
            movementMethod = LinkMovementMethod.getInstance()
            text = spannableStringBuilder
        }
        if (GlobalConfig.config.photoType.contains("ERCUN_ID_PHOTO")){
            findViewById<LinearLayout>(R.id.qq).visibility=View.GONE
        }
    }


    private inner class PrivacySpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            // Link text takes the accent color and drops the default underline.
            ds.color = ContextCompat.getColor(context!!, R.color.colorAccent)
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            // For one channel name, compared after lowercasing, a fixed page with the app name as
            // a query parameter is used; every other channel gets privacyUrl from the global
            // config.
            this@LoginDialog.context.startActivity(
                Intent(this@LoginDialog.context, WebInfoActivity::class.java).putExtra(
                    "url",
                    if (AppUtils.getChannel(this@LoginDialog.context).toLowerCase() == "vivo") {
                        "https://www.photo-app.example/uniPrivacy/privacy.html?product_name=${this@LoginDialog.context.getString(R.string.app_name)}"
                    } else {
                        GlobalConfig.config.privacyUrl
                    }
                ).putExtra("OPEN_WITH_WEB_VIEW", true)
            )
        }
    }

    private inner class AgreementSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(context!!, R.color.colorAccent)
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            this@LoginDialog.context.startActivity(
                Intent(this@LoginDialog.context, WebInfoActivity::class.java).putExtra(
                    "url",
                    if (AppUtils.getChannel(this@LoginDialog.context).toLowerCase() == "vivo") {
                        "https://www.photo-app.example/treaty/agree.html?name=${this@LoginDialog.context.getString(R.string.app_name)}"
                    } else {
                        // The app name is appended straight onto userUrl, so userUrl has to end
                        // where the name belongs.
                        GlobalConfig.config.userUrl + this@LoginDialog.context.getString(R.string.app_name)
                    }
                ).putExtra("OPEN_WITH_WEB_VIEW", true)
            )
        }
    }
}
