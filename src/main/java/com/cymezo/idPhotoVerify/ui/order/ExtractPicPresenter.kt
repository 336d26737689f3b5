/*
 * Drives a screen showing an order's photos: the order is given directly through setData(Order) or
 * fetched by id on demand, and loadData then fills the shared URL lists and extraction code. Those
 * fields feed the later actions: copying the code to the clipboard, saving images to the
 * configured save path, emailing the order and fetching print platform parameters. setData must
 * run first so that orderId and specId are set, since loadExtractPhotoInfo, saving, emailing and
 * fetching all read them. Each network or disk chain is added to disposables, and every view call
 * goes through getAttachedView() so a detached view is skipped.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.CustomData
import com.cymezo.idPhotoVerify.model.http.EmailRequest
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.base.Presenter
import com.cymezo.idPhotoVerify.util.AppUtils
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.Observable
import java.io.File

class ExtractPicPresenter : Presenter<ExtractPicView>() {
    /**
     * Non-null only after loadData has run; loadExtractPhotoInfo and fetchPlatformParams use it as
     * the sign that order data is present.
     */
    var order: Order? = null
        private set
    private var orderId = ""
    private var specId = 0

    private var extractCode = ""

    /* 证件照链接 */
    private var saveUrls: MutableList<String> = ArrayList()
    /**
     * URLs saved when the type is 0: the order's url list plus, for print orders, urlPrint
     * appended after it.
     */
    private var showUrls: MutableList<String> = ArrayList()

    /* 高清照链接 */
    private var savePhotoUrls: MutableList<String> = ArrayList()

    fun initDownloadWindow() {
        getAttachedView()?.showDownloadPop(extractCode)
    }

    fun copyExtractInfo() {
        if (extractCode.isBlank()) {
            ToastUtil.showShort("页面加载失败")
            return
        }
        val clipboardManager = getAttachedView()!!.context2.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("url&code", "提取地址：www.pickup-site.example/t\n提取码: $extractCode")
        clipboardManager.primaryClip = clipData
        getAttachedView()?.dismissPop()
        ToastUtil.showShort("复制成功")
    }

    /**
     * Fills the fields the save and copy actions read; showUrls and savePhotoUrls are appended to
     * rather than replaced.
     */
    private fun loadData(order: Order) {
        this.order = order

        // spec ids -1 and -2 use their own layout
        if (specId == -1 || specId == -2) {
            getAttachedView()?.hideDownloadView()
        } else {
            getAttachedView()?.displayDownloadView()
        }

        // A missing extraction code falls back to a non-blank message, so copyExtractInfo only
        // refuses before any order is loaded or when the server sends an empty string.
        extractCode = order.extractionCode ?: "没有提取码喲~"

        saveUrls = order.url

        showUrls.addAll(order.url)

        order.urlExtra?.let {
            if (it.isNotEmpty()) {
                for (spec in it) {
                    spec.type?.let { type ->
                        if (type.contains("high_definition")) {
                            // Only extras whose type contains "high_definition" go into the list
                            // used for non-zero save types; extras without a type are skipped.
                            savePhotoUrls.addAll(spec.urls)
                        }
                    }
                }
            }
        }
        if (order.isPrint) {
            // Throws if an order flagged isPrint has no urlPrint.
            showUrls.addAll(order.urlPrint!!)
        }
        getAttachedView()?.showElectronicImage(saveUrls)
    }

    fun setData(order: Order) {
        this.order = order
        orderId = order.orderId
        specId = order.specId
        loadData(order)
    }

    /**
     * Only stores the ids; nothing loads until loadExtractPhotoInfo or save runs.
     */
    fun setData(orderId: String, specId: Int) {
        this.orderId = orderId
        this.specId = specId
    }


    /**
     * Runs action at once when an order is already held; otherwise it fetches by orderId and runs
     * action only after a successful load, so a failed request never triggers it.
     */
    fun loadExtractPhotoInfo(action: (() -> Unit)? = null) {
        order?.let {
            action?.invoke()
            return
        }
        val mAttachView = getAttachedView() ?: return
        mAttachView.dataSource.getOrderInfo(orderId)
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.applySchedulers())
                .doOnSubscribe { getAttachedView()?.showLoadingDialog() }
                .doOnTerminate { getAttachedView()?.hideLoading() }
                .subscribe({
                    loadData(it.result!!)
                    action?.invoke()
                }, { ToastUtil.showError(it) })
                .apply { disposables.add(this) }
    }

    fun save(type: Int? = 0, isauto: Boolean = false) {
        loadExtractPhotoInfo {
            saveIdPhoto(type, isauto)
        }
    }

    /**
     * Type 0 downloads showUrls; any other value, null included, downloads savePhotoUrls with the
     * high-definition name prefix.
     */
    private fun saveIdPhoto(type: Int? = 0, isauto: Boolean = false) {
        AppUtils.ensureCacheDir()
        getAttachedView() ?: return
        val downloadUrls = if (type == 0) showUrls else savePhotoUrls
        // concatMap saves one image at a time in index order, and the complete callback fires only
        // after every file is written; any single failure stops the chain and shows the failure
        // toast.
        Observable.fromIterable(downloadUrls.indices)
                .concatMap { index ->
                    Observable.fromCallable {
                        if (type != 0) {
                            saveImage(savePhotoUrls[index], index, type)
                        } else {
                            saveImage(showUrls[index], index, type)
                        }
                    }.compose(RxSchedulers.IO.applySchedulers())
                }
                .compose(RxSchedulers.IO.applySchedulers())
                .doOnSubscribe { getAttachedView()?.showToast("正在下载证件照") }
                .doOnTerminate { getAttachedView()?.hideLoading() }
                .subscribe({ },
                        {
                            ToastUtil.showToast("图片保存失败")
                            LogUtil.logError(it)
                        },
                        {
                            if (isauto) ToastUtil.showLong("自动保存成功")
                            else getAttachedView()?.showCustomDialog()
                            getAttachedView()?.dismissPop()
                        })
                .apply { disposables.add(this) }
    }

    private fun saveImage(url: String, index: Int, type: Int? = 0) {
        // With orderId "A1", index 0 gives "A1_1.jpg", and a non-zero type turns it into
        // "高清_A1_1.jpg"; the same name is reused on every save, replacing the earlier file.
        val baseName = orderId + "_${index + 1}" + ".jpg"
        val fileName = if (type != 0) "高清_$baseName" else baseName
        val file = File(GlobalConfig.getConfig().getSavePath(), fileName)
        ImageLoader.saveImage(url, file.absolutePath)
        // Passing the written file to the media scanner is what lets the gallery list it.
        getAttachedView()?.let { AppUtils.notifyMediaScanner(file, it.context2) }
    }

    fun sendEmail(address: String, theme: String, mainBody: String, sendMeStatus: Boolean) {
        // When sendMeStatus is true the request carries no custom subject or body, so theme and
        // mainBody are ignored.
        val mData = if (sendMeStatus) null else CustomData(theme, mainBody)
        val emailRequest = EmailRequest(false, address, mData)
        val mAttachView = getAttachedView() ?: return
        mAttachView.dataSource.sendEmail(orderId, emailRequest)
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.applySchedulers())
                .doOnSubscribe { getAttachedView()?.showToast("正在发送邮件...") }
                .doOnTerminate { getAttachedView()?.hideLoading() }
                .subscribe({ ToastUtil.showSuccess("发送成功~请到邮箱查看~~") }, { ToastUtil.showError(it) })
                .apply { disposables.add(this) }
    }

    fun fetchPlatformParams(position: Int) {

        val mAttachView = getAttachedView() ?: return
        // Does nothing until an order has loaded, since the request needs its serial number and
        // the isFair flag mapped to 1 or 0.
        val orderInfo = order ?: return

        mAttachView.dataSource.getPlatformParams(orderInfo.serialNumber, if (orderInfo.isFair) 1 else 0)
            .map(ResponseMapper())
            .compose(RxSchedulers.IO.applySchedulers())
            .doOnSubscribe { getAttachedView()?.showLoadingDialog() }
            .doOnTerminate { getAttachedView()?.hideLoading() }
            .subscribe({
                // position and the order are passed back unchanged so the view can match the
                // response to the item that asked for it.
                getAttachedView()?.onGetPrintResponse(it, position, orderInfo)
            }, { ToastUtil.showError(it) })
            .apply { disposables.add(this) }
    }
}
