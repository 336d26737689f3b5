/*
 * Shows a customer-service contact screen: two phone numbers from shared preferences, one of two
 * contact layouts chosen by a config style, and a FAQ list. initUI reads the numbers first because
 * both layout functions format them and bind them to click handlers. fetchFaqs loads FAQs on the
 * IO scheduler. An error or an empty result falls back to a fixed three-item list, and both paths
 * end in initFaqList. onCreate makes the status bar transparent and pads the root view by the
 * navigation bar height.
 */
package com.cymezo.idPhotoVerify.ui.service

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.Faq
import com.cymezo.idPhotoVerify.model.http.FaqResult
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.SharedPreferenceHelper
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_recontact.*
import java.util.Locale

class ServiceReActivity : BaseActivity() {
    /**
     * Assigned in initUI before either contact group is shown. Reading it earlier throws, since it
     * is lateinit.
     */
    private lateinit var phoneNumberString: String
    private lateinit var printingPhoneNumberString: String

    /**
     * Fallback list used when the API fails or returns nothing. Every entry opens the same
     * configured default URL.
     */
    private fun createDefaultList() {
        val faqs = listOf(
            Faq("在哪里保存照片？", GlobalConfig.config.defaultFaqUrl),
            Faq("照片为什么这么模糊？", GlobalConfig.config.defaultFaqUrl),
            Faq("冲印照片什么时候发货？", GlobalConfig.config.defaultFaqUrl)
        )
        initFaqList(faqs)
    }

    private fun fetchFaqs() {
        // The subscription is tracked in disposables rather than left unreferenced.
        disposables.add(
            apiService.getFaqs()
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.applySchedulers<FaqResult>())
                .subscribe(object : Consumer<FaqResult> {
                    override fun accept(result: FaqResult) {
                        // A null result makes !! throw. With subscribe(onNext, onError), RxJava
                        // routes that exception to the error consumer, which also shows the
                        // default list.
                        val list = result.result!!
                        if (list.isEmpty()) {
                            createDefaultList()
                        } else {
                            initFaqList(list)
                        }
                    }
                }, object : Consumer<Throwable> {
                    // Any failure, whether network, mapping or the null check above, ends in the
                    // default FAQs rather than an empty list.
                    override fun accept(throwable: Throwable) {
                        createDefaultList()
                    }
                })
        )
    }

    private fun getNavigationBarHeight(): Int {
        val hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        if (!hasMenuKey && !hasBackKey) {
            val resources = resources
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            val height = resources.getDimensionPixelSize(resourceId)
            return height
        }
        return 0
    }

    private fun showGroup1() {
        group1.visibility = View.VISIBLE
        versionView.text = getString(R.string.version_text, GlobalConfig.config.versionName)
        // Numbers are shown exactly as stored here, while showGroup2 formats them for the China
        // region.
        phoneNumber.text = "电子照问题联系：%s".format(phoneNumberString)
        printPhoneNumber.text = "冲印/快递问题联系：%s".format(printingPhoneNumberString)
        callPhone.setOnClickListener {
            makeCall(phoneNumberString)
        }
        callPrintPhone.setOnClickListener {
            makeCall(printingPhoneNumberString)
        }
    }

    private fun showGroup2() {
        // The country code steers formatNumber's grouping, so a stored string of digits is
        // displayed in local Chinese style.
        val country = Locale.CHINA.country
        storageNumber.text = "电话：%s".format(PhoneNumberUtils.formatNumber(phoneNumberString, country))
        printingNumber.text = "电话：%s".format(PhoneNumberUtils.formatNumber(printingPhoneNumberString, country))
        storage.setOnClickListener {
            copyWechatCode()
        }
        printing.setOnClickListener {
            makeCall(printingPhoneNumberString)
        }
        copyWechat1.setOnClickListener {
            copyWechatCode()
        }
    }

    private fun initFaqList(faqList: List<Faq>) {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        faqs.layoutManager = linearLayoutManager

        // The adapter gets a mutable copy, but the click handler indexes the original faqList by
        // position, so both must keep the same order and length.
        val mAdapter = FaqNewAdapter(this, faqList.toMutableList())
        mAdapter.setOnItemClickListener { position -> showUrl(faqList[position].jumpUrl) }
        faqs.adapter = mAdapter
    }

    override fun getViewId(): Int = R.layout.activity_recontact

    override fun initUI() {
        super.initUI()
        // Must run before the style switch below, because both show functions read these lateinit
        // fields.
        phoneNumberString = SharedPreferenceHelper.phoneNumber
        printingPhoneNumberString = SharedPreferenceHelper.printPhoneNumber

        // Picks which of the two contact layouts is shown
        when (GlobalConfig.config.contactStyle) {
            // Any style other than 0 or 1 leaves both contact groups unset.
            0 -> showGroup1()
            1 -> showGroup2()
        }

        back.setOnClickListener {
            onBackPressed()
        }

        // The FAQ list fills in asynchronously; until a result or fallback arrives, the
        // RecyclerView has no adapter.
        fetchFaqs()

        shipping.setOnClickListener {
            showUrl(GlobalConfig.config.shippingUrl)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On API 21 and up the status bar is drawn transparent with dark icons. On API 19 and 20
        // only a translucent status bar is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // Pads the bottom of root by the platform navigation bar dimension so content stays clear
        // of it. An id of 0 means the dimension is absent and yields no padding. Any exception
        // leaves the padding as it was.
        try {
            val navigationBarHeight = run {
                val resources = resources
                val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
                if (id != 0) {
                    resources.getDimensionPixelSize(id)
                } else {
                    0
                }
            }
            root.setPadding(0, 0, 0, navigationBarHeight)
        } catch (_: Exception) {
        }
    }

    /**
     * Opens the customer-service activity with a source carrying the configured title and FAQ
     * group. The constructor's three fields are left empty.
     */
    protected fun copyWechatCode() {
        val source = ConsultSource("", "", "")
        source.title = GlobalConfig.config.consultTitle
        source.faqGroupId = GlobalConfig.config.faqGroupId
        Unicorn.openServiceActivity(this, "客服", source)
    }

}
