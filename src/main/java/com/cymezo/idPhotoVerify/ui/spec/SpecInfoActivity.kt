/*
 * Shows the details of an ID-photo spec received through the launching intent and leads the user
 * on to the next step. initEvent reads the spec and mode from the intent, fills the views through
 * setNormalSpecData, and wires the buttons. In mode 0 the next button opens DetectActivity. In any
 * other mode, the camera permission request chains into the storage permission request, and only
 * then does takePic open CameraActivity.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Space
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.camera.CameraActivity
import com.cymezo.idPhotoVerify.ui.camera.ImageCheckerActivity
import com.cymezo.idPhotoVerify.ui.detection.DetectActivity
import com.cymezo.idPhotoVerify.util.getDrawable
import com.cymezo.idPhotoVerify.view.colorlist.ColorListView
import com.umeng.analytics.MobclickAgent

/**
 * The spec field, permissionHelper, openAlbum, showSpecName and showPermissionDenied all come from
 * ImageCheckerActivity, which this class builds on.
 */
class SpecInfoActivity : ImageCheckerActivity() {

    private var next: TextView? = null
    private var album: View? = null
    private var nextButton: View? = null
    private var print: View? = null
    /**
     * Starts as true because setNormalSpecData calls hideOrShowItem once, which flips it, so the
     * list opens collapsed.
     */
    private var isShown = true
    // 0：选择照片去检测；其他：拍照
    private var checkOrTake = 1

