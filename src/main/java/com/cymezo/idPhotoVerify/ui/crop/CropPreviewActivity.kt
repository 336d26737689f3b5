/*
 * Shows one chosen or fetched photo above a 3-column grid of hot specs; tapping a spec opens
 * ImageCropActivity with its pixel size, name and file size limits. The bitmap is kept in
 * CropBitmapHolder.previewBitmap, which toCrop checks before leaving. Gallery results install a
 * one-shot onGotBitmap hook that only displays the bitmap, set before super hands the data to
 * ImageChecker.
 */
package com.cymezo.idPhotoVerify.ui.crop

import android.content.Intent
import android.graphics.Bitmap
import androidx.recyclerview.widget.GridLayoutManager
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.camera.ImageChecker
import com.cymezo.idPhotoVerify.ui.camera.ImageCheckerActivity
import com.cymezo.idPhotoVerify.ui.main.MainSpecAdapter
import kotlinx.android.synthetic.main.activity_crop_preview.*

class CropPreviewActivity : ImageCheckerActivity(), CropPreviewView {
    private val presenter = CropPreviewPresenter()

    override fun getViewId() = R.layout.activity_crop_preview

    override fun initEvent() {
        presenter.attachView(this)
        // ImageChecker starts without a spec; gallery results re-init it with the inherited spec,
        // which this screen never sets.
        ImageChecker.init(disposables)
        specList.layoutManager = GridLayoutManager(this, 3)
        image.setOnClickListener { openAlbum() }
        // With the replace extra the image url must be present, else the !! throws; otherwise the
        // album opens at once.
        if (intent.getBooleanExtra("replace", false)) {
            presenter.fetchBitmap(intent.getStringExtra("image url")!!)
        } else {
            openAlbum()
        }
        presenter.homeHotSearch()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2222 && resultCode == RESULT_OK) {
            ImageChecker.onGotBitmap = {
                ImageChecker.onGotBitmap = null
                showBitmap(it)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun showBitmap(bitmap: Bitmap) {
        CropBitmapHolder.previewBitmap = bitmap
        image.setImageBitmap(bitmap)
    }

    override fun showHotSpecs() {
        // Clicks index into presenter.specs; hasFooter false means no search footer row exists.
        specList.adapter = MainSpecAdapter(this, presenter.specs, false, false).apply {
            setOnItemClick { toCrop(presenter.specs[it]) }
        }
    }

    private fun toCrop(spec: Spec) {
        // Without a preview bitmap, a spec tap sends the user to the album instead.
        if (CropBitmapHolder.previewBitmap == null) {
            openAlbum()
            return
        }
        val params = spec.photoParams
        startActivity(Intent(this, ImageCropActivity::class.java).apply {
            // pxSize strings must parse as integers, or toInt throws.
            putExtra("width", params.pxSize[0].toInt())
            putExtra("height", params.pxSize[1].toInt())
            putExtra("size", spec.getPxString())
            // Sizes are integer-divided by 1024, so 20500 gives 20; missing or non-numeric entries
            // leave the extra out.
            params.fileSize.getOrNull(0)?.toIntOrNull()?.let { putExtra("sizeMin", it / 1024) }
            params.fileSize.getOrNull(1)?.toIntOrNull()?.let { putExtra("sizeMax", it / 1024) }
            putExtra("specName", params.specName)
        })
    }

    override fun onOrderCreated(fee: Int, orderId: String) {
    }
}
