/*
 * Lets the user pick a photo, has ChangeBackgroundPresenter produce versions of it on the
 * backdrops in colors, and shows the one for the selected backdrop. Picking a photo leads to
 * onActivityResult, which hands the checked image to presenter.makePhoto; onBackgroundChanged then
 * stores the response and shows it. The shared state result, currentPosition and imageLoaded gates
 * every action: until a response arrives, taps on crop, storage or the image open the photo picker
 * instead. From a loaded result the user can crop the chosen version or create an order, which
 * leads to payment.
 */
package com.cymezo.idPhotoVerify.ui.changebackground

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.model.http.ChangeBackground
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import com.cymezo.idPhotoVerify.ui.camera.ImageChecker
import com.cymezo.idPhotoVerify.ui.camera.ImageCheckerActivity
import com.cymezo.idPhotoVerify.ui.crop.CropPreviewActivity
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.util.Action
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_change_background.*

class ChangeBackgroundActivity : ImageCheckerActivity(), ChangeBackgroundView {
    // Null until onBackgroundChanged runs; the result!! uses are only reached behind the
    // imageLoaded check, which is set in the same step.
    private var result: ChangeBackground? = null
    // Index shared by colors and result.fileNameList, and sent on as the backdrop number. It may
    // be set before any photo is loaded, so the first result opens on that backdrop.
    private var currentPosition = 0
    private var imageLoaded = false
    // List order matters because a backdrop's index is what reaches the presenter and payment. The
    // two color values are equal for the first four entries and differ for the last two.
    private val colors = listOf(
            Backdrop("蓝色背景", 0x438edb, 0x438edb),
            Backdrop("白色背景", 0xffffff, 0xffffff),
            Backdrop("红色背景", 0xff0000, 0xff0000),
            Backdrop("深蓝色背景", 0x338fb2, 0x338fb2),
            Backdrop("灰色背景",0xe3e5e5,0xf8f8f8),
            Backdrop("渐变蓝色背景", 0x66b5f2, 0xcce9fc)
    )

    // Sends the processed image for the selected backdrop, not the original, with the replace
    // flag.
    private fun toCrop() {
        MobclickAgent.onEvent(this, CountClick.Replace22Crop.key)
        val intent = Intent(this, CropPreviewActivity::class.java)
        intent.putExtra("replace", true)
        intent.putExtra("image url", result!!.fileNameList[currentPosition])
        startActivity(intent)
    }

    // Spec id is fixed at -1 for this flow; backNumber and spec name both come from
    // currentPosition.
    private fun toPay(orderId: String) {
        MobclickAgent.onEvent(this, CountClick.PayReplacePhoto.key)
        val intent = Intent(this, PaymentActivity::class.java).apply {
            putExtra("spec id", -1)
            putExtra("serialNumber", result!!.serialNumber)
            putExtra("spec name", colors[currentPosition].colorName)
            putExtra("backNumber", currentPosition)
            putExtra("pay from", "replace")
            putExtra("order id", orderId)
        }
        startActivity(intent)
    }

    // Returns 0 on devices with a permanent menu key or a hardware back key; otherwise it reads
    // the system navigation_bar_height dimension.
    fun getNavigationBarHeight(): Int {
        val hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        if (!hasMenuKey && !hasBackKey) {
            val resources = resources
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            val height = resources.getDimensionPixelSize(resourceId)
            return height
        }
        return 0
    }


    // Any result other than RESULT_OK closes this screen. On success, a callback that forwards the
    // checked image to makePhoto is set before the superclass handles the result. The callback
    // clears itself after running, so it fires only once.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            this.onBackPressed()
            return
        }
        ImageChecker.afterCheckAction = {
            presenter?.makePhoto(it)
            ImageChecker.afterCheckAction = null
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    // Lollipop and later get a transparent status bar with dark icons; KitKat gets a translucent
    // one.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT //设置透明
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) //19
        }
    }


    // Created in initEvent and detached in onDestroy, so presenter calls made after that are
    // skipped by the null checks.
    private var presenter: ChangeBackgroundPresenter? = null
    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }
    override fun getViewId(): Int = R.layout.activity_change_background

    override fun initUI() {}
    // Starts in the empty state: the result image is hidden, group2 is shown and the pay region is
    // invisible but still takes up its space.
    override fun initEvent() {
        image.visibility = View.GONE
        group2.visibility = View.VISIBLE
        payRegion.visibility = View.INVISIBLE
        presenter = ChangeBackgroundPresenter().apply { attachView(this@ChangeBackgroundActivity) }
        crop.setOnClickListener {
            checkImageLoaded {
                toCrop()
            }
        }
        storage.setOnClickListener {
            checkImageLoaded {
                presenter?.generateOrders(ConfirmOrderRequest(
                        result!!.serialNumber,
                        true,
                        currentPosition,
                        "",
                        false))
            }

        }
        // Before a photo is loaded, a tap only records the position and shows a toast;
        // onBackgroundChanged applies that position later.
        backdrops.setColors(colors, R.layout.color_item_bigger_change, {
            if (imageLoaded) {
                selectColor(it)
            } else {
                currentPosition = it
                ToastUtil.showToast("请选择图片")
            }

        }, null)
        choose.setOnClickListener { chooseImage() }
        // With a photo loaded this does nothing, because no action is passed; without one it opens
        // the picker.
        image.setOnClickListener {
            checkImageLoaded()
        }
        back.setOnClickListener { onBackPressed() }
    }

    override fun onOrderConfirmed(confirmedOrder: ConfirmedOrder) {
        toPay(confirmedOrder.orderId!!)
    }

    // Runs the action once a photo is loaded, otherwise asks the user to pick one
    private fun checkImageLoaded(action: Action? = null) {
        if (imageLoaded) {
            action?.invoke()
        } else {
            chooseImage()
        }
    }

    // Reapplies currentPosition. For example, if backdrop 2 was tapped first, fileNameList[2] is
    // shown.
    override fun onBackgroundChanged(background: ChangeBackground) {
        result = background
        imageLoaded = true
        selectColor(currentPosition)
    }

    // Loads fileNameList[i] into image. Only a successful load swaps the empty state for the image
    // and the pay region.
    private fun selectColor(i: Int) {
        currentPosition = i
        checkImageLoaded {
            ImageLoader(disposables).url(result!!.fileNameList[i])
                    .onSuccess {
                        image.visibility = View.VISIBLE
                        group2.visibility = View.GONE
                        payRegion.visibility = View.VISIBLE
                    }.into(image)
        }
    }
}
