/*
 * Shows the finished ID photos of one order and lets the user save, download, email, share or
 * print them through an ExtractPicPresenter that initEvent attaches and onDestroy detaches. The
 * order comes either as a parcel or as an id plus spec id; in the second case the presenter loads
 * the photo info itself. The presenter then calls back into the ExtractPicView methods here, such
 * as showElectronicImage, showDownloadPop and onGetPrintResponse. Each action opens a bottom
 * dialog that is created on first use and kept in a field, and dismissPop closes all four before
 * one is shown. photoType, set by the standard/high toggle, is read when the gallery dialog saves,
 * and zoomManager, built when images arrive, supplies the page for the print step.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper

import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.model.http.PrintRequest
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.spec.NewSpecInfoActivity
import com.cymezo.idPhotoVerify.ui.spec.SpecInfoActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity
import com.cymezo.idPhotoVerify.util.PackageUtils
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.view.BasePopup
import com.cymezo.idPhotoVerify.view.dialog.BaseBottomDialog
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog

import java.util.regex.Pattern

class ExtractPicActivity : BaseActivity(), ExtractPicView {

    /**
     * Each dialog field stays null until its button is first tapped, and that instance is reused
     * afterwards; dismissPop and showDownloadPop use safe calls, so a dialog that was never opened
     * is simply skipped.
     */
    private var galleryDialog: GalleryDialog? = null
    private var emailDialog: EmailDialog? = null
    private var shareDialog: ShareDialog? = null
    private var downloadDialog: DownloadDialog? = null

    /**
     * Every call goes through ?., so a null presenter makes the action do nothing.
     */
    private var presenter: ExtractPicPresenter? = null

    /**
     * This is assigned only in showElectronicImage, so onNextPressed must not run before the
     * images have been bound.
     */
    private lateinit var zoomManager: ZoomManager
    /**
     * Read from the "autosave" extra; when true, showElectronicImage saves right after binding the
     * images.
     */
    private var autoSave = false
    /**
     * 0 means standard and 1 means high. It is toggled by the two text views in initEvent and
     * passed to presenter.save by GalleryDialog.
     */
    private var photoType = 0

    override fun onDestroy() {
        super.onDestroy()
        // Detaching lets the presenter stop calling back into a destroyed view.
        presenter?.detachView()
    }

    override fun initUI() {
        setTitle(getString(R.string.id_photo_extract_title))
    }

    override fun onBackPressed() {
        // contains() matches substrings, so any configured photoType that includes either marker
        // goes to NewStorageListActivity; all others go to the configured main class.
        if (GlobalConfig.config.photoType.contains("ERCUN_ID_PHOTO") || GlobalConfig.config.photoType.contains("PRODUCTION_DOCUMENT")) {
            simpleStart(NewStorageListActivity::class.java)
        } else {
            simpleStart(GlobalConfig.mainClass)
        }
        // The next screen is started before super finishes this one.
        super.onBackPressed()
    }

    override fun getViewId(): Int = R.layout.activity_extract_pic

    override fun displayDownloadView() {
        showNext()
    }

    @SuppressLint("InflateParams")
    override fun initEvent() {
        // When no parcel is passed, the caller must supply "order id", because orderId!! throws on
        // null; specId falls back to 0.
        val order = intent.getParcelableExtra<Order>("order")

        val orderId = intent.getStringExtra("order id")
        val specId = intent.getIntExtra("spec id", 0)
        // The parcel's spec name wins, and the extra is used only when order or its specName is
        // null.
        var specName = order?.specName ?: intent.getStringExtra("spec name")
        autoSave = intent.getBooleanExtra("autosave", false)

        presenter = ExtractPicPresenter().also {
            it.attachView(this)
        }
        // A parcelled order is handed over directly; with only an id, the presenter loads the
        // photo info itself.
        if (order == null) {
            presenter?.setData(orderId!!, specId)
            presenter?.loadExtractPhotoInfo()
        } else {
            presenter?.setData(order)
        }

        // This check uses exact equality, unlike the contains() checks elsewhere. For that value
        // every specId branch makes the row visible; for any other value it is hidden.
        if (GlobalConfig.config.photoType == "ERCUN_ID_PHOTO") {
            if (order?.specId == -5) {
                findViewById<LinearLayout>(R.id.phototype).visibility = View.VISIBLE
            } else if ((order?.specId ?: 0) > 10000) {
                findViewById<LinearLayout>(R.id.phototype).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.phototype).visibility = View.VISIBLE
            }
        } else {
            findViewById<LinearLayout>(R.id.phototype).visibility = View.GONE
        }

        findViewById<TextView>(R.id.download).setOnClickListener {
            // The Elvis keeps the first instance. createDialog runs first, then dismissPop closes
            // every dialog, including this one if it is open, and then show displays it.
            downloadDialog = downloadDialog ?: DownloadDialog(this)
            downloadDialog?.let {
                it.createDialog()
                dismissPop()
                it.show()
            }
            // The presenter fills the window and eventually delivers the code through
            // showDownloadPop.
            presenter?.initDownloadWindow()
        }

        findViewById<TextView>(R.id.save).setOnClickListener {
            galleryDialog = galleryDialog ?: GalleryDialog(this)
            galleryDialog?.let {
                it.createDialog()
                dismissPop()
                it.show()
            }
        }

        findViewById<TextView>(R.id.email).setOnClickListener {
            emailDialog = emailDialog ?: EmailDialog(this)
            emailDialog?.let {
                it.createDialog()
                dismissPop()
                it.show()
            }
        }

        findViewById<TextView>(R.id.share).setOnClickListener {
            shareDialog = shareDialog ?: ShareDialog(this)
            shareDialog?.let {
                it.createDialog()
                dismissPop()
                it.show()
            }
        }

        // specName may be null here, and string concatenation then inserts the text "null".
        val remindText = "您的朋友肯定也急着做" + specName + "证件照，快去分享给他用吧~"
        findViewById<TextView>(R.id.placeholderText).text = remindText


        // Standard mode hides the high-resolution hint and darkens the chosen label while greying
        // the other.
        findViewById<TextView>(R.id.standardPhoto).setOnClickListener {
            photoType = 0
            findViewById<TextView>(R.id.highHint).visibility = View.GONE
            findViewById<TextView>(R.id.standardPhoto).setTextColor(Color.parseColor("#ff333333"))
            findViewById<TextView>(R.id.highPhoto).setTextColor(Color.parseColor("#ff999999"))
        }
        // High mode is the mirror of standard mode: it shows the hint and swaps the two colours.
        findViewById<TextView>(R.id.highPhoto).setOnClickListener {
            photoType = 1
            findViewById<TextView>(R.id.highHint).visibility = View.VISIBLE
            findViewById<TextView>(R.id.highPhoto).setTextColor(Color.parseColor("#ff333333"))
            findViewById<TextView>(R.id.standardPhoto).setTextColor(Color.parseColor("#ff999999"))
        }
    }

    override fun hideDownloadView() {
        hideNext()
    }

    /**
     * Reloads the photo info, then fetches platform params for the page before the current one,
     * clamped at zero. For example, currentPosition 3 gives 2, and 0 gives -1, which becomes 0.
     */
    override fun onNextPressed() {
        presenter?.loadExtractPhotoInfo {
            presenter?.fetchPlatformParams(
                    (zoomManager.currentPosition - 1).let { if (it < 0) 0 else it }
            )
        }
    }

    /**
     * No action is installed; the next step is handled by onNextPressed.
     */
    override fun setNextAction() {
    }

    /**
     * Tells the user the photo was saved and names the album folder taken from GlobalConfig.
     */
    override fun showCustomDialog() {
        TwoButtonAlertDialog.Builder(this)
                .message("证件照已保存！ 请在手机「文件管理」下找到「" + GlobalConfig.config.albumName + "」的文件夹，查找证件照哦~")
                .title("提示")
                .build()
                .show()
    }

    /**
     * If the download dialog was never opened, the field is null and the code is dropped.
     */
    override fun showDownloadPop(extractCode: String) {
        downloadDialog?.showCode(extractCode)
    }

    /**
     * Binds the URL list, then installs ZoomManager as a horizontal layout manager and a
     * PagerSnapHelper, so scrolling settles on one page at a time.
     */
    override fun showElectronicImage(url: List<String>) {
        val adapter = ExtractPicAdapter(this, url, disposables)
        findViewById<RecyclerView>(R.id.images).adapter = adapter

        zoomManager = ZoomManager(this, LinearLayoutManager.HORIZONTAL)
        findViewById<RecyclerView>(R.id.images).layoutManager = zoomManager
        PagerSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(R.id.images))
        // The scroll is posted so that it runs after layout. The target is half the item count but
        // at least 2: 7 items give 3, and 3 items give max(2, 1) = 2.
        adapter.setOnLoaded {
            findViewById<RecyclerView>(R.id.images).post {
                val initPos = Math.max(2, adapter.itemCount / 2)
                findViewById<RecyclerView>(R.id.images).smoothScrollToPosition(initPos)
            }
        }
        // Auto-save always uses save(0, true), the standard type, whatever the toggle shows.
        if (autoSave) {
            permissionHelper.requestPermission(1002, Manifest.permission.WRITE_EXTERNAL_STORAGE, {
                presenter?.save(0, true)
            }, {}, {
                showToSettingDialog()
            }, "需要使用存储权限用来保存照片")
        }
    }

    override fun onGetPrintResponse(result: PrintResponse, position: Int, order: Order) {
        // Wraps the single response, and a request built from the order's serial number and the
        // chosen position, into lists for PrintingWebActivity.
        PrintingWebActivity.toPrinting(this, listOf(result), arrayListOf(PrintRequest(order.serialNumber, position, true)))
    }

    override fun toSpecInfo(result: Spec) {
        // Only config values containing DOCUMENT_PHOTO open NewSpecInfoActivity. Both targets
        // receive the Spec under the "spec" key.
        if (GlobalConfig.config.photoType.contains("DOCUMENT_PHOTO")) {
            val intent = Intent(
                    this,
                    NewSpecInfoActivity::class.java
            )
            intent.putExtra("spec", result)
            startActivity(intent)
        } else {
            val intent = Intent(
                    this,
                    SpecInfoActivity::class.java
            )
            intent.putExtra("spec", result)
            startActivity(intent)
        }
    }

    // region popup

    private fun showPopup(popup: BasePopup?) {
        // Clears every bottom dialog first, then anchors the popup on the window's decor view; a
        // null popup only clears the dialogs.
        dismissPop()
        if (popup != null) {
            val view = window.decorView
            popup.show(view)
        }
    }

    /**
     * Safe calls skip any dialog that was never created, so this can run at any time.
     */
    override fun dismissPop() {
        emailDialog?.dismiss()
        galleryDialog?.dismiss()
        downloadDialog?.dismiss()
        shareDialog?.dismiss()
    }

    /**
     * This is the BasePopup counterpart of ShareDialog and wires the same three buttons through
     * contentView. 0 and 1 are passed to shareToWeChat for the friend and timeline buttons.
     */
    private inner class SharePopup(context: Context, resourceId: Int) : BasePopup(context, resourceId) {
        init {
            contentView.findViewById<TextView>(R.id.friend).setOnClickListener {
                PackageUtils.shareToWeChat(this@ExtractPicActivity, 0)
            }
            contentView.findViewById<TextView>(R.id.timeline).setOnClickListener {
                PackageUtils.shareToWeChat(this@ExtractPicActivity, 1)
            }
            contentView.findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }
        }
    }

    /**
     * Views are looked up in onCreate after setContentView, so the layout exists before the
     * listeners are attached.
     */
    private inner class ShareDialog(context: Context) : BaseBottomDialog(context) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.popup_share)
            findViewById<TextView>(R.id.friend).setOnClickListener {
                PackageUtils.shareToWeChat(this@ExtractPicActivity, 0)
            }
            findViewById<TextView>(R.id.timeline).setOnClickListener {
                PackageUtils.shareToWeChat(this@ExtractPicActivity, 1)
            }
            findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }
        }
    }

    private inner class EmailPop(context: Context, resourceId: Int) : BasePopup(context, resourceId) {
        /**
         * True means the mail goes to the user's own address. It is flipped by the sendMe and
         * sendOther buttons and passed to sendEmail.
         */
        private var sendMeStatus = true

        init {

            // sendOther starts invisible, so unless it is shown elsewhere, the popup stays in
            // send-to-self mode.
            contentView.findViewById<TextView>(R.id.sendOther).visibility = View.INVISIBLE

            // Self mode highlights sendMe, hides the subject, body and tips 2 and 3, and shows
            // tip4.
            contentView.findViewById<TextView>(R.id.sendMe).setOnClickListener {
                contentView.findViewById<TextView>(R.id.sendMe).background =
                        resources.getDrawable(R.drawable.text2, null)
                contentView.findViewById<TextView>(R.id.sendOther).background =
                        resources.getDrawable(R.color.white, null)
                sendMeStatus = true
                contentView.findViewById<Button>(R.id.sendEmailButton).text =
                        resources.getString(R.string.send_only_email)
                contentView.findViewById<EditText>(R.id.emailTheme).visibility = View.GONE
                contentView.findViewById<EditText>(R.id.emailMainBody).visibility = View.GONE
                contentView.findViewById<TextView>(R.id.tip2).visibility = View.GONE
                contentView.findViewById<TextView>(R.id.tip3).visibility = View.GONE
                contentView.findViewById<TextView>(R.id.tip4).visibility = View.VISIBLE
            }
            // Other mode reverses every visibility change that self mode makes and shows the
            // subject and body fields.
            contentView.findViewById<TextView>(R.id.sendOther).setOnClickListener {
                contentView.findViewById<TextView>(R.id.sendOther).background =
                        resources.getDrawable(R.drawable.text2, null)
                contentView.findViewById<TextView>(R.id.sendMe).background =
                        resources.getDrawable(R.color.white, null)

                sendMeStatus = false
                contentView.findViewById<Button>(R.id.sendEmailButton).text =
                        resources.getString(R.string.send_other_email)
                contentView.findViewById<EditText>(R.id.emailTheme).visibility = View.VISIBLE
                contentView.findViewById<EditText>(R.id.emailMainBody).visibility = View.VISIBLE
                contentView.findViewById<TextView>(R.id.tip2).visibility = View.VISIBLE
                contentView.findViewById<TextView>(R.id.tip3).visibility = View.VISIBLE
                contentView.findViewById<TextView>(R.id.tip4).visibility = View.GONE
            }

            contentView.findViewById<Button>(R.id.sendEmailButton).setOnClickListener {
                val email = contentView.findViewById<EditText>(R.id.emailAddress).text.toString()
                val theme = contentView.findViewById<EditText>(R.id.emailTheme).text.toString()
                val body = contentView.findViewById<EditText>(R.id.emailMainBody).text.toString()

                // The address is checked in order: empty first, then the pattern from resources.
                // find() accepts a match anywhere in the text, not only across the whole string.
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showToast("请先输入您的邮箱地址")
                    return@setOnClickListener
                }
                if (!Pattern.compile(getString(R.string.email_pattern)).matcher(email).find()) {
                    ToastUtil.showToast("请输入合法的邮箱地址")
                    return@setOnClickListener
                }
                // The subject and body are trimmed before sending. The address itself is passed as
                // typed.
                presenter?.sendEmail(email, theme.trim(), body.trim(), sendMeStatus)

                dismissPop()
            }
        }
    }

    /**
     * Builds the same two-mode email form as EmailPop, but in onCreate; tapping the root frame
     * closes the dialog.
     */
    private inner class EmailDialog(context: Context) : BaseBottomDialog(context) {
        private var sendMeStatus = true

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_extract_email)
            // The dialog opens in send-to-self mode because sendOther is hidden and sendMeStatus
            // starts as true.
            findViewById<TextView>(R.id.sendOther).visibility = View.INVISIBLE
            findViewById<FrameLayout>(R.id.root).setOnClickListener { dismiss() }

            findViewById<TextView>(R.id.sendMe).setOnClickListener {
                findViewById<TextView>(R.id.sendMe).background = resources.getDrawable(R.drawable.text2, null)
                findViewById<TextView>(R.id.sendOther).background = resources.getDrawable(R.color.white, null)
                sendMeStatus = true
                findViewById<Button>(R.id.sendEmailButton).text = resources.getString(R.string.send_only_email)
                findViewById<EditText>(R.id.emailTheme).visibility = View.GONE
                findViewById<EditText>(R.id.emailMainBody).visibility = View.GONE
                findViewById<TextView>(R.id.tip2).visibility = View.GONE
                findViewById<TextView>(R.id.tip3).visibility = View.GONE
                findViewById<TextView>(R.id.tip4).visibility = View.VISIBLE
            }

            findViewById<TextView>(R.id.sendOther).setOnClickListener {
                findViewById<TextView>(R.id.sendOther).background = resources.getDrawable(R.drawable.text2, null)
                findViewById<TextView>(R.id.sendMe).background = resources.getDrawable(R.color.white, null)
                sendMeStatus = false
                findViewById<Button>(R.id.sendEmailButton).text = resources.getString(R.string.send_other_email)
                findViewById<EditText>(R.id.emailTheme).visibility = View.VISIBLE
                findViewById<EditText>(R.id.emailMainBody).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tip2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tip3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tip4).visibility = View.GONE
            }

            // The checks match EmailPop's: an empty address stops first, then the pattern is
            // tested with find. After the request is handed off, dismissPop closes every dialog,
            // including this one.
            findViewById<Button>(R.id.sendEmailButton).setOnClickListener {

                val email = findViewById<EditText>(R.id.emailAddress).text.toString()
                val theme = findViewById<EditText>(R.id.emailTheme).text.toString()
                val body = findViewById<EditText>(R.id.emailMainBody).text.toString()

                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showToast("请先输入您的邮箱地址")
                    return@setOnClickListener
                }
                if (!Pattern.compile(getString(R.string.email_pattern)).matcher(email).find()) {
                    ToastUtil.showToast("请输入合法的邮箱地址")
                    return@setOnClickListener
                }
                presenter?.sendEmail(email, theme.trim(), body.trim(), sendMeStatus)

                dismissPop()
            }
        }
    }

    /**
     * BasePopup form of the download panel; its copy button and showCode behave like
     * DownloadDialog's.
     */
    private inner class DownloadPop(context: Context, resourceId: Int) : BasePopup(context, resourceId) {

        init {

            contentView.findViewById<Button>(R.id.buttonCopyCode).setOnClickListener {
                presenter?.copyExtractInfo()
            }
        }

        internal fun showCode(code: String) {
            // An empty code shows a fallback message instead of a blank field.
            contentView.findViewById<TextView>(R.id.code).text = if (TextUtils.isEmpty(code)) "未获取提取码" else code
        }
    }

    /**
     * The copy button delegates to presenter.copyExtractInfo.
     */
    private inner class DownloadDialog(context: Context) : BaseBottomDialog(context) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_extract_download)
            findViewById<Button>(R.id.buttonCopyCode).setOnClickListener {
                presenter?.copyExtractInfo()
            }
        }

        /**
         * This looks up the view through findViewById, so it needs onCreate to have set the
         * layout. The download click runs createDialog and show before initDownloadWindow, which
         * reaches this method through showDownloadPop.
         */
        internal fun showCode(code: String) {
            findViewById<TextView>(R.id.code).text = if (TextUtils.isEmpty(code)) "未获取提取码" else code
        }
    }



    /**
     * BasePopup form of the gallery save button. It calls presenter.save() without photoType.
     */
    private inner class GalleryPop(context: Context, resourceId: Int) : BasePopup(context, resourceId) {

        init {
            contentView.findViewById<Button>(R.id.buttonSave).setOnClickListener {
                permissionHelper.requestPermission(1002, Manifest.permission.WRITE_EXTERNAL_STORAGE, {
                    presenter?.save()
                }, {}, {
                    showToSettingDialog()
                }, "需要使用存储权限用来保存照片")
            }
        }
    }

    /**
     * The save button asks for storage permission on every tap. The permission request runs three
     * callbacks: the first saves, the empty one does nothing, and the last opens the settings
     * prompt.
     */
    private inner class GalleryDialog(context: Context) : BaseBottomDialog(context) {


        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_extract_gallery)
            findViewById<Button>(R.id.buttonSave).setOnClickListener {
                permissionHelper.requestPermission(1002, Manifest.permission.WRITE_EXTERNAL_STORAGE, {
                    // photoType is read when the callback runs, so it reflects the toggle at the
                    // time permission is granted.
                    presenter?.save(photoType)
                }, {}, {
                    showToSettingDialog()
                }, "需要使用存储权限用来保存照片")
            }
        }
    }

    // endregion
}
