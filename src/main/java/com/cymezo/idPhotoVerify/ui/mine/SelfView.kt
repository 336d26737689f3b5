/*
 * A profile panel for the "mine" screen. It inflates its layout and sends taps on its rows to
 * other activities, the purchase dialog or the fragment's login flow. It also fills in nickname,
 * account ID, avatar and balance from the account manager's recharge info. Call set first, because
 * it assigns the activity and fragment that every click handler and setInfo read. setInfo can then
 * be called again whenever the recharge info changes. It switches between a logged-in look and a
 * default look.
 */
package com.cymezo.idPhotoVerify.ui.mine

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.feedback.FeedbackActivity
import com.cymezo.idPhotoVerify.ui.order.NewStorageListActivity
import com.cymezo.idPhotoVerify.ui.service.ServiceReActivity
import com.cymezo.idPhotoVerify.ui.settings.SettingsActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity
import com.cymezo.idPhotoVerify.util.FormatUtils
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.view.colorlist.RoundRectImageView
import com.cymezo.idPhotoVerify.view.dialog.ShareWXDialog

class SelfView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Assigned only in set(), so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: BaseActivity
    private lateinit var selfFragment: SelfFragment

    init {
        // Attaches the layout as children of this LinearLayout, so every later findViewById here
        // searches that inflated tree.
        View.inflate(context, R.layout.activity_self, this)
    }

    /**
     * Registers all click listeners. Each listener reads the recharge info when tapped, not when
     * registered, so it sees the current login state.
     */
    fun set(baseActivity: BaseActivity, selfFragment: SelfFragment) {
        this@SelfView.activity = baseActivity
        this@SelfView.selfFragment = selfFragment

        findViewById<ConstraintLayout>(R.id.middle).setOnClickListener {
            // The null check runs first, so the !! in the next branch can only be reached with a
            // non-null rechargeInfo.
            when {
                activity.accountManagerRef.get().rechargeInfo == null -> {
                    //登入
                    selfFragment.goToLogin()
                }
                // A bound account opens PurseActivity. An account that exists but is not bound
                // goes to login, the same as no info at all.
                activity.accountManagerRef.get().rechargeInfo!!.result.whether_bind_account -> {
                    //去充值界面
                    activity.simpleStart(PurseActivity::class.java)

                }
                else -> {
                    //登入
                    selfFragment.goToLogin()
                }
            }

        }
        findViewById<LinearLayout>(R.id.LinOrder).setOnClickListener {
            //订单
            activity.simpleStart(NewStorageListActivity::class.java)

        }
        findViewById<LinearLayout>(R.id.LinPrinter).setOnClickListener {
            //打印
            PrintingWebActivity.toList(activity)
        }
        findViewById<LinearLayout>(R.id.LinFeedback).setOnClickListener {
            //意见反馈
            activity.simpleStart(FeedbackActivity::class.java)

        }
        findViewById<LinearLayout>(R.id.LinService).setOnClickListener {
            //客服
            activity.simpleStart(ServiceReActivity::class.java)
        }
        findViewById<LinearLayout>(R.id.LinSetting).setOnClickListener {
            //设置
            activity.simpleStart(SettingsActivity::class.java)

        }
        findViewById<LinearLayout>(R.id.LinShare).setOnClickListener {
            //分享
            ShareWXDialog(context).createDialog().show()

        }

        findViewById<LinearLayout>(R.id.login).setOnClickListener {
            // The login decision is the same as for the middle area, except a bound account does
            // nothing here.
            when {
                activity.accountManagerRef.get().rechargeInfo == null -> {
                    //登入
                    selfFragment.goToLogin()
                }
                activity.accountManagerRef.get().rechargeInfo!!.result.whether_bind_account -> {
                    //点击不处理
                }
                else -> {
                    //登入
                    selfFragment.goToLogin()
                }
            }

        }

        findViewById<RoundRectImageView>(R.id.avator).setOnClickListener {
            // The avatar uses the same three-way rule as the login row.
            when {
                activity.accountManagerRef.get().rechargeInfo == null -> {
                    //登入
                    selfFragment.goToLogin()
                }
                activity.accountManagerRef.get().rechargeInfo!!.result.whether_bind_account -> {
                    //点击不处理
                }
                else -> {
                    //登入
                    selfFragment.goToLogin()
                }
            }
        }
    }

    /**
     * Shows the logged-in look only when rechargeInfo, head_url and nick_id are all present.
     * Otherwise it shows the default avatar and hides the balance views.
     */
    fun setInfo() {
        if (activity.accountManagerRef.get().rechargeInfo != null) {
            findViewById<TextView>(R.id.name).text = activity.accountManagerRef.get().rechargeInfo?.result?.nickname
            val maxprice = "充值最高送" + FormatUtils.formatPrice(activity.accountManagerRef.get().rechargeInfo?.result?.balance_amount!!, false) + "元，拍照更优惠"
            val mSpannableString = SpannableStringBuilder(maxprice)
            // The prefix before the price is five characters long, so the span starts at index 5
            // and ends at the first "元", which sits right after the price. For a formatted price
            // of "50" the span covers indices 5 to 7.
            mSpannableString.setSpan(
                    AccentLinkSpan(),
                    5,
                    maxprice.indexOf("元"),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.maxMoney).text = mSpannableString
            val nick_id = activity.accountManagerRef.get().rechargeInfo?.result?.nick_id
            // With no nick_id, the ID line shows a login prompt instead of an account ID.
            findViewById<TextView>(R.id.uesrid).setText( if (nick_id != null) {
                "账户ID:$nick_id"
            } else {
                "登录享多种充值优惠套餐"
            })
            val head_url = activity.accountManagerRef.get().rechargeInfo?.result?.head_url
            // Both the avatar URL and the nick_id are needed. If either is missing, the else
            // branch shows the logged-out look even though rechargeInfo exists.
            if (head_url != null && nick_id != null) {
                ImageLoader(selfFragment.disposables).url(head_url).into(findViewById(R.id.avator))
                findViewById<ImageView>(R.id.imgV).visibility = View.GONE
                findViewById<TextView>(R.id.moneyhint).visibility = View.VISIBLE
                findViewById<TextView>(R.id.hint).visibility = View.VISIBLE
                findViewById<TextView>(R.id.money).visibility = View.VISIBLE
                val result = activity.accountManagerRef.get().rechargeInfo!!.result
                val balance = result.balance
                val obtainFormat = FormatUtils.formatPrice(balance)
                findViewById<TextView>(R.id.money).text = obtainFormat
                //刷新余额
                GlobalConfig.config.refreshRequired = false
            } else {
                // Same default look as the branch below, used when rechargeInfo exists but lacks
                // an avatar URL or nick_id.
                findViewById<ImageView>(R.id.imgV).visibility = View.VISIBLE
                findViewById<TextView>(R.id.moneyhint).visibility = View.GONE
                findViewById<TextView>(R.id.hint).visibility = View.GONE
                findViewById<TextView>(R.id.money).visibility = View.GONE
                findViewById<RoundRectImageView>(R.id.avator).setImageResource(R.drawable.icon_default)
            }


        } else {
            findViewById<ImageView>(R.id.imgV).visibility = View.VISIBLE
            findViewById<TextView>(R.id.moneyhint).visibility = View.GONE
            findViewById<TextView>(R.id.hint).visibility = View.GONE
            findViewById<TextView>(R.id.money).visibility = View.GONE
            findViewById<RoundRectImageView>(R.id.avator).setImageResource(R.drawable.icon_default)
        }
    }

    /**
     * Styles the price inside the promotion text in the accent color with no underline. Its
     * onClick is empty, so tapping the price does nothing.
     */
    private inner class AccentLinkSpan : ClickableSpan() {
        override fun onClick(widget: View) {

        }

        override fun updateDrawState(ds: TextPaint) {
            // Uses the view's own context to resolve the accent color resource.
            ds.color = ContextCompat.getColor(context!!, R.color.colorAccent)
            ds.isUnderlineText = false

        }
    }
}
