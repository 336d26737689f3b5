/*
 * Shows a preview of a made figure photo and turns the user's choice into a purchase flow or a
 * print flow. Launch extras supply the spec, image key and background position. onCreate reads
 * these, requests account info and preloads background configurations into PhotoComposer. The
 * storage and print buttons both call requestSerialNumbers first, which collects server serial
 * numbers for the image and hands the list to a callback. make then routes to
 * SerialNumberActivity, PaymentActivity or the subclass's paytype, while onPrinting gates on
 * login, fetches per-serial info and opens PrintingWebActivity.
 */
package com.cymezo.idPhotoVerify.ui.preview

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberResponse
import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberResult
import com.cymezo.idPhotoVerify.model.http.HighPhotoResult
import com.cymezo.idPhotoVerify.model.http.Info
import com.cymezo.idPhotoVerify.model.http.LoginResult
import com.cymezo.idPhotoVerify.model.http.PrintRequest
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.camera.CameraFigureActivity
import com.cymezo.idPhotoVerify.ui.order.SerialNumberActivity
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity
import com.cymezo.idPhotoVerify.util.AccountManager
import com.cymezo.idPhotoVerify.util.AppUtils
import com.cymezo.idPhotoVerify.util.BitmapUtil
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.LoginUtil
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.SharedPreferenceHelper
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.util.reportClick
import com.cymezo.idPhotoVerify.view.ToastView
import com.cymezo.idPhotoVerify.view.dialog.InputNewDialog
import com.cymezo.idPhotoVerify.view.dialog.LoginDialog
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_new_preview_figure.*

