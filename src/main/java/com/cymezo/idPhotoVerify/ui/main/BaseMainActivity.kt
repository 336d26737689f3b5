/*
 * Base for home-screen activities: it creates the MainPresenter and loads configurations in
 * initEvent, then detaches it in onDestroy. Helpers used by subclasses open other screens, or open
 * URLs read from GlobalConfig.config at call time. Crop and background replacement also log a
 * MobclickAgent event before navigating. The MainView callbacks are empty defaults for subclasses
 * to override.
 */
package com.cymezo.idPhotoVerify.ui.main

import android.content.Intent
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.Ad
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.changebackground.ChangeBackgroundActivity
import com.cymezo.idPhotoVerify.ui.crop.CropPreviewActivity
import com.cymezo.idPhotoVerify.ui.order.OrderListSelectActivity
import com.cymezo.idPhotoVerify.ui.service.ServiceActivity
import com.cymezo.idPhotoVerify.ui.spec.SearchActivity
import com.cymezo.idPhotoVerify.util.PackageUtils
import com.umeng.analytics.MobclickAgent

abstract class BaseMainActivity : BaseActivity(), MainView {

    /**
     * Null until initEvent runs, so onDestroy before that detaches nothing.
     */
    protected var mainPresenter: MainPresenter? = null

    /**
     * Back closes this activity directly.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mainPresenter?.detachView()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Opens SearchActivity with "activity_switch" set to 0; takePhoto opens the same screen with
     * 1.
     */
    fun checkPhoto() = startActivity(Intent(this, SearchActivity::class.java)
            .putExtra("activity_switch", 0))

    fun crop() {
        MobclickAgent.onEvent(this, CountClick.HomeCrop.key)
        simpleStart(CropPreviewActivity::class.java)
    }

    protected fun customerService() {
        simpleStart(ServiceActivity::class.java)
    }

    override fun initEvent() {
        // The view is attached inside apply before loadConfigurations runs, so the presenter can
        // report results to this activity.
        mainPresenter = MainPresenter().apply {
            attachView(this@BaseMainActivity)
            loadConfigurations()
        }
    }

    protected fun intentOrderList() {
        simpleStart(OrderListSelectActivity::class.java)
    }

    protected fun photoAPI() {
        showUrl(GlobalConfig.config.photoApiUrl)
    }

    protected fun question() {
        showUrl(GlobalConfig.config.questionUrl)
    }

    fun replaceBackground() {
        MobclickAgent.onEvent(this, CountClick.HomeReplaceBackground.key)
        simpleStart(ChangeBackgroundActivity::class.java)
    }

    protected fun shareApp() {
        PackageUtils.shipping(this, 0)
    }

    protected fun shipping() {
        showUrl(GlobalConfig.config.shippingUrl)
    }

    fun takePhoto() {
        startActivity(Intent(this, SearchActivity::class.java)
                .putExtra("activity_switch", 1))
    }

    override fun getUseKey() {}

    /**
     * Empty defaults: MainView callbacks do nothing unless a subclass overrides them.
     */
    override fun onGetAds(result: List<Ad>) {}

    override fun getHomeListsData(result: List<Spec>) {}

    override fun getHotFail() {}

}
