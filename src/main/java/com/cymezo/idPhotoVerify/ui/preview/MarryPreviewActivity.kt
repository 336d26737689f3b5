/*
 * Shows a two-page preview of a marriage photo and turns it into an order or a print job. onCreate
 * reads the spec, image key, task id and backdrop index from the launching intent, registers as
 * the account listener and may load the app config. It then wires the save and print buttons and
 * builds two ViewPager pages whose tab indicator follows the swipes. Both buttons first call make,
 * which asks the server for a serial number and builds its success handler from a callback.
 * onPostOrder then routes by photo type and channel to SerialNumberActivity, PaymentActivity or
 * the subclass's paytype, while onPrinting requests print data and opens the printing web page.
 * Each Rx subscription is added to compositeDisposable, and most login callbacks only hide the
 * loading indicator.
 */
package com.cymezo.idPhotoVerify.ui.preview

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.AccountManager
import com.cymezo.idPhotoVerify.util.AppUtils
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.LoginUtil
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.util.color
import com.cymezo.idPhotoVerify.util.reportClick
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.Info
import com.cymezo.idPhotoVerify.model.http.LoginResult
import com.cymezo.idPhotoVerify.model.http.MarryHighPhotoResult
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberResponse
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberResult
import com.cymezo.idPhotoVerify.model.http.MarrySpec
import com.cymezo.idPhotoVerify.model.http.PrintRequest
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.base.BaseFragment
import com.cymezo.idPhotoVerify.ui.camera.CameraMarryActivity
import com.cymezo.idPhotoVerify.ui.order.SerialNumberActivity
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity
import com.cymezo.idPhotoVerify.view.MagicIndicator.ColorFlipPagerTitleView
import com.cymezo.idPhotoVerify.view.MagicIndicator.CommonNavigator
import com.cymezo.idPhotoVerify.view.MagicIndicator.CommonNavigatorAdapter
import com.cymezo.idPhotoVerify.view.MagicIndicator.IPagerIndicator
import com.cymezo.idPhotoVerify.view.MagicIndicator.IPagerTitleView
import com.cymezo.idPhotoVerify.view.MagicIndicator.LinePagerIndicator
import com.cymezo.idPhotoVerify.view.ToastView
import com.cymezo.idPhotoVerify.view.dialog.InputNewDialog
import com.cymezo.idPhotoVerify.view.dialog.LoginDialog
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import com.cymezo.idPhotoVerify.view.maskedit.dp2px

import io.reactivex.Observable

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_new_preview_marry.*

abstract class MarryPreviewActivity : BaseActivity(), LoginUtil.LoginResultListener, AccountManager.RechargeListener {

    // These four are filled from the launching intent in init; the lateinit fields throw if they
    // are read before onCreate has called init.
    private lateinit var spec: MarrySpec
    private lateinit var imageKey: String
    private lateinit var taskid: String
    // Backdrop index from "currentPosition", defaulting to 0. It is sent as backNumber and as the
    // print position, or replaced by -1 when multiBackdrops is set.
    private var position = 0
    // bodyFragments and StringList are parallel lists: index i of each is page i's fragment and
    // its tab title, so they must be appended together and in the same order.
    private val bodyFragments = ArrayList<BaseFragment>()
    private val StringList = ArrayList<String>()

    // The adapter reads both lists on every call, so pages added in initFragment before the
    // adapter is attached are the pages it shows.
    internal var mAdapter: FragmentPagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {

        override fun getCount(): Int {
            return bodyFragments.size
        }

        override fun getItem(position: Int): Fragment {
            return bodyFragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return StringList[position]
        }
    }

    override fun getViewId(): Int = R.layout.activity_new_preview_marry

    override fun setNextAction() {
        setNext(getString(R.string.replay))
    }

    override fun loginFail(msg: String) {
        hideLoading()
    }

    // The toast appears only when account info is present, the account is bound and type is 0; in
    // every other case this callback only hides the loader.
    override fun onInfoLoaded(type: Int, rechargeInfo: Info?) {
        hideLoading()
        if (accountManager.get().info != null) {
            if (accountManager.get().info!!.result.whether_bind_account && type == 0) {
                ToastUtil.showToast("登录成功", ToastView(this))
            }
        }
    }

    override fun onCancelled() {
        hideLoading()
    }

