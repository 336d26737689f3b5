/*
 * Splash screen that holds back startup until the user has given privacy consent. onResume reads
 * the stored "Privacy" preference. If it is empty, the PrivacyDialog is shown. Otherwise the SDKs
 * are set up and a jump to MainActivity is posted for 1.5 seconds later. Agreeing in the dialog
 * stores the flag, then hands setup and navigation to the diskIO() executor. onPause cancels the
 * pending jump and dismisses the dialog, so every return to the screen repeats the check.
 */
package com.cymezo.ErcunIDPhoto

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.cymezo.ErcunIDPhoto.main.MainActivity
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.AppUtils
import com.cymezo.idPhotoVerify.util.SharedPreferenceHelper
import com.cymezo.idPhotoVerify.util.reportClick
import com.cymezo.idPhotoVerify.view.dialog.PrivacyDialog
import com.qiyukf.unicorn.api.Unicorn
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class SplashActivity : BaseActivity() {
    /**
     * Assigned only in loadContentLayout and kept so onPause can dismiss the dialog.
     */
    private var privacyDialog: PrivacyDialog? = null
    /**
     * A no-argument Handler binds to the looper of the thread building the activity, so the posted
     * launch runs on the main thread.
     */
    private val handler = Handler()

    private fun runInitTasks() {
        // 初始化相关任务
        GlobalConfig.config.apply {
            shareUrl = AppUtils.getChannel(this@SplashActivity)
            accessToken = getString(R.string.vest)
            // Joins feedbackText with wechatAppIdText whose first character is uppercased, e.g.
            // "ab" becomes "Ab"; an empty wechatAppIdText makes substring(0, 1) throw.
            printMessageText = "${feedbackText}${wechatAppIdText.substring(0, 1).uppercase()}${wechatAppIdText.substring(1)}"
        }

        // 初始化友盟SDK
        com.cymezo.idPhotoVerify.util.LogUtil.log("flavor ${GlobalConfig.config.wechatSecret}")
        // wechatSecret is passed in the channel position of UMConfigure.init.
        UMConfigure.init(this, GlobalConfig.config.umengAppKey, GlobalConfig.config.wechatSecret, UMConfigure.DEVICE_TYPE_PHONE, null)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO)

        Unicorn.initSdk()
    }

    override fun getViewId(): Int {
        return R.layout.activity_splash
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reportClick("1")
        findViewById<TextView>(R.id.name).text = "${getString(R.string.app_name)}"
        findViewById<TextView>(R.id.content).text = "随时随地拍摄好看的证件照"
        findViewById<TextView>(R.id.content).setTextColor(Color.parseColor("#ff9a8f8c"))

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Dropping the pending launch means leaving within 1.5 seconds never opens MainActivity;
        // onResume posts a new one on return.
        handler.removeCallbacksAndMessages(null)
        // Dismisses only while the dialog fragment is attached or showing.
        if (privacyDialog != null && (privacyDialog!!.isAdded || privacyDialog!!.isVisible)) {
            privacyDialog!!.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()

        // An empty value means consent was never stored; agree() writes "YES".
        if (SharedPreferenceHelper.getString("Privacy").isEmpty()) {
            loadContentLayout()
        } else {
            // 初始化
            runInitTasks()

            // 直接进入主页
            // 1.5秒后启动
            handler.postDelayed({
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }, 1500)
        }
    }

    /* Shows a toast telling the user that consent is required after declining */
    private object DisagreeToastTask : Runnable {
        override fun run() {
            Toast.makeText(com.cymezo.idPhotoVerify.App.instance, "您需同意后，才能继续使用证件照服务!", Toast.LENGTH_LONG)
                .apply {
                    setGravity(Gravity.CENTER, 0, 0)
                    show()
                }
        }
    }

    private fun loadContentLayout() {
        // The same shared dialog instance comes back each time onResume runs without consent.
        privacyDialog = PrivacyDialog.instance
        privacyDialog!!.apply {
            if(isAdded)
                // Non-local return out of loadContentLayout, so an already added dialog is not
                // shown twice.
                return

            setOnPrivacyClickListener(object : PrivacyDialog.OnPrivacyClickListener {
                override fun url() {
                    // For the vivo channel, a fixed alternate page is built from the app name;
                    // other channels use the privacyUrl that App.onCreate sets.
                    if (AppUtils.getChannel(this@SplashActivity).lowercase() == "vivo") {
                        this@SplashActivity.showUrlWithWebView("https://www.privacy-pages.example/uniPrivacy/privacyAlt.html?product_name=" + this@SplashActivity.getString(R.string.app_name ))
                    } else {
                        this@SplashActivity.showUrlWithWebView(GlobalConfig.config.privacyUrl)
                    }
                }

                override fun agreeurl() {
                    if (AppUtils.getChannel(this@SplashActivity).lowercase() == "vivo") {
                        // userUrl is expected to end in a query parameter, since the app name is
                        // appended directly as its value.
                        this@SplashActivity.showUrlWithWebView(GlobalConfig.config.userUrl + this@SplashActivity.getString(R.string.app_name ) + "&Co_full_name=范例公司")
                    } else {
                        this@SplashActivity.showUrlWithWebView(GlobalConfig.config.userUrl + this@SplashActivity.getString(R.string.app_name) + "&Co_full_name=" + this@SplashActivity.getString(R.string.Co_full_name))
                    }
                }

                override fun agree() {
                    // 写入Privacy
                    SharedPreferenceHelper.putString("Privacy", "YES")

                    // This work is not posted on the handler, so onPause does not cancel it once
                    // consent is given.
                    com.cymezo.idPhotoVerify.App.executor.diskIO().execute {
                        // 初始化相关任务
                        runInitTasks()

                        // 启动任务完成后，跳转到主页面，并finish
                        this@SplashActivity.startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        this@SplashActivity.finish()
                    }
                }

                override fun disagree() {
                    // Declining only shows the toast and leaves the dialog to the user.
                    runOnUiThread(DisagreeToastTask)
                }
            })
            show(supportFragmentManager, "privacyDialog")
        }
    }
}
