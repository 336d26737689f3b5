/*
 * Shows the page named by the "url" extra, either in a Chrome custom tab or in the embedded
 * WebView. initUI checks and normalises the address, and onCreate then picks the viewer: a custom
 * tab when Chrome is installed and the WebView was not requested, otherwise refresh(). When
 * offline, refresh() swaps a set of known document addresses for pages bundled in the assets, or
 * shows a retry hint. init() wires the WebView clients and settings, and WebView progress drives
 * an animated progress bar.
 */
package com.cymezo.idPhotoVerify.ui.web

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.browser.customtabs.CustomTabsIntent

import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.PackageUtils
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.util.getColor

import kotlinx.android.synthetic.main.activity_web_info.*

import java.net.URLEncoder

open class WebInfoActivity : BaseActivity() {

    /**
     * Holds the normalised address that refresh() and launchChrome() later open; the !! uses there
     * rely on initUI having finished the activity when it was null or blank.
     */
    private var url: String? = ""

    override fun getViewId() = R.layout.activity_web_info

    override fun initUI() {
        hideHint()
        try {
            webView.setBackgroundColor(getColor(this, R.color.transparent))
            webView.visibility = View.INVISIBLE
            url = intent.getStringExtra("url")

            if (url == null || url!!.isBlank()) {
                finish()
                return
            }

            val uri = Uri.parse(url)
            if (uri.scheme == null) {
                url = "https://$url"
            }

        } catch (e: Exception) {
        }
    }

    /**
     * WebView goes back when pressed back on keyboard if possible rather than close this activity
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops here once finish() has been called, so an activity that rejected its address
        // neither loads a page nor opens Chrome.
        if (isFinishing) return

        setNext("")

        // The WebView is used when Chrome is missing or a subclass or extra asks for it; a custom
        // tab failing to resolve also falls back to the WebView.
        if (!PackageUtils.isPackageInstalled(this, "com.android.chrome")
            || openWithWebView()
        ) {
            refresh()
        } else {

            try {
                launchChrome()
            } catch (e: ActivityNotFoundException) {
                refresh()
            }
        }

        // The hint is shown only by hintNoInternet, so tapping it retries the same address after
        // connectivity returns.
        hint.setOnClickListener {
            refresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The WebView is paused before being destroyed, so it stops its running work before it is
        // released.
        webView.onPause()
        webView.destroy()
    }

    override fun home() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            // canGoBack() is false on this branch, so onBackPressed falls through to its default
            // handling.
            onBackPressed()
        }
    }

    /**
     * Subclasses can override this to force the WebView regardless of the extra.
     */
    open fun openWithWebView(): Boolean {
        return intent.getBooleanExtra("OPEN_WITH_WEB_VIEW", false)
    }

    private fun hintNoInternet() {
        hint.text = getString(R.string.web_info_no_internet)
        hint.visibility = View.VISIBLE
    }

    private fun hideHint() {
        hint?.visibility = View.GONE
    }

    /**
     * Reassigned by every setProgressAnimation call, so it always refers to the latest animation.
     */
    private lateinit var progressAnimator: ObjectAnimator

    private fun refresh() {
        LogUtil.logUrl(url)
        // Offline, each known document address is matched by substring and replaced by its bundled
        // copy; any other address leaves the WebView unloaded and shows the no-internet hint
        // instead.
        if (!RxSchedulers.IO.isNetworkAvailable()) {
            // Known document pages are served from the bundled assets
            if (url!!.contains("http://www.privacy-pages.example/uniPrivacy/privacy.html?product_name=" + URLEncoder.encode("二寸证件照制作"))) {
                hideHint()
                init("file:///android_asset/privacy-ercunzhizuo.html?product_name=" + URLEncoder.encode("二寸证件照制作"))
            } else if (url!!.contains("https://legal-docs.example/treaty/agree.html")) {
                hideHint()
                init("file:///android_asset/agree.html?name=" + getString(R.string.app_name))
            } else if (url!!.contains("https://www.legal-docs.example/uniPrivacy/privacyZhaojian.html?product_name=")) {
                hideHint()
                init("file:///android_asset/vivoprivacy.html?name=" + getString(R.string.app_name))
            } else if (url!!.contains("https://www.legal-docs.example/treaty/agree_zhaojian.html?name")) {
                hideHint()
                init("file:///android_asset/vivoagree.html?name=" + getString(R.string.app_name))
            } else if (url!!.contains("https://legal-docs.example/company")) {
                hideHint()
                init("file:///android_asset/leqi.html")
            }else if(url!!.contains("http://legal-docs.example/delivery_instructions")){
                hideHint()
                init("file:///android_asset/delivery_instructions.html")
            } else if (url!!.contains("https://legal-docs.example/privacy-zjzapp")) {
                hideHint()
                init("file:///android_asset/privacy-zjzapp.html")
            }else if (url!!.contains("https://legal-docs.example/privacy-zjzzz/")) {
                hideHint()
                init("file:///android_asset/privacy-zjzzz.html")
            } else {
                ToastUtil.showToast(applicationContext.getString(R.string.no_internet))
                hintNoInternet()
            }
        } else {
            hideHint()
            // Online, the normalised address is loaded as is.
            init(url!!)
        }
    }

