/*
 * Lets the user choose a background colour to place behind the current figure photo. It takes the
 * background list from PhotoComposer, preselects one entry, and composes PhotoComposer.current
 * onto that background's bitmap. If the bitmap is not yet in bitmapsByName, it is downloaded and
 * cached first. Picking another colour in backdropList updates position and recomposes the image.
 * Saving passes position, spec and image key on to the preview screen.
 */
package com.cymezo.idPhotoVerify.ui.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.BackgroundResult
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.BitmapUtil
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.util.report
import com.cymezo.idPhotoVerify.http.RxSchedulers
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_figure_picture_edit.*

class FigurePictureEditActivity : BaseActivity() {
    private lateinit var spec: FigureResult
    private lateinit var imageKey: String
    private val backdrops = mutableListOf<BackgroundResult>()
    // Index into backdrops of the chosen background; it stays -1 until initBackdrops runs with a
    // loaded list.
    private var position = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        report("11")
        setTitle("照片编辑")
        // Both extras are required; the non-null assertions throw if the launching intent leaves
        // either one out.
        spec = intent.getParcelableExtra<FigureResult>("spec")!!
        imageKey = intent.getStringExtra("image key")!!
        setViews()
        initBackdrops()
    }

    override fun getViewId() = R.layout.activity_figure_picture_edit

    override fun setNextAction() {
        setNext("保存")
        setNextEnabled(true)
    }

    override fun onNextPressed() {
        report("12")
        toPreview()
    }

    private fun setViews() {

    }

    private fun initBackdrops() {
        if (PhotoComposer.backgroundResponse != null) {
            backdrops.addAll(PhotoComposer.backgroundResponse?.result!!)
            // Preselects the middle of the first seven backgrounds. For example, 10 items give (7
            // + 1) / 2 - 1 = 3, and 4 items give (4 + 1) / 2 - 1 = 1 by integer division.
            position = (Math.min(7, backdrops.size) + 1) / 2 - 1
            backdropTitle.text = "选择背景颜色"
            val map = PhotoComposer.bitmapsByName
            if (map.containsKey(backdrops[position].name)) showImage()
            else disposables.add(Observable.fromCallable {
                with(PhotoComposer.bitmapsByName) {
                    set(
                        backdrops[position].name!!,
                        BitmapUtil.scaleToFit(
                            100,
                            100,
                            ImageLoader.downloadBitmap(backdrops[position].url!!)
                        )
                    )
                }
            }
                .compose(RxSchedulers.IO.transformer())
                .subscribe({ showImage() }, {}))
            // The selection callback replaces position, so a later save uses the colour that was
            // picked last.
            backdropList.setColors(
                null,
                R.layout.color_item_bigger_figure,
                { position -> this.position = position; showImage() },
                null,
                backdrops
            )
            backdropList.selectFigure(position)
        }
    }

    private fun showImage() {
        // The background is scaled to the current photo's width and height before composing so the
        // two layers line up. If there is no current photo, the screen shows an error and closes.
        if(PhotoComposer.current != null) image.setImageBitmap(
            PhotoComposer.composeOnBack(
                BitmapUtil.scaleBitmap(
                    PhotoComposer.current!!.width,
                    PhotoComposer.current!!.height,
                    PhotoComposer.bitmapsByName[backdrops[position].name]!!
                )
            )
        )
        else{
            ToastUtil.showError(Throwable("图片获取失败，请重新制作"))
            super.onBackPressed()
        }
    }

    private fun toPreview() {
        // The target activity class is read from GlobalConfig rather than fixed here.
        val intent = Intent(this, GlobalConfig.huaweiPreviewActivity)
            .putExtra("currentPosition", position)
            .putExtra("spec", spec)
            .putExtra("image key", imageKey)
        startActivity(intent)
    }

    // Process-wide slot for an activity reference, read and written only through these two
    // methods.
    companion object {
        private var currentActivity: Activity? = null

        fun getCurrentActivity(): Activity? {
            return currentActivity
        }

        fun setCurrentActivity(activity: Activity?) {
            this@Companion.currentActivity = activity
        }

    }
}
