/*
 * Shows the source photo and, when the save button is tapped, redraws it at the requested output
 * size. It then compresses the result through the presenter and, once the image check hands back a
 * key, has the presenter create an order and opens payment. Output size, size bounds, scale and
 * spec name come from intent extras read in onCreate, before any click handler uses them. Bitmaps
 * pass through CropBitmapHolder: sourceBitmap is read, and croppedBitmap is written just before
 * cropAndUpload reads it.
 */
package com.cymezo.idPhotoVerify.ui.crop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager

import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.CropRequest
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.camera.ImageChecker
import com.cymezo.idPhotoVerify.ui.camera.ImageCheckerView
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_image_crop_finish.*

class ImageCropFinishActivity : BaseActivity(), CropPreviewView, ImageCheckerView {
    override fun showBitmap(bitmap: Bitmap) {
    }

    override fun getViewId(): Int = R.layout.activity_image_crop_finish

    override fun showHotSpecs() {
    }

    private var presenter: CropPreviewPresenter? = null


    private var width = 0
    private var height = 0
    // These bounds go to compress unchanged and are multiplied by 1024 for picSize, so 100 becomes
    // 102400.
    private var sizeMin = 1
    private var sizeMax = 100
    // Drawing uses 1/scale, so scale 2 halves the source in each direction.
    private var scale = 0f
    private var cropName: String? = null

    override fun startDoodleActivity(imageKey: String) {

    }

    // Draws the source bitmap scaled by 1/scale onto a new width×height ARGB canvas; anything
    // beyond that area is clipped and uncovered pixels stay transparent. For example, scale 2 with
    // a 590×826 source fills a 295×413 target exactly.
    fun resolveTint(): Bitmap {
        val dst = Paint(Paint.ANTI_ALIAS_FLAG)
        dst.isFilterBitmap = true
        val sizeDstBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(sizeDstBitmap)
        val matrixDst = Matrix()
        matrixDst.postScale(1f / scale, 1f / scale)

        // The non-null assertion throws if the holder slot is empty when the button is tapped.
        val source = CropBitmapHolder.sourceBitmap!!
        canvas.drawBitmap(
                source,
                matrixDst,
                dst
        )
        return sizeDstBitmap
    }


    // Does nothing when no cropped bitmap is stored. The check hook is set before compress is
    // called; it builds the order request from the key it receives and then clears itself, so
    // later checks do not reuse it.
    private fun cropAndUpload() {
        val bitmap = CropBitmapHolder.croppedBitmap
        if (bitmap != null) {
            ImageChecker.afterCheckAction = {
                presenter?.generateOrders(
                        CropRequest(

                                key = it,
                                needTrial = false,
                                size = listOf(width, height),
                                picSize = listOf(sizeMin * 1024, sizeMax * 1024),
                                name = cropName ?: "自定义",
                                insert = true
                        )
                )
                ImageChecker.afterCheckAction = null
            }
            // The arguments are passed with the maximum first and the minimum second.
            presenter?.compress(bitmap, sizeMax, sizeMin)
        }


    }


    /**
     * Height of the on-screen navigation bar, or 0 when the device has hardware menu/back keys.
     */
    fun loadContentLayout(): Int {
        val hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey()
        val deviceHasKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        // The system dimension is looked up only when neither a permanent menu key nor a hardware
        // back key is reported.
        return if (!hasMenuKey && !deviceHasKey) {
            val resourceId = this.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            this.resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On Lollipop and later the status bar is made transparent with light-bar styling; on
        // KitKat only the translucent flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // Pads the root's bottom by the navigation bar height whenever that dimension exists,
        // ignoring the hardware-key checks of loadContentLayout. An id of 0 gives no padding, and
        // any exception leaves the padding unchanged.
        try {
            val id = this.resources.getIdentifier("navigation_bar_height", "dimen", "android")

            val realID = if (id != 0) {
                val resourceId = this.resources.getIdentifier("navigation_bar_height", "dimen", "android")
                this.resources.getDimensionPixelSize(resourceId)
            } else {
                0
            }

            root.setPadding(0, 0, 0, realID)
        } catch (e: Exception) {
        }


        presenter = CropPreviewPresenter().apply {
            attachView(this@ImageCropFinishActivity)
        }

        // Missing extras fall back to 295×413 px, bounds of 1 to 100, and scale 1, which draws the
        // source unscaled.
        width = intent.getIntExtra("width", 295)
        height = intent.getIntExtra("height", 413)
        sizeMin = intent.getIntExtra("sizeMin", 1)
        sizeMax = intent.getIntExtra("sizeMax", 100)
        scale = intent.getFloatExtra("scale", 1f)
        cropName = intent.getStringExtra("specName")
        val textString = intent.getStringExtra("size")

        // onBackPressed does not stop this method, so the lines below still run and setImageBitmap
        // may receive null.
        if (CropBitmapHolder.sourceBitmap == null) onBackPressed()

        image.setImageBitmap(CropBitmapHolder.sourceBitmap)
        // Each tap renders a new bitmap and replaces croppedBitmap before uploading it.
        storage.setOnClickListener {
            val resolveTint = resolveTint()

            CropBitmapHolder.croppedBitmap = resolveTint
            cropAndUpload()
        }


        text.text = textString

        back.setOnClickListener {
            onBackPressed()
        }
    }

    // The spec id -2 and the "Crop" origin tell PaymentActivity which flow this is, and the
    // presenter's id travels under SMUDGE_RESULT.
    override fun onOrderCreated(id: Int, order: String) {
        MobclickAgent.onEvent(this,CountClick.PayCropPhoto.key)

        val intent = Intent(this, PaymentActivity::class.java)

        intent.putExtra("spec id", -2)
        intent.putExtra("SMUDGE_RESULT", id)
        intent.putExtra("order id", order)
        intent.putExtra("pay from", "Crop")
        startActivity(intent)
    }

    // Shows the message in a dialog titled "please take the photo again".
    override fun showErrorDialog(msg: String) {
        TwoButtonAlertDialog.Builder(this)
                .title("请重新拍照")
                .message(msg)
                .build()
                .show()

    }
}