    // The platform's openid and token are handed to the account manager to open its connection;
    // the platform argument is not used.
    override fun loginOK(platform: String, openid: String, token: String) {
        accountManager.get().createConnection(openid, token)
    }

    override fun onError(e: Throwable) {
        ToastUtil.showError(e)
        hideLoading()
    }

    override fun onInfoFailed() {

    }

    override fun onLoginSuccess(loginResult: LoginResult) {

    }

    override fun onLoginFailed() {

    }

    // Asks for confirmation first, because restarting the camera with clearAndStart discards the
    // unsaved marriage photo.
    override fun onNextPressed() {
        TwoButtonAlertDialog.Builder(context).title("确定重新拍摄吗？")
            .message("当前制作的结婚照尚未保存。").ok(getString(R.string.replay)) {
                clearAndStart(CameraMarryActivity::class.java)
            }.build().show()
    }

    // A WeChat authorization code is passed to the account manager, and the loader is hidden as
    // soon as the call returns.
    override fun LoginCode(code: String) {
        accountManager.get().createWechatConnection(code)
        hideLoading()
    }

    // Returns early when GlobalConfig is already configured. Otherwise it fetches info, unwraps
    // the reply with ResponseMapper on the IO schedule, and hands the result or error to the two
    // handlers.
    private fun defaultPrice() {
        if (GlobalConfig.config.isConfigured) return
        compositeDisposable.add(apiService.getInfo()
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.schedule())
                .subscribe(MarryConfigurationsConsumer, MarryLoadingFlagResetter))
    }

    override fun onLogoutSuccess() {
        hideLoading()
    }

    protected abstract fun paytype(serialNumber: ConfirmOrderRequest)

    override fun onBackPressed() {
        super.onBackPressed()
    }

    // init must run before initFragment, because the fragments are built from spec. defaultPrice
    // also runs before either button can be pressed.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("预览照")
        accountManager.get().register(this, this)
        accountManager.get().setSource(1)
        init()
        defaultPrice()
        // Saving reports the click and then posts an order with clothed and multiBackdrops both
        // false, so the order carries the current position rather than -1.
        storage.setOnClickListener {
            reportClick("13")
            onPostOrder(false, false)
        }
        printing.setOnClickListener {
            onPrinting()
        }
        initFragment()
    }

    private fun init() {
        // The !! operators make a missing spec, image key or taskid extra throw at startup instead
        // of failing later.
        spec = intent.getParcelableExtra<MarrySpec>("spec")!!
        imageKey = intent.getStringExtra("image key")!!
        taskid = intent.getStringExtra("taskid")!!
        position = intent.getIntExtra("currentPosition", 0)
        custom_size.text = spec.pxString
        mm_size.text = spec.mmString
        val channel = AppUtils.getChannel(this)
        // On the huawei channel, when the configured photo types include DOCUMENT_PHOTO, the print
        // button is hidden; on every other channel it stays visible.
        when (channel.toLowerCase()) {
            "huawei" -> if (GlobalConfig.config.photoType.contains("DOCUMENT_PHOTO")) {
                printing.visibility = View.GONE
            }
        }

    }

    private fun initFragment() {
        // Factory index 0 is the first tab and index 1 the second, matching the two titles added
        // just below.
        bodyFragments.add(BodyFragmentFactory.create(0, spec))
        bodyFragments.add(BodyFragmentFactory.create(1, spec))
        StringList.add("电子照")
        StringList.add("冲印照")
        viewPager.adapter = mAdapter
        // A limit of 2 keeps both pages alive, so swiping between them does not rebuild either
        // fragment.
        viewPager.offscreenPageLimit = 2
        initMagicIndicator7()

    }

    private fun initMagicIndicator7() {
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the tab titles across the navigator's width instead of letting them
        // scroll.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return StringList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorFlipPagerTitleView(context)
                simplePagerTitleView.typeface = Typeface.DEFAULT_BOLD
                simplePagerTitleView.text = StringList[index]
                simplePagerTitleView.normalColor = Color.parseColor("#9D9797")
                simplePagerTitleView.selectedColor = context.color(R.color.colorAccent)
                // Tapping a title moves the ViewPager to that page; the indicator then follows
                // through the page-change listener below.
                simplePagerTitleView.setOnClickListener { viewPager.currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                // The line measures are converted from dp with the activity's density, giving a
                // 60dp-wide, 3dp-high bar with 3dp rounded corners.
                indicator.lineHeight = this@MarryPreviewActivity.dp2px(3f)
                indicator.lineWidth = this@MarryPreviewActivity.dp2px(60f)
                indicator.roundRadius = this@MarryPreviewActivity.dp2px(3f)
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(context.color(R.color.colorAccent))
                return indicator
            }
        }
        magicIndicator.navigator = commonNavigator
        // Forwards every pager scroll event to magicIndicator so that the line tracks the swipe as
        // it happens.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                magicIndicator.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                magicIndicator.onPageSelected(position)
            }

        })
    }

    // Starts a QQ login only when the Tencent session is invalid; with a valid session this does
    // nothing.
    private fun loginQQ() {
        val tencent = App.getInstance().tencent
        if (!tencent.isSessionValid) {
            startLogin()
            LoginUtil.loginQQ(this, tencent)
        }
    }


    // When WeChat is missing or too old, a toast is shown and no login is started.
    private fun loginWechat() {
        if (App.wxApi.isWXAppInstalled) {
            startLogin()
            LoginUtil.loginWechat(App.wxApi)
        } else {
            ToastUtil.showToast("未安装微信或者当前版本过低")
        }
    }


    // The input dialog is created once on first use and reused after that.
    private var inputDialog: InputNewDialog? = null
    private fun onPrinting() {
        // Printing first obtains a serial number through make and runs the rest only on its
        // successful response.
        make(true, false) {
            // 需要登录时，未登录或未绑定账号先弹出登录框
            if (GlobalConfig.config.isLoginRequired) {
                // Only login modes 0 and 1 are checked: missing account info or an unbound account
                // opens the login dialog and stops here. Any other mode goes straight on to
                // printing.
                when (GlobalConfig.config.loginMode) {
                    0 -> {
                        if (accountManager.get().info == null) {
                            showLogin()
                            return@make
                        }
                        if (!accountManager.get().info!!.result.whether_bind_account) {
                            showLogin()
                            return@make
                        }
                    }
                    1 -> {
                        if (accountManager.get().info == null) {
                            showLogin()
                            return@make
                        }
                        if (!accountManager.get().info!!.result.whether_bind_account) {
                            showLogin()
                            return@make
                        }
                    }
                }
            }
            // printResults collects each PrintResponse that the subscription emits, for the
            // completion handler.
            val printResults = ArrayList<PrintResponse>()
            // The concatMap ignores the callable's item (_); `it` here is make's serial-number
            // response, and the request is sent with its serial number, 0 and the current
            // position.
            compositeDisposable.add(Observable.fromCallable(NoOpCallable)
                    .concatMap { _ ->
                        apiService.requestPrint(it.result!!.serialNumber, 0, position)
                                .map(ResponseMapper())
                                .compose(RxSchedulers.IO.schedule())
                    }
                    .compose(RxSchedulers.IO.schedule())
                    .doOnSubscribe { showLoading("加载中") }
                    .doOnTerminate { hideLoading() }
                    .subscribe(MarryPrintResponseCollector(printResults), MarryPrintErrorReporter, {
                        // Runs only when the stream completes without error, and passes the
                        // collected responses plus one PrintRequest for the same serial number and
                        // position.
                        PrintingWebActivity.toPrinting(this, printResults,
                                arrayListOf(PrintRequest(it.result!!.serialNumber, position, true)), true)
                    }))
        }
    }


    // The listener is set again on every show, so each display gets a new
    // MarryUserIdInputListener.
    private fun showInputDialog() {
        if (inputDialog == null) {
            inputDialog = InputNewDialog(this)
        }
        inputDialog!!.setListener(MarryUserIdInputListener())
        inputDialog!!.show()
        inputDialog!!.setShowText("请输入你的用户名", inputDialog!!.context.getString(android.R.string.cancel), inputDialog!!.context.getString(android.R.string.ok))
        inputDialog!!.showTitle("用户登录")
    }


    /**
     * 生产流水号
     */
    private fun make(isPrinting: Boolean, suited: Boolean = false, action: (MarrySerialNumberResponse) -> Unit) {
        // Local copies shadow the lateinit fields for use inside the request.
        val imageKey = imageKey
        val taskid = taskid
        // When the photo types include ERCUN_ID_PHOTO, the request carries one high-photo entry
        // keyed by the image key; otherwise that field is null.
        val marryHighPhotoResults = if (GlobalConfig.config.photoType.contains("ERCUN_ID_PHOTO")) {
            listOf<MarryHighPhotoResult>(MarryHighPhotoResult(imageKey))
        } else {
            null
        }
        // The serial-number request shows the loader on subscribe and hides it on completion or
        // error; the success handler is built from action.
        compositeDisposable.add(apiService.getSerialNumber(MarrySerialNumberRequest(imageKey, taskid, marryHighPhotoResults))
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.schedule())
                .doOnSubscribe { showLoading("加载中") }
                .doOnTerminate { hideLoading() }
                .subscribe(MarrySerialNumberCallback(action), MarryErrorReporter, EmptyAction))
    }


    /**
     * 生成流水号后按配置和渠道进入下单流程
     */
    private fun onPostOrder(clothed: Boolean, multiBackdrops: Boolean) {
        // Routing happens in this order: an ERCUN_ID_PHOTO type opens SerialNumberActivity, a
        // PRODUCTION_DOCUMENT type goes to toPay, and any other type is routed by channel.
        make(false, clothed) {
            LogUtil.log(it.toString())
            if (GlobalConfig.config.photoType.contains("ERCUN_ID_PHOTO")) {
                val intent = Intent(this, SerialNumberActivity::class.java)
                intent.putExtra("backNumber", position)
                intent.putExtra("beautify", true)
                intent.putExtra("clothed", clothed)
                intent.putExtra("serialNumber", it.result!!)
                intent.putExtra("spec", spec)
                intent.putExtra("type", "marray")
                startActivity(intent)
            } else if (GlobalConfig.config.photoType.contains("PRODUCTION_DOCUMENT")) {
                toPay(clothed, multiBackdrops, it.result!!)
            } else {
                // For example, huawei with multiBackdrops true sends backdrop -1 to the subclass's
                // paytype; every other channel goes to toPay.
                when (AppUtils.getChannel(this).toLowerCase()) {
                    "huawei" -> {
                        paytype(ConfirmOrderRequest(it.result!!.serialNumber, true, if (multiBackdrops) -1 else position, "", clothed))
                    }
                    else -> {
                        toPay(clothed, multiBackdrops, it.result!!)
                    }
                }
            }
        }
    }

    /**
     * 去支付
     *
     * @param clothed 是否换装
     */
    private fun toPay(clothed: Boolean, multiBackdrops: Boolean, result: MarrySerialNumberResult) {
        // 需要登录时，未登录或未绑定账号先弹出登录框
        if (GlobalConfig.config.isLoginRequired) {
            // Under modes 0 and 1 this returns before payment whenever login is needed, so after
            // logging in the user must tap save again.
            when (GlobalConfig.config.loginMode) {
                0 -> {
                    if (accountManager.get().info == null) {
                        showLogin()
                        return
                    }
                    if (!accountManager.get().info!!.result.whether_bind_account) {
                        showLogin()
                        return
                    }
                }
                1 -> {
                    if (accountManager.get().info == null) {
                        showLogin()
                        return
                    }
                    if (!accountManager.get().info!!.result.whether_bind_account) {
                        showLogin()
                        return
                    }
                }
            }
        }
        // Opens payment with the serial number, the config's base price, spec id -1 and the
        // marriage-photo spec name; backNumber is -1 when multiBackdrops is true, otherwise the
        // position.
        val intent = Intent(this, PaymentActivity::class.java)
        intent.putExtra("pay from", "Preview")
        intent.putExtra("backNumber", if (multiBackdrops) -1 else position)
        intent.putExtra("beautify", false)
        intent.putExtra("clothed", clothed)
        intent.putExtra("SMUDGE_RESULT", GlobalConfig.config.basePrice())
        intent.putExtra("serialNumber", result.serialNumber)
        intent.putExtra("spec id", -1)
        intent.putExtra("spec name", "结婚照")
        startActivity(intent)
    }


    private fun startLogin() {
        // The loader is shown before the login utility starts, and the later login callbacks hide
        // it.
        showLoading("加载中，马上好", true)
        LoginUtil.startLogin(this)
    }

    // Builds a new login dialog on each call, whose WeChat and QQ buttons start the matching
    // login.
    fun showLogin() {
        val loginDialog = LoginDialog(this)
        loginDialog.onWechat = { loginWechat() }
        loginDialog.onQq = { loginQQ() }
        loginDialog.createDialog()
        loginDialog.show()
    }

}