    override fun getViewId(): Int {
        MobclickAgent.onEvent(this,CountClick.SpecInfo.key)
        return R.layout.activity_spec_info
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun initEvent() {

        MobclickAgent.onEvent(this,"9")

        nextButton = findViewById(R.id.nextButton)
        next = findViewById(R.id.next)
        album = findViewById(R.id.album)
        print = findViewById(R.id.print)

        // Later code uses spec!! in several places, so this activity expects the intent to always
        // carry a "spec" extra.
        spec = intent.getParcelableExtra("spec")

        // If the extra is missing, the value falls back to 1, which selects the photo-taking path.
        checkOrTake = intent.getIntExtra("activity_switch",1)

        (print as? TextView)?.let {
            // Both branches set the same label, so only the left icon (yes or no) shows whether
            // printing is supported.
            if(spec!!.photoParams.isPrint) {
                it.text = "打印纸质照"
                it.setCompoundDrawablesWithIntrinsicBounds(
                    getDrawable(
                        this,
                        R.drawable.spec_info_yes
                    ),null,null,null
                )
            } else {
                it.text = "打印纸质照"
                it.setCompoundDrawablesWithIntrinsicBounds(
                    getDrawable(
                        this,
                        R.drawable.spec_info_no
                    ),null,null,null
                )
            }
        }

        (findViewById<TextView>(R.id.customTxt))?.let {
            // Comparing with == true treats a null can_custom_text the same as false.
            if(spec!!.photoParams.can_custom_text == true) {
                it.text = "添加文字"
                it.setCompoundDrawablesWithIntrinsicBounds(
                    getDrawable(
                        this,
                        R.drawable.spec_info_yes
                    ),null,null,null
                )
            } else {
                // The Space next to the text is hidden too, so no empty gap is left in the row.
                it.visibility = View.GONE
                findViewById<Space>(R.id.space1).visibility = View.GONE
                it.text = "添加文字"
                it.setCompoundDrawablesWithIntrinsicBounds(
                    getDrawable(
                        this,
                        R.drawable.spec_info_no
                    ),null,null,null
                )
            }
        }

        // This must run after spec and checkOrTake are read above, because it uses both.
        setNormalSpecData()

        findViewById<TextView>(R.id.specInfoSwitch).setOnClickListener { hideOrShowItem() }

        nextButton?.setOnClickListener {
            checkOrTakePic()
        }

        // This link always starts the camera-then-storage permission chain, whatever the value of
        // checkOrTake.
        findViewById<TextView>(R.id.permission).setOnClickListener {
            checkPermission()
        }

        album?.setOnClickListener {
            openAlbum()
        }
    }

    private fun checkOrTakePic() {
        // Mode 0 skips permissions and hands the spec straight to DetectActivity.
        if(checkOrTake == 0) {
            val intent = Intent(this, DetectActivity::class.java)
            intent.putExtra("spec", spec)
            startActivity(intent)
        } else {
            checkPermission()
        }
    }

    // 先申请相机权限，通过后再申请文件权限
    private fun checkPermission() {
        // On success, the first callback moves on to the storage request. The third callback shows
        // the denial message. Request codes 1001 and 1002 keep the two requests apart.
        permissionHelper.requestPermission(
            1001,
            Manifest.permission.CAMERA,
            { checkPermissionWrite() },
            { },
            { showPermissionDenied() },
            "需要使用相机权限用来制作证件照的照片"
        )
    }

    private fun checkPermissionWrite() {
        permissionHelper.requestPermission(
            1002,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            {
                takePic()
            },
            { },
            {
                showPermissionDenied()
            },
            "需要使用文件权限用来制作证件照的照片"
        )

    }
    /**
     * Every call flips isShown before it renders. For example, with 8 face params the collapsed
     * view lists the first 5 lines, and the switch reads with 8 - 5 = 3.
     */
    private fun hideOrShowItem() {
        isShown = !isShown
        val spec = this.spec!!
        val faceParams = spec.faceParams
        if(isShown) {
            findViewById<TextView>(R.id.extras).text = faceParams.joinToString(separator = "\n")
            findViewById<TextView>(R.id.specInfoSwitch).text = "收起选项"
        } else {
            findViewById<TextView>(R.id.extras).text = faceParams.take(5).joinToString(separator = "\n")
            findViewById<TextView>(R.id.specInfoSwitch).text = "查看其余${faceParams.size - 5}项"
        }
        // With 5 or fewer params the switch is hidden. This also hides the negative count that
        // size - 5 would give, for example -2 for 3 params.
        findViewById<TextView>(R.id.specInfoSwitch).visibility = if (faceParams.size > 5) View.VISIBLE else View.GONE
    }

    private fun setNormalSpecData() {
        // If spec is null, this whole block is skipped, but hideOrShowItem below would still fail
        // on its spec!!.
        spec?.apply {
            hideOrShowFile(fileSizeString)
            val photoParams = photoParams

            showSpecName(photoParams.specName)

            findViewById<ColorListView>(R.id.colorList).setColors(photoParams.backgroundColor, R.layout.color_item_smaller)

            findViewById<TextView>(R.id.pxInfo).text = pxString
            findViewById<TextView>(R.id.paperInfo).text =  mmString

            // A null or empty format hides both the title and the value rather than showing a
            // blank row.
            if(photoParams.format.isNullOrEmpty()) {
                findViewById<TextView>(R.id.formatTitle).visibility = View.GONE
                findViewById<TextView>(R.id.formatInfo).visibility = View.GONE
            } else {
                findViewById<TextView>( R.id.formatInfo).text = photoParams.format
            }

        }
        hideOrShowItem()


        // In check mode the album entry is hidden and the next control is relabelled. The label
        // goes on the Button itself when nextButton is one, and otherwise on the separate next
        // TextView.
        if(checkOrTake == 0) {
            album?.visibility = View.GONE
            if(nextButton is Button) {
                (nextButton as? Button)?.text = "选择照片去检测"
            } else {
                next?.text = "选择照片去检测"
            }

        }
    }

    /**
     * This is reached only after both permission requests have succeeded.
     */
    private fun takePic() {
        MobclickAgent.onEvent(this,CountClick.GoTakePhoto.key)

        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra("spec", spec)
        startActivity(intent)
    }

    /**
     * Clears the container, then adds the views in list order at indices 0, 1, 2 and so on, so
     * they keep their given order.
     */
    private fun addAdView(list: List<View>) {
        findViewById<FrameLayout>(R.id.container).removeAllViews()

        var temp = 0
        list.forEach {
            findViewById<FrameLayout>(R.id.container).addView(it, temp)
            temp++
        }
    }

    /**
     * An empty size string hides both the title and the value, and a non-empty one is shown as
     * given.
     */
    private fun hideOrShowFile(string: String) {
        if(string.isEmpty()) {
            findViewById<TextView>(R.id.fileTitle).visibility = View.GONE
            findViewById<TextView>(R.id.fileInfo).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.fileInfo).text = string
        }
    }
}