abstract class FigurePreviewActivity : BaseActivity(), 
    LoginUtil.LoginResultListener,
    AccountManager.RechargeListener {

    // Set in readIntentAndInit, which onCreate runs before any click listener or popup callback
    // can read it.
    private lateinit var spec: FigureResult
    // Sent as the image key in every serial number request.
    private lateinit var imageKey: String
    // Background index from the "currentPosition" extra, default 0. It indexes PhotoComposer's
    // background list and is sent as backNumber, except when multiple backdrops are chosen, which
    // send -1 instead.
    private var position = 0
    // Created on the first showInputDialog call and reused after that.
    private var inputDialog: InputNewDialog? = null
    override fun getViewId(): Int = R.layout.activity_new_preview_figure

    private fun loadContentLayout() {
        // When the config says to skip, PhotoComposer keeps whatever image group it already holds.
        if (GlobalConfig.config.shouldSkipLoad()) return
        // The config request joins compositeDisposable with the activity's other subscriptions. On
        // success the mapped result goes to PhotoComposer.setImageGroup; a failure only shows an
        // error toast.
        compositeDisposable.add(
            baseService.figureConfigurations
                .map(ResponseMapper())
                .compose(RxSchedulers.io_main())
                .subscribe(
                    { PhotoComposer.setImageGroup(it) },
                    { ToastUtil.showError(it) }
                )
        )
    }

    // Labels the next button with the replay text; pressing it leads to onNextPressed.
    override fun setNextAction() {
        setNext(getString(R.string.replay))
    }

    private fun readIntentAndInit() {
        val intent = intent
        // Both extras are force-unwrapped, so a launch without "spec" or "image key" fails here.
        spec = intent.getParcelableExtra<FigureResult>("spec")!!
        imageKey = intent.getStringExtra("image key")!!

        // A spec that is not printable hides the print button, paper preview and hint.
        if (!spec.is_print) {
            printing.visibility = View.GONE
            paperPreview.visibility = View.GONE
            hint.visibility = View.GONE
        }

        // A second, independent way to hide the same three views. The lowercased channel must
        // equal one fixed value and the photo type must contain DOCUMENT_PHOTO.
        if (AppUtils.getChannel(this).toLowerCase() == "huawei") {
            if (GlobalConfig.config.getPhotoType().contains("DOCUMENT_PHOTO")) {
                printing.visibility = View.GONE
                paperPreview.visibility = View.GONE
                hint.visibility = View.GONE
            }
        }

        position = intent.getIntExtra("currentPosition", 0)
        // Needs both spec and position assigned first, which is why it comes last.
        popup.initView(spec, position, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("预览照")
        // The listener is registered before getInfo so the account callbacks below can reach this
        // activity.
        accountManager.get().registerListener(this, this)
        accountManager.get().getInfo(1)
        // Intent data must be read before the click listeners and popup callbacks that rely on
        // spec and position.
        readIntentAndInit()
        loadContentLayout()

        storage.setOnClickListener {
            reportClick("13")
            // For ERCUN_ID_PHOTO, storage skips the popup and calls make directly; make forces
            // multiple backdrops for that type anyway. Other types open the storage panel and set
            // isShowing so that back closes it.
            if (GlobalConfig.config.getPhotoType().contains("ERCUN_ID_PHOTO")) {
                make(clothed = false, multiBackdrops = false)
            } else {
                popup.showStorage()
                isShowing = true
            }
        }

        printing.setOnClickListener {
            onPrinting()
        }

        popup.showCloth(false)
        // post defers hiding until after the current onCreate work, so the popup starts hidden
        // with no animation time.
        popup.post {
            popup.hide(0)
        }

        // The first commit argument is ignored, and make is always called unclothed.
        popup.onCommit = { _, multiBackdrops ->
            make(false, multiBackdrops)
        }
        // Clears isShowing, then redraws both previews with the background picked in the popup.
        popup.onHide = {
            isShowing = false

            if (PhotoComposer.current != null) {
                // The background bitmap is looked up by the name of
                // backgroundResponse.result[position] in the background map. It is scaled to the
                // current image's width and height and composed behind it. This needs the
                // background response to be loaded, position to lie inside its list, and that name
                // to be present in the map.
                singlePreview.setImageBitmap(
                    PhotoComposer.composeOnBack(
                        BitmapUtil.scale(
                            PhotoComposer.current!!.width,
                            PhotoComposer.current!!.height,
                            PhotoComposer.getBackgroundMap()[PhotoComposer.backgroundResponse?.result!![position].name]!!
                        )
                    )
                )

                paperPreview.setImageBitmap(PhotoComposer.renderFigure(spec))
            } else {
                // With no current image the screen is left. isShowing is already false, so
                // onBackPressed goes straight to the default back behaviour.
                ToastUtil.showError(Throwable("图片获取失败，请重新制作"))
                onBackPressed()
            }
        }
    }

    // Subclass hook that receives the order request make builds in the channel-specific branch.
    protected abstract fun paytype(serialNumber: ConfirmOrderRequest)

    private fun onPrinting() {
        // Printing always asks for clothed, single-backdrop serial numbers.
        requestSerialNumbers(clothed = true, multiBackdrops = false) {
            // Login gate. Mode 0 shows the user-id dialog unless the stored "Userid" contains a
            // fixed marker text. Mode 1 shows the login dialog unless recharge info exists with a
            // bound account. Other modes pass. Returning from the lambda drops the print attempt,
            // so the user must tap again after logging in.
            if (GlobalConfig.config.isLoginRequired) {
                when (GlobalConfig.config.loginMode) {
                    0 -> if (!SharedPreferenceHelper.getString("Userid").contains("登录")) {
                        showInputDialog()
                        return@requestSerialNumbers
                    }
                    1 -> {
                        if (accountManager.get().rechargeInfo == null) {
                            showLogin()
                            return@requestSerialNumbers
                        } else {
                            if (!accountManager.get().rechargeInfo!!.result.whether_bind_account) {
                                showLogin()
                                return@requestSerialNumbers
                            }
                        }
                    }
                }
            }
            // Given to PrintResponseCollector as the onNext handler and later passed to
            // PrintingWebActivity on completion.
            val dataList = ArrayList<PrintResponse>()
            compositeDisposable.add(
                Observable.fromIterable(it)
                    .concatMap { response ->
                        baseService.getSerialNumberInfo(
                            response.result!!.serialNumber,
                            1,
                            0
                        )
                            .map(ResponseMapper())
                            .compose(RxSchedulers.io_main())
                    }
                    .compose(RxSchedulers.io_main())
                    .doOnSubscribe { showLoading("加载中") }
                    .doOnTerminate { hideLoading() }
                    .subscribe(
                        PrintResponseCollector(dataList),
                        PrintErrorReporter,
                        {
                            // Builds a single PrintRequest from the first serial number, so this
                            // path expects at least one response.
                            PrintingWebActivity.toPrinting(
                                this,
                                dataList,
                                arrayListOf(PrintRequest(it[0].result!!.serialNumber, 0, true))
                            )
                        }
                    )
            )
        }
    }

    private fun showInputDialog() {
        // One dialog instance is kept, but its listener is replaced on every call.
        if (inputDialog == null) {
            inputDialog = InputNewDialog(this)
        }
        inputDialog!!.setListener(UserIdInputListener())
        inputDialog!!.show()
        inputDialog!!.setShowText(
            "请输入你的用户名",
            inputDialog!!.context.getString(android.R.string.cancel),
            inputDialog!!.context.getString(android.R.string.ok)
        )
        inputDialog!!.showTitle("用户登录")
    }

    private fun loginQQ() {
        // Login starts only when the session is not already valid. Otherwise nothing happens and
        // no loading indicator appears.
        val tencent = App.getInstance().tencent
        if (!tencent.isSessionValid) {
            startLogin()
            LoginUtil.qqLogin(this, tencent)
        }
    }

    private fun loginWechat() {
        // WeChat login needs the app installed; otherwise only a toast is shown.
        if (App.wxApi.isWXAppInstalled) {
            startLogin()
            LoginUtil.wechatLogin(App.wxApi)
        } else {
            ToastUtil.show("未安装微信或者当前版本过低")
        }
    }

    private fun startLogin() {
        // The loading shown here is hidden by LoginCode, onError, loginFail, onCancelled,
        // onLogoutSuccess or onInfoLoaded.
        showLoading("加载中，马上好", true)
        LoginUtil.startLogin(this@FigurePreviewActivity)
    }

    fun showLogin() {
        // A new dialog is built on each call, with its buttons routed to the WeChat and QQ login
        // paths.
        val resolve = LoginDialog(this@FigurePreviewActivity)
        resolve.onWechat = {
            loginWechat()
        }
        resolve.onQq = {
            loginQQ()
        }
        resolve.createDialog()
        resolve.show()
    }

    override fun onNextPressed() {
        // Only the OK button acts: it clears the stack and starts the camera screen.
        TwoButtonAlertDialog.Builder(context2)
            .title("确定重新拍摄吗？")
            .message("当前制作的证件照尚未保存。")
            .ok(getString(R.string.replay)) {
                clearAndStart(CameraFigureActivity::class.java)
            }
            .build().show()
    }

    // The serial request is always made with clothed = false. The clothed argument only reaches
    // the extras or order request of the next screen.
    private fun make(clothed: Boolean, multiBackdrops: Boolean) {
        requestSerialNumbers(
            clothed = false,
            multiBackdrops = if (GlobalConfig.config.getPhotoType().contains("ERCUN_ID_PHOTO")) true else multiBackdrops
        ) {
            LogUtil.d(it.toString())
            // 二寸单独处理
            if (GlobalConfig.config.getPhotoType().contains("ERCUN_ID_PHOTO")) {
                // ERCUN_ID_PHOTO hands the first serial result, spec and position to
                // SerialNumberActivity instead of paying here.
                val serialIntent = Intent(this, SerialNumberActivity::class.java)
                serialIntent.putExtra("backNumber", position)
                serialIntent.putExtra("beautify", true)
                serialIntent.putExtra("clothed", clothed)
                serialIntent.putExtra("serialNumber", it[0].result!!)
                serialIntent.putExtra("spec", spec)
                serialIntent.putExtra("type", "figure")
                startActivity(serialIntent)
            } else if (GlobalConfig.config.getPhotoType().contains("PRODUCTION_DOCUMENT")) {
                // 直接去付款
                toPay(clothed, multiBackdrops, it[0].result!!)
            } else {
                // For one fixed channel value, payment goes through the subclass's paytype. The
                // request carries backNumber -1 for multiple backdrops (else position) and an
                // empty background colour.
                val channel = AppUtils.getChannel(this)
                if (channel.toLowerCase() == "huawei") {
                    val request = ConfirmOrderRequest(
                        serialNumber = it[0].result!!.serialNumber,
                        autoBeautify = true,
                        backNumber = if (multiBackdrops) -1 else position,
                        backgroundColor = "",
                        clothed = clothed
                    )
                    paytype(request)
                } else {
                    toPay(clothed, multiBackdrops, it[0].result!!)
                }
            }
        }
    }

    // Builds the request from spec id, image key and backNumber. It adds a high-photo item only
    // for ERCUN_ID_PHOTO, then passes the onNext, onError and completion handlers.
    private fun requestSerialNumbers(clothed: Boolean, multiBackdrops: Boolean, action: (List<FigureSerialNumberResponse>) -> Unit) {
        showLoading("加载中")
        // This list is shared between the onNext collector and the completion action that receives
        // the callback.
        val serialResponse = arrayListOf<FigureSerialNumberResponse>()

        compositeDisposable.add(
            baseService.getFigureSerialNumbers(
                FigureSerialNumberRequest(
                    specId = spec.spec_id.toString(),
                    imageKey = imageKey,
                    backNumber = if (multiBackdrops) -1 else position,
                    highPhotoItems = if (GlobalConfig.config.getPhotoType().contains("ERCUN_ID_PHOTO"))
                        listOf(
                            HighPhotoResult(
                                spec_id = spec.spec_id,
                                imageKey = imageKey
                            )
                        ) else null
                )
            )
                .map(ResponseMapper())
                .compose(RxSchedulers.io_main())
                .doOnSubscribe { showLoading("加载中") }
                .doOnTerminate { hideLoading() }
                .subscribe(
                    SerialNumberCollector(serialResponse),
                    ErrorReporter,
                    ListCallbackAction(action, serialResponse)
                )
        )
    }

    private fun toPay(clothed: Boolean, multiBackdrops: Boolean, figureSerialNumberResult: FigureSerialNumberResult) {
        // Unlike onPrinting, login modes 0 and 1 both use the recharge-info check here: no info or
        // no bound account opens the login dialog and cancels payment.
        if (GlobalConfig.config.isLoginRequired) {
            when (GlobalConfig.config.loginMode) {
                1 -> {
                    if (accountManager.get().rechargeInfo == null) {
                        showLogin()
                        return
                    } else {
                        if (!accountManager.get().rechargeInfo!!.result.whether_bind_account) {
                            showLogin()
                            return
                        }
                    }
                }
                0 -> {
                    if (accountManager.get().rechargeInfo == null) {
                        showLogin()
                        return
                    } else {
                        if (!accountManager.get().rechargeInfo!!.result.whether_bind_account) {
                            showLogin()
                            return
                        }
                    }
                }
            }
        }
        val intent = Intent(this, PaymentActivity::class.java)
        intent.putExtra("pay from", "Preview")
        intent.putExtra("backNumber", if (multiBackdrops) -1 else position)
        intent.putExtra("beautify",  true)
        intent.putExtra("clothed", clothed)
        // The multi or single price comes from config, matching the backNumber chosen above.
        intent.putExtra("SMUDGE_RESULT",
            if (multiBackdrops) GlobalConfig.config.multiPrice else GlobalConfig.config.singlePrice
        )
        intent.putExtra("serialNumber", figureSerialNumberResult.serialNumber)
        intent.putExtra("spec id", spec.spec_id)
        intent.putExtra("spec name", spec.name)
        startActivity(intent)
    }

    override fun LoginCode(code: String) {
        // Hands the WeChat code to the account manager and hides the loading started by
        // startLogin.
        accountManager.get().createWechatConnection(code)
        hideLoading()
    }

    override fun loginOK(platform: String, openId: String, accessToken: String) {
        // Only openId and accessToken are used, and platform is ignored. Loading stays visible
        // until a later callback hides it.
        accountManager.get().createConnection(openId, accessToken)
    }

    override fun onError(throwable: Throwable) {
        ToastUtil.showError(throwable)
        hideLoading()
    }

    override fun loginFail(msg: String) {
        hideLoading()
    }

    override fun onCancelled() {
        hideLoading()
    }

    override fun onLoginSuccess(loginResult: LoginResult) {
    }

    override fun onLoginFailed() {
    }

    override fun onInfoFailed() {
    }

    override fun onLogoutSuccess() {
        hideLoading()
    }

    override fun onInfoLoaded(flag: Int, info: Info?) {
        hideLoading()
        // The success toast appears only for flag 0 once recharge info shows a bound account.
        if (accountManager.get().rechargeInfo != null &&
            accountManager.get().rechargeInfo!!.result.whether_bind_account &&
            flag == 0) {
            ToastUtil.show("登录成功", ToastView(this))
        }
    }

    override fun onBackPressed() {
        // While the storage panel is open, back closes it with a 300 duration instead of leaving
        // the screen.
        if (isShowing) {
            popup.hide(300)
        } else {
            super.onBackPressed()
        }
    }

    // Set true when the storage panel opens and reset in popup.onHide. It decides what back does.
    private var isShowing = false


}
