/*
 * Shows a full-screen crop editor for CropBitmapHolder.previewBitmap, framed to the width and
 * height passed in the Intent. It labels the frame edges with their pixel sizes. On save it stores
 * the cropped bitmap back in CropBitmapHolder and opens ImageCropFinishActivity with the size,
 * scale and spec extras. Reset closes with RESULT_CANCELED.
 */
package com.cymezo.idPhotoVerify.ui.crop

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_image_crop.*

/**
 * 裁剪页面是独立页面，自由进入自由退出，不需要和网络接偶，
 */
class ImageCropActivity : BaseActivity() {

    override fun getViewId(): Int = R.layout.activity_image_crop

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // From Lollipop on, the status bar is transparent with dark icons over the content. KitKat
        // only gets a translucent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.statusBarColor = Color.TRANSPARENT;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }

        // Pads the bottom by the system navigation_bar_height dimen, or 0 when that resource id is
        // 0. Any exception leaves the padding unchanged.
        try {
            root.setPadding(0, 0, 0,
                    if (resources.getIdentifier("navigation_bar_height", "dimen", "android") != 0)
                        resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"))
                    else 0)
        } catch (e: Exception) {
        }

        // Used when the caller gives no width or height; the crop target is then 295 × 413 px.
        val width = intent.getIntExtra("width", 295)

        val height = intent.getIntExtra("height", 413)

        val text = intent.getStringExtra("size")

        // sizeMin and sizeMax are not used for cropping. They only end up in the summary text and
        // extras.
        val sizeMin = intent.getIntExtra("sizeMin", 1)

        val sizeMax = intent.getIntExtra("sizeMax", 100)

        val specName = intent.getStringExtra("specName")

        // Runs once the crop view knows its frame rect. xValue sits above the frame by its own
        // height, and yValue sits left of it by the same offset. Example: left 40, top 120, label
        // height 30 gives xValue margins 40/40 and top 90, and yValue left 10 with top and bottom
        // 120.
        crop.onPaddingCalculated = { rect ->
            crop.post {
                xValue.text = "${width}px"
                yValue.text = "${height}px"

                val l = rect.left.toInt()
                val t = rect.top.toInt()

                val offset = xValue.height

                val lpx = xValue.layoutParams as ViewGroup.MarginLayoutParams
                lpx.leftMargin = l
                lpx.rightMargin = l
                lpx.topMargin = t - offset
                xValue.layoutParams = lpx

                val lpy = yValue.layoutParams as ViewGroup.MarginLayoutParams
                lpy.leftMargin = l - offset
                lpy.topMargin = t
                lpy.bottomMargin = t
                yValue.layoutParams = lpy
            }
        }

        crop.setTarget(width, height)

        // previewBitmap must be stored before this screen starts, or !! throws here.
        crop.setImage(CropBitmapHolder.previewBitmap!!)

        reset.setOnClickListener {
            back(Activity.RESULT_CANCELED)
        }

        storage.setOnClickListener {

            // The cropped bitmap travels through the shared holder rather than the Intent. The
            // extras carry only numbers and text.
            CropBitmapHolder.sourceBitmap = crop.croppedImage()

            startActivity(Intent(this, ImageCropFinishActivity::class.java).apply {
                putExtra("size", "已修改尺寸：${width} * ${height} px  大小：${sizeMin} - ${sizeMax} kb")
                putExtra("width", width)
                putExtra("height", height)
                putExtra("scale", crop.getTargetScaleRatio())
                putExtra("sizeMin", sizeMin)
                putExtra("sizeMax", sizeMax)
                if (specName != null) {
                    putExtra("specName", specName)
                }
            })
        }

        // this is the nullable size string. The qualified name reaches the TextView shadowed by
        // the local text, and a missing extra leaves it empty.
        text.apply {
            this@ImageCropActivity.text.text = this
        }

        back.setOnClickListener {
            onBackPressed()
        }
    }

    private fun back(result: Int) {
        // The result is set before closing so the caller receives this code.
        setResult(result)
        onBackPressed()
    }

    // Returns 0 when the device has a permanent menu key or a hardware back key. Otherwise it
    // returns the system navigation_bar_height dimen.
    private fun getNavigationBarHeight(): Int {
        return if (ViewConfiguration.get(this).hasPermanentMenuKey()
                || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)) {
            0
        } else {
            resources.getDimensionPixelSize(
                    resources.getIdentifier("navigation_bar_height", "dimen", "android"))
        }
    }
}
