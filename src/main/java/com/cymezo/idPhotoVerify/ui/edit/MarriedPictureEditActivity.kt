/*
 * Runs the marriage-photo edit screen: it reads a spec, image key and task id from the launching
 * intent, lets the user switch between a background panel and a beauty panel, and redraws the
 * preview by composing PhotoComposer's current photo over the chosen backdrop bitmap. Backdrop
 * bitmaps are loaded on the IO scheduler into PhotoComposer.bitmapsByIndex, a shared map that
 * initBackdrops clears and then fills as backdrops are picked. onCreate runs initDrawables before
 * setViews, because setViews tints tabs through viewMap. initBackdrops sets position before any
 * image is drawn. Saving hands position and the same extras to the preview activity.
 */
package com.cymezo.idPhotoVerify.ui.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.MarrySpec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.ShowView
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.util.getColor
import com.cymezo.idPhotoVerify.util.getDrawable
import com.cymezo.idPhotoVerify.util.reportClick
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_married_picture_edit.*
import kotlin.math.min

class MarriedPictureEditActivity : BaseActivity() {

    companion object {
        var currentActivity: Activity? = null
    }

    override fun getViewId(): Int {
        return R.layout.activity_married_picture_edit
    }

    private lateinit var spec: MarrySpec
    private lateinit var imageKey: String
    private lateinit var taskid: String

    /**
     * Indexes both backdrops and PhotoComposer.bitmapsByIndex, and stays -1 until initBackdrops
     * sets it.
     */
    private var position = -1
    private var isBeauty = true

    private var selected = 0
    private var unselected = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reportClick("11")
        setTitle("照片编辑")
        // The !! means a missing spec, image key or taskid extra throws at launch, so every caller
        // must supply all three.
        spec = intent.getParcelableExtra<MarrySpec>("spec")!!
        imageKey = intent.getStringExtra("image key")!!
        taskid = intent.getStringExtra("taskid")!!

        unselected = getColor(this, R.color.Text_3)
        selected = getColor(this, R.color.colorAccent)

        initDrawables()
        setViews()
        initBackdrops()

