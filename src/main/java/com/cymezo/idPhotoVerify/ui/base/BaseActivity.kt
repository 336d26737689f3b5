/*
 * Base activity that each screen extends to get shared setup and helpers. onCreate loads the
 * layout from getViewId, sets the status bar colour from the theme, injects services through
 * App.component and creates the PermissionHelper. It then sets up the toolbar and calls the
 * subclass hooks initUI and initEvent, in that order. One lazily built ProgressDialog and one
 * ImageLoading dialog back the showLoading and hideLoading family, and Rx subscriptions are
 * collected in a CompositeDisposable that onDestroy disposes. Subclasses drive a single "next"
 * menu item through setNext, showNext, hideNext and onNextPressed.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.InflateException
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ApiService
import com.cymezo.idPhotoVerify.http.HttpService
import com.cymezo.idPhotoVerify.http.OssService
import com.cymezo.idPhotoVerify.ui.web.PhotoWebActivity
import com.cymezo.idPhotoVerify.util.AccountManager
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.PackageUtils
import com.cymezo.idPhotoVerify.util.PermissionHelper
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.view.dialog.ImageLoading
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import com.umeng.analytics.MobclickAgent
import dagger.Lazy
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Abstract class for activity. You should extends this activity.
 */
abstract class BaseActivity : AppCompatActivity(), MvpView {
    /**
     * Set in onCreateOptionsMenu; until the menu exists it is null, so every next-item helper
     * silently does nothing.
     */
    private var menuItem: MenuItem? = null
    private var mDisposables: CompositeDisposable? = null
    private var imageDialog: ImageLoading? = null
    lateinit var permissionHelper: PermissionHelper

    /**
     * A fresh container replaces a null or disposed one, so subscriptions added after onDestroy's
     * dispose() are not disposed the moment they are added.
     */
    override val disposables: CompositeDisposable get() {
        if (mDisposables == null || mDisposables!!.isDisposed) {
            mDisposables = CompositeDisposable()
        }

        return mDisposables!!
    }

    @Inject
    protected lateinit var baseService: HttpService

    @Inject
    protected lateinit var ossService: OssService

    @Inject
    lateinit var accountManager: Lazy<AccountManager>

    /**
     * Returns the same injected Lazy, and the AccountManager is only obtained on its first get().
     */
    val accountManagerRef: Lazy<AccountManager> get() = accountManager

    @Inject
    override lateinit var gson: Gson

    fun baseService(): HttpService {
        return baseService
    }

    fun ossService(): OssService {
        return ossService
    }

    fun gson(): Gson {
        return gson
    }

    val context: BaseActivity
        get() = this

    override val context2: Context get() = this

    /**
     * These MvpView members map onto the injected services, which are lateinit and usable only
     * after App.component.inject in onCreate.
     */
    override val apiService: ApiService get() = ossService

    override val dataSource: HttpService get() = baseService

    protected fun initLoadingDialog() {
        // An existing dialog that is showing is dismissed before the field is replaced, so the old
        // window is not left on screen.
        hideLoading()

        dialog = ProgressDialog(this, R.style.ProgressDialogTheme).also {
            it.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            it.setMessage(getString(R.string.loading_data))
        }

    }

    override fun showMessage(@StringRes id: Int) {
        showLoading(getString(id))
    }

    override fun showLoadingDialog() {
        showLoading(null, false)
    }

    fun showLoading(text: String) {
        // Posted to the UI thread so it can be called from background threads, and the dialog is
        // always non-cancelable here.
        runOnUiThread { showLoading(text, false) }
    }

    override fun showToast(message: String) = showLoading(message)

    protected var dialog: ProgressDialog? = null

    /**
     * Builds the dialog on first use; a null text keeps the previous message, which starts as
     * R.string.loading_data.
     */
    fun showLoading(text: String?, cancelable: Boolean) {
        if (dialog == null) {
            initLoadingDialog()
        }

        dialog?.run {
            text?.run {
                dialog!!.setMessage(this)
            }
            dialog!!.setCancelable(cancelable)

            // Showing is skipped while the activity is finishing, and a RuntimeException thrown by
            // show() is logged instead of crashing.
            if (!isFinishing) {
                try {
                    dialog!!.show()
                } catch (e: RuntimeException) {
                    LogUtil.e(e)
                }
            }
        }
    }

