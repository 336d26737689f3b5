/*
 * Shows the finished photo as a single image and as a print sheet, and lets the user either save
 * it (storage) or print it. Both actions go through make(), which has ImageProcess process the
 * photo and then requests a serial number for each resulting image key, one at a time. The list of
 * serial numbers goes to a callback: onPostOrder sends it to SerialNumberActivity, PaymentActivity
 * or the subclass's paytype, and onPrinting fetches print info and opens PrintingWebActivity.
 * init() must fill spec, imageKey, clothKey and position from the intent before any handler runs.
 * Payment and printing first require a bound account in accountManager's rechargeInfo, and
 * otherwise open the login dialog.
 */
package com.cymezo.idPhotoVerify.ui.preview

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.AlgorithmRequest
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.CustomParams
import com.cymezo.idPhotoVerify.model.http.HighPhotoResult
import com.cymezo.idPhotoVerify.model.http.ImagePreviewResult
import com.cymezo.idPhotoVerify.model.http.Info
import com.cymezo.idPhotoVerify.model.http.LoginResult
import com.cymezo.idPhotoVerify.model.http.PrintRequest
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.model.http.SerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.SerialNumberResponse
import com.cymezo.idPhotoVerify.model.http.SerialNumberResult
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.edit.PictureEditActivity
import com.cymezo.idPhotoVerify.ui.edit.scaleValues
import com.cymezo.idPhotoVerify.ui.order.SerialNumberActivity
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.ui.spec.NewSpecInfoActivity
import com.cymezo.idPhotoVerify.ui.spec.SpecInfoActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity
import com.cymezo.idPhotoVerify.util.AccountManager
import com.cymezo.idPhotoVerify.util.AppUtils
import com.cymezo.idPhotoVerify.util.ImageProcess
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.LoginUtil
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.util.reportClick
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.view.ToastView
import com.cymezo.idPhotoVerify.view.dialog.InputNewDialog
import com.cymezo.idPhotoVerify.view.dialog.LoginDialog
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_new_preview.*
import java.util.ArrayList
import java.util.HashMap

/**
 * Subclasses supply only paytype. The class also receives login callbacks from LoginUtil and
 * account-info callbacks from AccountManager.
 */