        // Starts in the same state the expandBeauty handler sets, with beauty on. Each handler
        // updates icons, label colours, the flag and PhotoComposer, then calls showImage to
        // recompose.
        canimg1.setImageResource(R.drawable.face_icon_none_nomal)
        expandimg1.setImageResource(R.drawable.face_icon_beauty_highlight)
        cant1.setTextColor(getColor(this, R.color.Text_3))
        expandt1.setTextColor(getColor(this, R.color.beauty_ok))
        isBeauty = true
        PhotoComposer.setBeautyEnabled(true)
        cancelBeauty.setOnClickListener {
            canimg1.setImageResource(R.drawable.face_icon_none_nomal_yes)
            expandimg1.setImageResource(R.drawable.face_icon_beauty_nomal)
            expandt1.setTextColor(getColor(this, R.color.Text_3))
            cant1.setTextColor(getColor(this, R.color.beauty_ok))
            isBeauty = false
            PhotoComposer.setBeautyEnabled(isBeauty)
            showImage()
        }
        expandBeauty.setOnClickListener {
            canimg1.setImageResource(R.drawable.face_icon_none_nomal)
            expandimg1.setImageResource(R.drawable.face_icon_beauty_highlight)
            cant1.setTextColor(getColor(this, R.color.Text_3))
            expandt1.setTextColor(getColor(this, R.color.beauty_ok))
            isBeauty = true
            PhotoComposer.setBeautyEnabled(isBeauty)
            showImage()
        }
    }

    override fun onNextPressed() {
        reportClick("12")
        toPreview()
    }

    private val showView = ShowView()

    private val viewMap = linkedMapOf<TextView, List<Int>>()

    private val backdrops = arrayListOf<String>()

    private var currentView: View? = null

    override fun setNextAction() {
        setNext("保存")
        setNextEnabled(true)
    }

    private fun initBackdrops() {
        // Worked start positions: with 10 backdrops, min(7, 10) = 7 and (7 + 1) / 2 - 1 = 3, the
        // fourth item. With 4 backdrops the result is (4 + 1) / 2 - 1 = 1. With one backdrop it is
        // 0.
        backdrops.addAll(spec.background_pic_url)

        // start at the middle of the first seven backdrops
        position = (min(7, backdrops.size) + 1) / 2 - 1
        // A single backdrop offers no choice, so the title names the current colour instead of
        // inviting a pick.
        if (backdrops.size < 2) {
            backdropTitle.text = "当前背景颜色"
        }
        // The map lives in the shared PhotoComposer, and its keys are indexes into this activity's
        // list, so entries from an earlier list are dropped first.
        PhotoComposer.bitmapsByIndex.clear()
        // The loading dialog covers only this first fetch and hides on success or error. Only
        // after it succeeds is the list filled and the image drawn.
        compositeDisposable.add(Observable
            .fromCallable {
                PhotoComposer.bitmapsByIndex[position] =
                    ImageLoader.loadBitmap(backdrops[position])
            }
            .compose(RxSchedulers.IO.transformer())
            .doOnSubscribe {
                showLoadingDialog()
            }
            .doOnTerminate {
                hideLoading()
            }
            .subscribe({
                showImage()
                backdropList.setColors(null, R.layout.color_item_bigger_marry, {
                    // position is set before any fetch, so the later showImage composes the
                    // backdrop the user picked.
                    position = it
                    // only the first backdrop is fetched above: a chosen one is fetched before it is shown
                    if (PhotoComposer.bitmapsByIndex.containsKey(it)) showImage()
                    else compositeDisposable.add(Observable.fromCallable { PhotoComposer.bitmapsByIndex[it] = ImageLoader.loadBitmap(backdrops[it]) }
                        .compose(RxSchedulers.IO.transformer())
                        .subscribe({ showImage() }, { ToastUtil.showError(it) }))
                }, backdrops)
                // Highlights the starting backdrop so the list matches the image drawn above.
                backdropList.selectString(position)
            }, {
                ToastUtil.showError(it)
            }))
    }

    /**
     * 0 while the background panel is shown, 1 for the beauty panel.
     */
    private var selectIndex = 0

    private fun initDrawables() {
        // Each entry holds [normal, selected] drawable ids, and tintView takes index 1 when
        // selected.
        viewMap[editBackground] = listOf(R.drawable.icon_background, R.drawable.icon_background_selected)
        viewMap[beautify] = listOf(R.drawable.icon_beautify, R.drawable.icon_beautify_selected)
    }


    /**
     * selectBackground and selectBeautify keep the tabs exclusive: one region is shown, its tab is
     * tinted as selected and the other tab as plain.
     */
    private fun selectBackground() {
        currentView = showView.showOnly(backdropRegion)
        selectIndex = 0
        tintView(editBackground, true)
        tintView(beautify, false)
    }


    private fun selectBeautify() {
        currentView = showView.showOnly(beautifyRegion)
        selectIndex = 1
        tintView(editBackground, false)
        tintView(beautify, true)
    }

    private fun tintView(textView: TextView, isSelected: Boolean) {
        // The !! throws for a TextView not registered in initDrawables.
        val drawables = viewMap[textView]!!
        textView.setCompoundDrawablesWithIntrinsicBounds(getDrawable(this, drawables[if (isSelected) 1 else 0]), null, null, null)
        textView.setTextColor(if (isSelected) selected else unselected)
    }

    private fun setViews() {
        // Both regions are registered before selectBackground runs, so showOnly can hide the one
        // not chosen. The screen opens on the background tab.
        showView.addView(backdropRegion)
        showView.addView(beautifyRegion)
        editBackgroundButton.setOnClickListener {
            selectBackground()
        }
        beautifyButton.setOnClickListener {
            selectBeautify()
        }
        selectBackground()
    }

    private fun showImage() {
        // Without a current photo there is nothing to compose, so the screen shows an error and
        // closes through super.onBackPressed.
        if (PhotoComposer.current != null) {
            val bitmap = PhotoComposer.composeOnBack(PhotoComposer.bitmapsByIndex[position])
            image.setImageBitmap(bitmap)
        } else {
            ToastUtil.showError(Throwable("图片获取失败，请重新制作"))
            super.onBackPressed()
        }
    }


    /**
     * currentPosition carries the chosen backdrop index so the preview can use the same
     * background.
     */
    private fun toPreview() {
        startActivity(Intent(this, GlobalConfig.marryPreviewActivity)
            .putExtra("currentPosition", position)
            .putExtra("spec", spec)
            .putExtra("image key", imageKey)
            .putExtra("taskid", taskid))
    }

}