    override fun hideLoading() {
        // isShowing is checked on the calling thread, but the dismiss runs on the UI thread and
        // reads the field again there.
        dialog?.takeIf { it.isShowing }?.run {
            runOnUiThread { if (dialog != null) dialog!!.dismiss() }
        }

        imageDialog?.takeIf { it.isShowing }?.run {
            runOnUiThread { imageDialog!!.dismiss() }
        }
    }

    override fun showError(e: Throwable) {
        ToastUtil.showError(e)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is routed to onBackPressed so it gets the same finish and slide animation, and
        // returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This assigns rather than adds flags, so it replaces any visibility flags set before.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // The layout must be loaded before initToolbar looks up R.id.toolbar, and injection
        // precedes initUI and initEvent so subclasses can use the services there.
        loadContentLayout()
        resolveTint()

        App.component.inject(this)
        permissionHelper = PermissionHelper(this)

        initToolbar()
        initUI()
        initEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The loading dialogs are dismissed while the activity still exists, then pending Rx work
        // is disposed.
        hideLoading()
        // rx后台任务
        mDisposables?.dispose()
    }

    /**
     * 加载布局
     */
    private fun loadContentLayout() {
        // A view id of 0 means no layout is set; an inflate failure finishes the activity, but
        // onCreate still runs its remaining steps.
        getViewId().takeUnless { it == 0 }?.run {
            try {
                setContentView(this)
            } catch (e: InflateException) {
                LogUtil.e(e)
                finish()
            }
        }

    }