abstract class NewPreviewActivity : BaseActivity(),
    LoginUtil.LoginResultListener,
    AccountManager.RechargeListener {

    override fun getViewId() = R.layout.activity_new_preview

    /**
     * Labels the next button with the replay text; pressing it is handled by onNextPressed.
     */
    override fun setNextAction() {
        setNext(getString(R.string.replay))
    }

    /**
     * Read once when the instance is built, before onCreate. popup.onHide writes it back to
     * PhotoComposer, so a back-source change made while the popup was open is undone when it
     * closes.
     */
    private val isSuitedInEdit = PhotoComposer.isUseBackSource()

    override fun onLoginFailed() {
    }

    /**
     * Returns at once when the configuration is already loaded. Otherwise fetchInfo runs on the IO
     * transformer, results go to NewConfigurationsConsumer and errors to NewLoadingFlagResetter.
     * toPay later reads its prices from GlobalConfig.config.
     */
    private fun defaultPrice() {
        if (GlobalConfig.config.isConfigured) {
            return
        }
        disposables.add(
            baseService.fetchInfo()
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.transformer())
                .subscribe(NewConfigurationsConsumer,
                    NewLoadingFlagResetter)
        )
    }

    /**
     * Comes from the "beauty map" extra. make uses it only when PhotoComposer has no back source.
     */
    private var beautyMap: HashMap<String, Int>? = null
    /**
     * Index into spec.photoParams.backgroundColor, read from the "currentPosition" extra (default
     * 0). It is also sent as backNumber and back_number.
     */
    private var position: Int = 0
    private lateinit var spec: Spec
    private lateinit var imageKey: String
    /**
     * A null value means no outfit was applied. onPrinting uses its nullness as the suited flag,
     * and make dereferences it with !! whenever suited is true.
     */
    private var clothKey: String? = null //换装后的key

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Called only from onPostOrder on the channel branch. Its backNumber is -1 for multiple
     * backdrops and otherwise position.
     */
    protected abstract fun paytype(serialNumber: ConfirmOrderRequest)

    /**
     * While the popup is open, back hides it with 300 instead of leaving the screen; onHide resets
     * this flag.
     */
    private var isShowing = false
    override fun onBackPressed() {
        if (isShowing) {
            popup.hide(300)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("预览照")
        // Registers before getInfo(1). The result of that call with type 1 never triggers the
        // login toast in onInfoLoaded, which needs type 0.
        accountManager.get().registerListener(this, this)
        accountManager.get().getInfo(1)
        // Must run before the click handlers and popup callbacks below, since they read spec,
        // imageKey, clothKey and position.
        init()

        defaultPrice()
        // An unchecked cast; it yields null when the extra is absent, and make then passes null to
        // scaleValues.
        beautyMap = intent.getSerializableExtra("beauty map") as HashMap<String, Int>?

        storage.setOnClickListener {
            reportClick("13")
            // For this photoType the popup is skipped, and an order is placed directly with the
            // current back-source flag and a single backdrop.
            if (GlobalConfig.config.photoType.contains("ERCUN_ID_PHOTO")) {
                onPostOrder(PhotoComposer.isUseBackSource(), false)
            } else {
                popup.showStorage(isSuitedInEdit)
                isShowing = true
            }
        }
        printing.setOnClickListener { onPrinting() }
        // Posting defers hide(0) until the view is attached, so the popup starts out hidden
        // without animation.
        popup.post {
            popup.hide(0)
        }
        // 不上身
        popup.onNoSuit = {
            val twoButtonAlertDialog = TwoButtonAlertDialog.Builder(context)
                .title("温馨提示")
                .message("亲，您还没有换装哦~ ")
                .ok("去换装") {
                    // 点击 ok后  执行的动作
                    startActivity(
                        Intent(this@NewPreviewActivity, PictureEditActivity::class.java)
                            .putExtra("select cloth", true)
                    )
                    // Runs after the edit screen is started. The popup is open at this point, so
                    // this normally just hides it instead of finishing the activity.
                    onBackPressed()
                }
                .build()
            twoButtonAlertDialog.show()
        }
        // Forwards the popup's outfit and multi-backdrop choices unchanged to onPostOrder.
        popup.onCommit = { clothed, multiBackdrops ->
            onPostOrder(clothed, multiBackdrops)
        }
        // Restores the back-source flag, then redraws both previews off the main thread. If no
        // photo has been composed, it shows an error and goes back.
        popup.onHide = {
            isShowing = false
            PhotoComposer.setUseBackSource(isSuitedInEdit)
            if (PhotoComposer.current != null) {
                // Throws if position is outside the backgroundColor list.
                val bgParam = spec.photoParams.backgroundColor[position]
                disposables.add(
                    Observable.fromCallable {
                        ImagePreviewResult(
                            PhotoComposer.renderBackdrop(bgParam, this, spec),
                            PhotoComposer.renderPaper(spec)
                        )

                    }
                        .compose(RxSchedulers.IO.transformer())
                        .subscribe(
                            {
                                // Both images update only on success; a render failure goes to
                                // PreviewFailureReporter and leaves the old images shown.
                                singlePreview.setImageBitmap(it.single)
                                paperPreview.setImageBitmap(it.paper)
                            }, PreviewFailureReporter
                        )
                )
            } else {
                ToastUtil.showError(Throwable("图片获取失败，请重新制作"))
                onBackPressed()
            }
        }
    }

    // 确定  重拍
    override fun onNextPressed() {
        // Asks before discarding. On confirm, photoType decides which spec screen to restart from
        // through clearAndStart.
        val twoButtonAlertDialog = TwoButtonAlertDialog.Builder(context)
            .title("确定重新拍摄吗？")
            .message("当前制作的证件照尚未保存。")
            .ok(getString(R.string.replay)) {
                // 点击 ok后  执行的动作
                if (GlobalConfig.config.photoType.contains(
                        "DOCUMENT_PHOTO"
                    )
                ) {
                    clearAndStart(NewSpecInfoActivity::class.java)
                } else {
                    clearAndStart(SpecInfoActivity::class.java)
                }
            }
            .build()
        twoButtonAlertDialog.show()
    }

    /**
     * Builds the images with isPrinting false and routes on photoType. Only the first serial
     * number is used here.
     */
    private fun onPostOrder(clothed: Boolean, multiBackdrops: Boolean) {
        make(false, clothed) { serialList ->
            LogUtil.log(serialList.toString())

            if (GlobalConfig.config.photoType.contains("ERCUN_ID_PHOTO")) {
                startActivity(
                    Intent(this, SerialNumberActivity::class.java).apply {
                        putExtra("type","simple")
                        putExtra("spec",spec)
                        putExtra("serialNumber", serialList[0].result)
                        putExtra("beautify", true)
                        putExtra("backNumber", position)
                        putExtra("clothed", clothed)

                    }
                )
            } else if(GlobalConfig.config.photoType.contains("PRODUCTION_DOCUMENT")){
                // Throws if the server response carried no result.
                val serialNumberResult = serialList[0].result!!
                toPay(clothed, multiBackdrops, serialNumberResult)
            } else {
                val channel: String = AppUtils.getChannel(this)
                // The channel is compared in lower case. A matching channel hands the order to the
                // subclass; for example, multiBackdrops true with position 2 sends -1.
                if (channel.toLowerCase() == "huawei") {
                    paytype(
                        ConfirmOrderRequest(
                            serialList[0].result!!.serialNumber,
                            true,
                            if (multiBackdrops) -1 else position,
                            "",
                            clothed
                        )
                    )
                } else {
                    toPay(clothed, multiBackdrops, serialList[0].result!!)
                }

            }
        }
    }

    // 生成照片并申请每张照片的订单号
    private fun make(
        isPrinting: Boolean,
        suited: Boolean = false,
        action: (List<SerialNumberResponse>) -> Unit
    ) {
        // Hidden again in onSuccess or onError. The serial-number stream then shows and hides its
        // own loading indicator.
        showLoading("加载中")

        ImageProcess().apply {
            onSuccess {
                hideLoading()
                // The list handed to NewSerialNumberCollector is the same one that action receives
                // when the stream completes.
                val serialList = ArrayList<SerialNumberResponse>()
                disposables.add(
                    Observable.fromIterable(this.imageKeys)
                        .concatMap {
                            baseService.fetchSerial(
                                if (spec.photoParams.specId != 0) {
                                    SerialNumberRequest(
                                        spec.photoParams.specId,
                                        it,
                                        imageKey,
                                        beautyParams = PhotoComposer.beautyParams,
                                        highFreqPhoto = if (GlobalConfig.config.photoType.contains("ERCUN_ID_PHOTO")) {
                                            // highFreqPhoto is sent only for this photoType. It
                                            // pairs the key with the spec id here and with -4 in
                                            // the custom branch.
                                            listOf(HighPhotoResult(spec.photoParams.specId, it))
                                        } else {
                                            null
                                        }
                                    )
                                } else {//自定义规格
                                    SerialNumberRequest(
                                        null,
                                        it,
                                        image_key = imageKey,
                                        customParams = CustomParams(
                                            listOf(spec.photoParams.fileSize[0]?.toInt(), spec.photoParams.fileSize[1]?.toInt()),
                                            spec.photoParams.dpi,
                                            spec.photoParams.format!!,
                                            listOf(spec.photoParams.pxSize.get(0).toInt(),spec.photoParams.pxSize.get(1).toInt()),
                                            spec.photoParams.backgroundColor,
                                            spec.photoParams.specName),
                                        beautyParams = PhotoComposer.beautyParams,
                                        highFreqPhoto = if (GlobalConfig.config.photoType.contains("ERCUN_ID_PHOTO")) listOf(HighPhotoResult(-4, it)) else null
                                    )
                                }
                            )
                                .map(ResponseMapper())
                                .compose(RxSchedulers.IO.transformer())
                        }
                        .compose(RxSchedulers.IO.transformer())
                        .doOnSubscribe { showLoading("加载中") }
                        .doOnTerminate { hideLoading() }
                        .subscribe(NewSerialNumberCollector(serialList), NewErrorReporter, {
                            // Runs only on completion. An error in any request goes to
                            // NewErrorReporter, and action is then never called.
                            action.invoke(serialList)
                        })
                )
            }
            // A processing failure shows the error, and no serial numbers are requested.
            onError {
                hideLoading()
                ToastUtil.showError(it)
            }
            // The beauty values come from PhotoComposer when it has a back source, and from
            // beautyMap otherwise. The cloth list depends on the flags: printing and suited with
            // clothKey "k" gives ["-1","k"], suited only gives ["k"], and anything else gives
            // null. Suited therefore requires clothKey to be non-null.
            requestDealMask(
                if (spec.photoParams.specId != 0) {
                    // 按规格id请求
                    AlgorithmRequest(
                        spec.photoParams.specId,
                        imageKey,
                        scaleValues(
                            if (PhotoComposer.hasBackSource()) {
                                PhotoComposer.getBeautyMap()
                            } else {
                                beautyMap
                            }
                        ),
                        if (isPrinting && suited) {
                            listOf("-1", clothKey!!)
                        } else if (suited) {
                            listOf(clothKey!!)
                        } else null,
                        true
                    )
                } else {
                    //自定义照片专属，请求自定义规格
                    AlgorithmRequest(
                        null,
                        imageKey,
                        scaleValues(
                            if (PhotoComposer.hasBackSource()) {
                                PhotoComposer.getBeautyMap()
                            } else {
                                beautyMap
                            }
                        ),
                        if (isPrinting && suited) {
                            listOf("-1", clothKey!!)
                        } else if (suited) {
                            listOf(clothKey!!)
                        } else null,
                        true,
                        CustomParams(
                            listOf(spec.photoParams.fileSize[0]?.toInt(), spec.photoParams.fileSize[1]?.toInt()),
                            spec.photoParams.dpi,
                            spec.photoParams.format!!,
                            listOf(spec.photoParams.pxSize.get(0).toInt(),spec.photoParams.pxSize.get(1).toInt()),
                            spec.photoParams.backgroundColor,
                            spec.photoParams.specName)
                    )
                }
            )
        }
    }

    /**
     * When login is required, modes 0 and 1 are handled identically: missing rechargeInfo or an
     * unbound account opens the login dialog and returns without navigating. Any other mode goes
     * straight to payment.
     */
    private fun toPay(clothed: Boolean, multiBackdrops: Boolean, result: SerialNumberResult) {
        if (GlobalConfig.config.isLoginRequired) {
            when (GlobalConfig.config.loginMode) {
                0 -> {
                    if (accountManager.get().rechargeInfo == null) {
                        showLogin()
                        return
                    } else {
                        val info = accountManager.get().rechargeInfo
                        if (!info!!.result.whether_bind_account) {
                            showLogin()
                            return
                        }
                    }
                }

                1 -> {
                    if (accountManager.get().rechargeInfo == null) {
                        showLogin()
                        return
                    } else {
                        val info = accountManager.get().rechargeInfo
                        if (!info!!.result.whether_bind_account) {
                            showLogin()
                            return
                        }
                    }
                }

                else -> {}
            }
        }
        // The price extra is chosen by combination: outfit plus multiple backdrops gives
        // bothPrice, outfit alone gives clothPrice, multiple backdrops alone gives
        // backgroundPrice, and anything else gives basePrice.
        startActivity(
            Intent(this, PaymentActivity::class.java).apply {
                putExtra("pay from", "Preview")
                putExtra(
                    "backNumber",
                    if (multiBackdrops) {
                        -1
                    } else {
                        position
                    }
                ) // backNumber=-1 多背景打印
                putExtra("beautify", true)
                putExtra("clothed", clothed)
                putExtra("SMUDGE_RESULT",
                    when{
                        clothed && multiBackdrops->
                            GlobalConfig.config.bothPrice()

                        clothed ->GlobalConfig.config.clothPrice()

                        multiBackdrops->GlobalConfig.config.backgroundPrice()

                        else->GlobalConfig.config.basePrice()
                    }
                )
                putExtra("serialNumber", result.serialNumber)
                putExtra("spec id", spec.photoParams.specId)
                putExtra("spec name", spec.photoParams.specName)
            }
        )
    }

    /**
     * Created on the first call and reused after that. Its listener is replaced with a new
     * NewUserIdInputListener each time.
     */
    private var inputDialog: InputNewDialog? = null
    private fun showInputDialog() {
        inputDialog = if (inputDialog == null) InputNewDialog(this) else inputDialog

        inputDialog!!.setListener(NewUserIdInputListener())
        if (inputDialog != null) {
            inputDialog!!.show()
            // The texts are set after show().
            inputDialog!!.setShowText(
                "请输入你的用户名",
                inputDialog!!.context.getString(android.R.string.cancel),
                inputDialog!!.context.getString(android.R.string.ok)
            )
            inputDialog!!.showTitle("用户登录")
        }
    }

    // 登录时，弹框
    fun showLogin() {
        // Each call builds a new dialog, whose two buttons start loginWechat and loginQQ.
        val dialog = LoginDialog(this).apply {
            onWechat = { loginWechat() }
            onQq = { loginQQ() }
        }
        dialog.createDialog()
        dialog.show()
    }

    private fun loginQQ() {
        val api = App.instance.tencent
        // Login starts only when the session is invalid; a valid session does nothing here.
        if (!api.isSessionValid) {
            startLogin()
            LoginUtil.qqLogin(this, api)
        }
    }

    private fun startLogin() {
        // This loading indicator is cleared by the callbacks below: onCancelled, onError,
        // LoginCode, loginFail, onLogoutSuccess and onInfoLoaded.
        showLoading("加载中，马上好", true)
        LoginUtil.startLogin(this)
    }

    private fun loginWechat() {
        // When the app is not installed, only a toast is shown and no loading starts.
        if (App.wxApi.isWXAppInstalled) {
            startLogin()
            LoginUtil.wechatLogin(App.wxApi)
        } else {
            ToastUtil.showToast("未安装微信或者当前版本过低")
        }
    }

    private fun onPrinting() {
        // The suited flag comes from clothKey, so a clothed print requests ["-1", clothKey]. The
        // login check runs inside the callback, after the serial numbers already exist, and
        // return@make exits only this lambda.
        make(true, clothKey != null) { serialList ->

            // 支付前检测是否有微信账号和绑定
            if (GlobalConfig.config.isLoginRequired) {
                when (GlobalConfig.config.loginMode) {
                    0 -> {
                        if (accountManager.get().rechargeInfo == null) {
                            showLogin()
                            return@make
                        } else {
                            val info = accountManager.get().rechargeInfo
                            if (!info!!.result.whether_bind_account) {
                                showLogin()
                                return@make
                            }
                        }
                    }

                    1 -> {
                        if (accountManager.get().rechargeInfo == null) {
                            showLogin()
                            return@make
                        } else {
                            val info = accountManager.get().rechargeInfo
                            if (!info!!.result.whether_bind_account) {
                                showLogin()
                                return@make
                            }
                        }
                    }

                    else -> {}
                }
            }

            // Filled by NewPrintResponseCollector from the per-serial fetchSerialInfo calls, which
            // run one at a time in serialList order with 1 and position.
            val serialInfoList = ArrayList<PrintResponse>()
            disposables.add(
                Observable.fromIterable(serialList)
                    .concatMap {
                        baseService.fetchSerialInfo(it.result!!.serialNumber, 1, position)
                            .map(ResponseMapper())
                            .compose(RxSchedulers.IO.transformer())
                    }
                    .compose(RxSchedulers.IO.transformer())
                    .doOnSubscribe { showLoading("加载中") }
                    .doOnTerminate { hideLoading() }
                    .subscribe(NewPrintResponseCollector(serialInfoList), NewPrintErrorReporter, {
                        // The first print request always uses serialList[0] and position.
                        val requestBodyList = arrayListOf<PrintRequest>(
                            PrintRequest(
                                serial_no = serialList[0].result!!.serialNumber,
                                back_number = position,
                                printing = true
                            )
                        )

                        // A second request is added only when more than one print response
                        // arrived. It reads serialList[1] and uses the same position.
                        if (serialInfoList.size > 1) { // 多背景
                            requestBodyList.add(
                                PrintRequest(
                                    serial_no = serialList[1].result!!.serialNumber,
                                    back_number = position,
                                    printing = true
                                )
                            )
                        }

                        // Hands both the print responses and the request bodies to the printing
                        // screen.
                        PrintingWebActivity.toPrinting(
                            this,
                            serialInfoList,
                            requestBodyList
                        )

                    })
            )
        }
    }

    private fun init() {
        // Both extras are required; a missing one throws here.
        spec = intent.getParcelableExtra("spec")!!
        imageKey = intent.getStringExtra("image key")!!
        clothKey = intent.getStringExtra("cloth key")
        // In back-source mode a cloth key is needed. Without one, the user sees an error and goes
        // back, although init still runs to the end.
        if (PhotoComposer.isUseBackSource()) {
            if (clothKey.isNullOrEmpty()) {
                ToastUtil.showError(Throwable("图片获取失败，请重新制作"))
                onBackPressed()
            }
        }

        // Hides the print button, sheet preview and hint when the spec is not printable.
        if (!spec.photoParams.isPrint) {
            printing.visibility = View.GONE
            paperPreview.visibility = View.GONE
            hint.visibility = View.GONE
        }

        val channel: String = AppUtils.getChannel(this)
        // The same controls are also hidden for the matching channel combined with DOCUMENT_PHOTO.
        if (channel.toLowerCase() == "huawei" && GlobalConfig.config
                .photoType.contains("DOCUMENT_PHOTO")
        ) {
            printing.visibility = View.GONE
            paperPreview.visibility = View.GONE
            hint.visibility = View.GONE
        }

        position = intent.getIntExtra("currentPosition", 0)
        // The popup is set up with the spec and starting position read above.
        popup.initView(spec, position, this)
    }

    override fun onLoginSuccess(loginResult: LoginResult) {
    }

    override fun loginOK(platform: String, openid: String, token: String) {
        // Passes the openid and token from a successful third-party login to the account manager.
        accountManager.get()
            .createConnection(openid, token)
    }

    override fun onCancelled() {
        hideLoading()
    }

    override fun onError(e: Throwable) {
        ToastUtil.showError(e)
        hideLoading()
    }

    /**
     * Clears the loading indicator. The success toast appears only when the account is bound and
     * type is 0.
     */
    override fun onInfoLoaded(type: Int, rechargeInfo: Info?) {
        hideLoading()
        if (accountManager.get().rechargeInfo != null) {
            val info = accountManager.get().rechargeInfo
            if (info!!.result.whether_bind_account && type == 0) {
                ToastUtil.showMessage("登录成功", ToastView(this))
            }
        }
    }

    override fun LoginCode(code: String) {
        // Passes the received code to the account manager, then clears the loading indicator.
        accountManager.get()
            .createWechatConnection(code)
        hideLoading()
    }

    override fun loginFail(msg: String) {
        hideLoading()
    }

    override fun onLogoutSuccess() {
        hideLoading()
    }

    override fun onInfoFailed() {}
}
