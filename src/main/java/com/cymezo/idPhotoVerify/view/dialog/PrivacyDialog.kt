/*
 * Shows a non-cancelable privacy consent dialog whose text carries two clickable spans that
 * forward taps to an OnPrivacyClickListener set by the caller. The intro text is picked by whether
 * the configured photo type contains "DOCUMENT_PHOTO", and the same test decides whether agreeing
 * needs the checkbox. checkboolean holds the checkbox state and survives view rebuilds because the
 * fields live on the fragment. otherClick lets a span tap inside checkBtn cancel the checkbox
 * toggle that the same tap would otherwise cause.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.util.getDrawable
import kotlin.LazyThreadSafetyMode

class PrivacyDialog : DialogFragment() {

	companion object {
		/**
		 * One shared dialog is created on first access, so the listener and checkbox state carry
		 * over between shows of this instance.
		 */
		val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
			PrivacyDialog()
		}
	}

	private var onPrivacyClickListener: OnPrivacyClickListener? = null
	//协议勾选框的勾选状态
	private var checkboolean = false
	//用来处理点击事件冲突
	private var otherClick = false

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.dialog_privacy, container, false)
	}

	override fun onResume() {
		super.onResume()
		// Redraws the icon from checkboolean after the view is rebuilt; true maps to icon_agree_no
		// and false to icon_aggree_yes, matching the click handler below.
		if (checkboolean) {
			val aggreeyes =
				getDrawable(activity!!, R.drawable.icon_agree_no)
			requireView().findViewById<TextView>(R.id.checkBtn).setCompoundDrawablesWithIntrinsicBounds(
				aggreeyes, null, null, null
			)
		} else {
			val aggreeyes =
				getDrawable(activity!!, R.drawable.icon_aggree_yes)
			requireView().findViewById<TextView>(R.id.checkBtn).setCompoundDrawablesWithIntrinsicBounds(
				aggreeyes, null, null, null
			)
		}

	}

	override fun onStart() {
		super.onStart()
		// Back press and outside taps cannot close the dialog, so only the agree path dismisses
		// it.
		isCancelable = false
		val window = dialog!!.window!!
		val params = window.attributes
		params.gravity = Gravity.CENTER
		params.width = WindowManager.LayoutParams.WRAP_CONTENT
		params.height = WindowManager.LayoutParams.WRAP_CONTENT
		window.attributes = params
		// The transparent window background lets the layout's own background show at the centered
		// wrap-content size.
		window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val builder: SpannableStringBuilder = if (GlobalConfig.config.photoType.contains("DOCUMENT_PHOTO")) {
			SpannableStringBuilder("欢迎使用证件照！\n证件照非常重视您的隐私和个人信息保护。所以在您使用前，请您认真的阅读我们的《隐私协议》与《用户协议》，您同意并接受全部条款后方可开始使用证件照制作。")
		} else {
			SpannableStringBuilder("       亲爱的用户您好！我们非常重视您的个人信息和隐私保护，为了方便您了解相关内容，我们将通过《用户协议》和《隐私协议》向您说明。请您在使用产品服务前务必确认仔细阅读详细信息。如您同意，请点击“同意并继续”开始接受我们的服务。")
		}
		if (GlobalConfig.config.photoType.contains("DOCUMENT_PHOTO")) {
			// Span offsets are fixed character positions in the chosen text, so changing a string
			// means recounting them.
			builder.setSpan(UrlSpan(), 46, 52, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
		} else {
			builder.setSpan(AgreeUrlSpan(), 50, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
		}
		if (GlobalConfig.config.photoType.contains("DOCUMENT_PHOTO")) {
			builder.setSpan(AgreeUrlSpan(), 53, 59, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
		} else {
			builder.setSpan(UrlSpan(), 57, 63, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
		}
		view.findViewById<TextView>(R.id.privacy).movementMethod = LinkMovementMethod.getInstance()
		view.findViewById<TextView>(R.id.privacy).text = builder
		val agreeText = SpannableStringBuilder("我已经阅读并同意《隐私协议》与《用户协议》内的所有内容")
		// "我已经阅读并同意" is 8 characters, so 《隐私协议》 spans 8 to 14, "与" sits at 14, and 《用户协议》 spans 15
		// to 21.
		agreeText.setSpan(UrlSpan(), 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
		agreeText.setSpan(AgreeUrlSpan(), 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
		view.findViewById<TextView>(R.id.checkBtn).movementMethod = LinkMovementMethod.getInstance()
		view.findViewById<TextView>(R.id.checkBtn).text = agreeText


		// Only notifies the listener; the dialog stays open.
		view.findViewById<TextView>(R.id.disagree).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				if (null != onPrivacyClickListener) {
					onPrivacyClickListener!!.disagree()
				}
			}
		})
		view.findViewById<TextView>(R.id.agree).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				// For DOCUMENT_PHOTO, agree passes only once the checkbox is set, and otherwise a
				// toast asks the user to check it; other photo types agree and dismiss at once.
				if (GlobalConfig.config.photoType.contains("DOCUMENT_PHOTO")) {
					if (checkboolean) {
						if (null != onPrivacyClickListener) {
							onPrivacyClickListener!!.agree()
						}
						dismiss()
					} else {
						ToastUtil.show("请勾选阅读并同意《隐私协议》与《用户协议》内的所有内容")
					}
				} else {
					if (null != onPrivacyClickListener) {
						onPrivacyClickListener!!.agree()
					}
					dismiss()
				}
			}
		})
		view.findViewById<TextView>(R.id.checkBtn).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {

				LogUtil.log("checkBtn" + otherClick + agreeText)
				//如果前面点击事件和现在处理冲突，就不往下走了
				if (!otherClick) {
					if (checkboolean) {
						val icon =
							getDrawable(activity!!, R.drawable.icon_aggree_yes)
						requireView().findViewById<TextView>(R.id.checkBtn)
							.setCompoundDrawablesWithIntrinsicBounds(
								icon,
								null,
								null,
								null
							)
					} else {
						val icon = getDrawable(activity!!, R.drawable.icon_agree_no)
						requireView().findViewById<TextView>(R.id.checkBtn)
							.setCompoundDrawablesWithIntrinsicBounds(
								icon,
								null,
								null,
								null
							)
					}
					// The icon is set from the old value before the flip, so with checkboolean
					// true the icon becomes icon_aggree_yes and the state becomes false.
					checkboolean = !checkboolean
				} else {
					otherClick = false
				}

			}
		})

	}

	fun setOnPrivacyClickListener(onPrivacyClickListener: OnPrivacyClickListener) {
		this.onPrivacyClickListener = onPrivacyClickListener
	}

	interface OnPrivacyClickListener {
		fun disagree()
		fun agree()
		//隐私协议
		fun url()

		//用户协议
		fun agreeurl()
	}

	private inner class UrlSpan : ClickableSpan() {
		//隐私协议
		override fun onClick(widget: View) {
			if (null != onPrivacyClickListener) {
				onPrivacyClickListener!!.url()
			}
			// Compares the view id, so a span tap in the privacy TextView leaves otherClick false
			// and only a tap inside checkBtn sets it.
			otherClick = widget.id == R.id.checkBtn
			LogUtil.log("onClick" + otherClick)

		}

		override fun updateDrawState(ds: TextPaint) {
			// Link text gets the accent color without underline; context!! assumes the fragment is
			// attached while drawing.
			ds.color = ContextCompat.getColor(context!!, R.color.colorAccent)
			ds.isUnderlineText = false

		}
	}

	private inner class AgreeUrlSpan : ClickableSpan() {
		//用户协议
		override fun onClick(widget: View) {
			if (null != onPrivacyClickListener) {
				onPrivacyClickListener!!.agreeurl()
			}
			LogUtil.log("onClick" + otherClick)
			// Unlike UrlSpan, this logs the flag before setting it, so the logged value is the
			// previous one.
			otherClick = widget.id == R.id.checkBtn


		}

		override fun updateDrawState(ds: TextPaint) {
			ds.color = ContextCompat.getColor(context!!, R.color.colorAccent)
			ds.isUnderlineText = false
		}
	}

}