    /**
     * 设置默认的状态栏颜色色
     */
    private fun resolveTint() {
        val typedValue = TypedValue()
        // Passing true resolves references, so typedValue.data ends up holding the colour int of
        // colorPrimaryDark.
        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true)
        setTintColor(typedValue.data)
    }

    /**
     * 隐藏底部虚拟导航键
     */
    fun hideNavigationBar() {
        // This overwrites the flags, so the light status bar flag set in onCreate is dropped.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * 设置Toolbar
     */
    private fun initToolbar() {
        // Layouts without R.id.toolbar get no action bar, so hideHome and setHomeAsUpIndicator do
        // nothing for them.
        if (findViewById<View>(R.id.toolbar) == null) {
            return
        }

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            // The built-in title is hidden, and setTitle writes to the layout's titleView instead.
            setDisplayShowTitleEnabled(false)

            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            // The navigation icon is tinted with R.color.title_color.
            toolbar.navigationIcon?.run {
                this.setTint(resources.getColor(R.color.title_color))
            }
        }

    }

    /**
     * 重新设置Title的文本值
     */
    protected fun setTitle(titleString: String? = null) {
        (findViewById<View>(R.id.titleView) as TextView?)?.run {
            // A null titleString clears the text, and nothing happens if the layout has no
            // titleView.
            text = titleString
        }
    }

    /**
     * 布局ID, 子类实现
     */
    abstract fun getViewId(): Int

    /**
     * 图片加载的对话框
     */
    fun showImageLoading(message: String) {
        // One ImageLoading instance is reused across calls, and hideLoading dismisses it too.
        var nowImageDialog = imageDialog
        if (nowImageDialog == null) {
            nowImageDialog = ImageLoading(this)
        }

        nowImageDialog.showLoading(message)
        // save dialog
        imageDialog = nowImageDialog
    }

    /**
     * 初始化View的Event
     */
    open fun initEvent() {

    }

    /**
     * 初始化UI上更新的控件
     */
    open fun initUI() {

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Every subclass inflates common_menu; next starts hidden, and setNextAction then lets the
        // subclass configure it.
        menuInflater.inflate(R.menu.common_menu, menu)
        menu?.run {
            menuItem = findItem(R.id.next)
            hideNext()
            setNextAction()
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * 菜单创建后设置next项
     */
    protected open fun setNextAction() {

    }

    protected fun hideNext() {
        menuItem?.isVisible = false
    }

    protected fun showNext() {
        menuItem?.isVisible = true;
    }

    protected fun setNext(text: String) {
        menuItem?.run {
            // Setting a title also makes the item visible.
            title = text
            showNext()
        }

    }

    protected fun setNextEnabled(isEnable: Boolean) {
        menuItem?.run {
            isEnabled = isEnable
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // home() and onNextPressed() run first, and super still receives the item and decides the
        // return value.
        when (item.itemId) {
            android.R.id.home -> home()

            R.id.next -> onNextPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The finish is paired with a slide transition, which also applies to home() and the back
        // key.
        finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out)
    }

    protected open fun home() {
        onBackPressed()
    }

    /**
     *  点击next菜单项
     */
    protected open fun onNextPressed() {

    }

    protected fun setTintColor(@ColorInt color: Int) {
        window.statusBarColor = color
    }

    protected fun hideHome() {
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(false)
        }
    }

    protected fun setHomeAsUpIndicator(resId: Int) {
        supportActionBar?.run {
            setHomeAsUpIndicator(resId)
        }
    }

    fun showUrl(url: String?) {
        // A null or empty url is ignored; showUrl passes false and showUrlWithWebView passes true
        // through the OPEN_WITH_WEB_VIEW extra.
        url?.run {
            if (this.isNotEmpty()) openWithWebView(this, false)
        }
    }

    fun showUrlWithWebView(url: String) {
        openWithWebView(url, true)
    }

    // 打开web view
    private fun openWithWebView(url: String, openWithWebView: Boolean) {
        val intent = Intent(this, PhotoWebActivity::class.java).putExtra("url", url)
            .putExtra("OPEN_WITH_WEB_VIEW", openWithWebView)
        startActivity(intent)
    }

    protected fun translateY(view: View, y1: Float, y2: Float) {
        // Moves the view's translationY from y1 to y2 over 300 ms after a 50 ms delay.
        val animator = ObjectAnimator.ofFloat(view, "translationY", y1, y2).apply {
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
            startDelay = 50
        }

        animator.start()
    }

    fun toMain() {
        clearAndStart(GlobalConfig.mainClass)
    }

    fun simpleStart(_activityClass: Class<out AppCompatActivity>) {
        val intent = Intent(this, _activityClass)
        startActivity(intent)
    }

    fun clearAndStart(_activityClass: Class<out BaseActivity>) {
        val intent = Intent(this, _activityClass).apply {
            // CLEAR_TOP with SINGLE_TOP removes activities above an existing instance of the
            // target and delivers the intent to it through onNewIntent instead of recreating it,
            // and this activity then finishes.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out)
    }

    fun simpleStart1(_activityClass: Class<out AppCompatActivity>) {
        val intent = Intent(this, _activityClass)
        startActivity(intent)
    }

    fun dial(phoneNumber: String) {
        try {
            // A number without a tel: prefix gets one, so "123" becomes "tel:123".
            val uriString = if (!phoneNumber.startsWith("tel:")) "tel:$phoneNumber" else phoneNumber
            // ACTION_DIAL only opens the dialer with the number filled in and places no call; a
            // device with no dialer shows the no_call_app toast.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(uriString)).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            ToastUtil.show(getString(R.string.no_call_app))
        }
    }

    fun makeCall(phoneNumber: String) = dial(phoneNumber)

    fun callPhone(phoneNumber: String) = dial(phoneNumber)

    fun dialPhone(phoneNumber: String) = dial(phoneNumber)

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Every permission result is handed to PermissionHelper, and super is not called.
        permissionHelper.handleResult(requestCode, grantResults, permissions)
    }

    fun toSystemSettings() {
        // A fixed message is shown, and OK opens the app's system settings through PackageUtils.
        AlertDialog.Builder(this).setTitle(R.string.permission_title).setMessage("跳转系统设置界面").setPositiveButton(android.R.string.ok) { _, _ ->
            PackageUtils.openSettings(this)
        }.show()
    }

    /**
     * The message defaults to the permission_title string and is used as the dialog title.
     */
    fun showToSettingDialog(message: String = getString(R.string.permission_title)) {
        TwoButtonAlertDialog.Builder(this).ok("去设置") {
            PackageUtils.openSettings(this)
        }.title(message).build().show()
    }

    override fun onPause() {
        super.onPause()
        // The onPause and onResume analytics calls are paired so the SDK can track each visible
        // period of every screen.
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    /**
     * 选择图片
     */
    fun chooseImage() {
        // Picks one image from the gallery, and the result arrives in onActivityResult with
        // request code 2222.
        val intent = Intent().apply {
            action = Intent.ACTION_PICK
            type = "image/*"
        }
        try {
            startActivityForResult(intent, 2222)
        } catch (e: Exception) {
            LogUtil.e(e.message)
            ToastUtil.show(e.message.toString())
        }
    }

}