    private fun launchChrome() {
        CustomTabsIntent.Builder().apply {
            setStartAnimations(
                this@WebInfoActivity, R.anim.slide_right_in,
                R.anim.slide_left_out
            )
            setExitAnimations(
                this@WebInfoActivity, R.anim.slide_left_in,
                R.anim.slide_right_out
            )
            setShowTitle(true)
            setToolbarColor(resources.getColor(R.color.colorPrimaryDark))
            build().apply {
                // Pinning the package makes the tab open in Chrome rather than another custom-tabs
                // browser.
                intent.setPackage("com.android.chrome")
                launchUrl(this@WebInfoActivity, Uri.parse(url))
            }
        }
        // The activity finishes right after launching, so closing the tab does not return to an
        // empty WebView screen.
        finish()
    }

    private fun setProgressCompleteListener() {
        progressAnimator.apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Ending an animation below 100 keeps the bar visible; only a finished page
                    // hides it and clears the listeners.
                    if (progressBar.progress == 100) {
                        progressBar.visibility = View.GONE
                        progressAnimator.removeAllListeners()
                    }
                }
            })

        }
    }

    private fun setProgressAnimation(newProgress: Int) {
        progressBar.apply {
            visibility = View.VISIBLE
        }
        // The duration grows with the distance and with how far the target is from 100. For
        // example, going from 10 to 50 gives 40 * (50/20 + 2) * 3 = 40 * 4 * 3 = 480 ms, with
        // integer division. Going from 80 to 100 gives 20 * 2 * 3 = 120 ms.
        var max = (newProgress - progressBar.progress) * ((100 - newProgress) / 20 + 2) * 3
        // A target below the current value, such as when a new page starts, gives a negative
        // result; clamping to 0 makes the bar jump back at once.
        if (max < 0) {
            max = 0
        }

        ObjectAnimator.ofInt(progressBar, "progress", progressBar.progress, newProgress)
            .setDuration(max.toLong())
            .apply {
                // The field must be set before setProgressCompleteListener reads it, or the
                // lateinit access would throw.
                progressAnimator = this
                setProgressCompleteListener()
                interpolator = AccelerateDecelerateInterpolator()
            }.start()
    }

    /**
     * A hook that runs after the settings are applied and just before loadUrl.
     */
    protected open fun doBeforeLoad() {}

    @SuppressLint("SetJavaScriptEnabled")
    private fun init(urls: String) {
        webView.apply {
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    setProgressAnimation(newProgress)
                }

                override fun onReceivedTitle(view: WebView, title: String) {
                    super.onReceivedTitle(view, title)
                    // Each received page title is passed to setNext.
                    setNext(view.title)
                }
            }
        }

        webView.webViewClient = webViewClient()
        // Downloads are not handled in the WebView; the address is handed to whatever app resolves
        // ACTION_VIEW.
        webView.setDownloadListener { downloadUrl, userAgent, contentDisposition, mimetype, contentLength ->
            val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(downloadUrl))
            startActivity(intent)
        }
        webView.visibility = View.VISIBLE

        val settings = webView.settings.apply {
            javaScriptEnabled = true
            databaseEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            // Compatibility mode lets an https page load some http resources.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            setAppCacheEnabled(true)
        }

        doBeforeLoad()

        Log.i("123", urls)
        webView.loadUrl(urls)
    }

    /**
     * Subclasses can override this to supply their own client.
     */
    protected open fun webViewClient(): WebViewClient {
        return object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // tel: links are passed to callPhone and not loaded; returning false lets the
                // WebView load every other address itself.
                if (url.startsWith("tel:")) {
                    callPhone(url)
                    return true
                } else {
                    return false
                }
            }
        }
    }
}
