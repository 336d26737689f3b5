/*
 * Hosts the home screen. It puts a home fragment into main_container on first creation and wires
 * each home button to a method of BaseMainActivity. The two bottom tabs swap that container's
 * fragment between the home page and the "mine" page.
 */
package com.cymezo.ErcunIDPhoto.main

import android.os.Bundle
import android.view.View
import com.cymezo.ErcunIDPhoto.R
import com.cymezo.idPhotoVerify.ui.main.BaseMainActivity
import com.cymezo.idPhotoVerify.ui.main.MainTabs
import com.cymezo.idPhotoVerify.ui.mine.SelfFragment
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseMainActivity() {

    override fun getViewId(): Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after a recreation the fragment manager restores the fragment it
        // already held, and adding another would stack a second MainFragment in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.main_container, MainFragment()).commit()
        }
    }

    // The main_* buttons are found through Kotlin synthetics on activity_main, so they exist only
    // once the layout given by getViewId has been set.
    override fun initUI() {
        super.initUI()
        main_take_photo.setOnClickListener { takePhoto() }
        main_check_photo.setOnClickListener { checkPhoto() }
        main_crop.setOnClickListener { crop() }
        main_replace_background.setOnClickListener { replaceBackground() }
        main_order_list.setOnClickListener { intentOrderList() }
        main_customer_service.setOnClickListener { customerService() }
        main_photo_api.setOnClickListener { photoAPI() }
        main_question.setOnClickListener { question() }
        main_shipping.setOnClickListener { shipping() }
        main_share_app.setOnClickListener { shareApp() }
        findViewById<View>(R.id.main_tab_home).setOnClickListener { showTab(MainTabs.FIRST) }
        findViewById<View>(R.id.main_tab_mine).setOnClickListener { showTab(MainTabs.SECOND) }
    }

    // 底部两个标签：首页与“我的”
    private fun showTab(tab: Int) {
        // replace rather than add, so the container holds one fragment at a time; each tap builds
        // a fresh fragment, even for the tab already shown.
        supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, if (tab == MainTabs.SECOND) SelfFragment() else MainFragment())
                .commit()
    }
}
