/*
 * Marry variant that reads the spec extra, then opens album choosing at once and again on each
 * album tap.
 */
package com.cymezo.idPhotoVerify.ui.camera

import com.cymezo.idPhotoVerify.R
import kotlinx.android.synthetic.main.activity_camera_marry.*

class CameraMarryActivity : ImageMarryCheckerActivity() {

    override fun getViewId() = R.layout.activity_camera_marry

    override fun initEvent() {
        spec = intent.getParcelableExtra("spec")
        album.setOnClickListener { chooseFromAlbum() }
        chooseFromAlbum()
    }
}
