/*
 * Shows the details of one photo spec passed in the intent, then sends the user on to either photo
 * detection or the camera. initEvent reads the spec and the mode flag, fills the print and save
 * labels, and calls setNormalSpecData to fill the size, colour, file and format rows and collapse
 * the face-parameter list. The next button opens DetectActivity in mode 0. In any other mode it
 * runs a camera-then-storage permission chain that ends in CameraActivity. A horizontal strip of
 * four ad images snaps page by page and auto-advances every five seconds until onDestroy disposes
 * the timer.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.camera.CameraActivity
import com.cymezo.idPhotoVerify.ui.camera.ImageCheckerActivity
import com.cymezo.idPhotoVerify.ui.detection.DetectActivity
import com.cymezo.idPhotoVerify.util.getDrawable
import com.cymezo.idPhotoVerify.view.colorlist.ColorListView
import com.cymezo.idpicture.ui.activity.spec.GuideAdapter
import com.umeng.analytics.MobclickAgent
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_new_spec_info.*
import java.util.ArrayList
import java.util.concurrent.TimeUnit

@Suppress("PrivatePropertyName", "FunctionName")
class NewSpecInfoActivity : ImageCheckerActivity() {
    /**
     * These views are looked up with findViewById in initEvent and kept nullable, so each use goes
     * through a safe call. nextButton may or may not be a Button, and setNormalSpecData checks
     * which before relabelling it.
     */
    private var nextButton: View? = null
    private var next: TextView? = null
    private var album: View? = null
    private var print: View? = null

    /**
     * Read from the "activity_switch" extra in initEvent, with 1 as the default when the extra is
     * absent; any value other than 0 takes the camera path.
     */
    private var checkOrTake = 1 // 判断是来自检查还是拍照,0-检测照片,1-重新拍照

    /**
     * Logs the SpecInfo analytics event each time the layout id is requested, then returns that
     * id.
     */
    override fun getViewId(): Int {
        MobclickAgent.onEvent(this, CountClick.SpecInfo.key)
        return R.layout.activity_new_spec_info
    }

    private fun checkOrTakePic() {
        if (checkOrTake == 0) {
            startActivity(Intent(this, DetectActivity::class.java).apply {
                putExtra("spec", spec)
            })
        } else {
            checkPermission()
        }
    }

    /**
     * Requests the camera with code 1001. Its first callback starts the storage request, so
     * storage is asked for only from that path, and takePic is reached only through both requests'
     * first callbacks.
     */
    private fun checkPermission() {
        permissionHelper
            .request(
                1001,
                Manifest.permission.CAMERA,
                { checkPermissionWrite() },
                {},
                { showPermissionDenied() },
                "需要使用相机权限用来制作证件照的照片"
            )
    }

    private fun checkPermissionWrite() {
        permissionHelper
            .request(
                1002,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                { takePic() },
                IgnoreDenial,
                { showPermissionDenied() },
                "需要使用文件权限用来制作证件照的照片"
            )
    }

    /**
     * Starts as true, so the first hideOrShowItem call, made from setNormalSpecData, flips it to
     * false and shows the collapsed list.
     */
    private var isShown = true
    /**
     * The flag is flipped before rendering, so each call shows the opposite state. Example: with 8
     * face params the collapsed state shows the first 5 and the switch reads "查看其余3项". With 5 or
     * fewer, take(5) already shows them all and the switch is hidden.
     */
    private fun hideOrShowItem() {
        isShown = !isShown
        spec!!.let { s ->
            val faceParam = s.faceParams

            if (isShown) {
                extras.text = faceParam.joinToString("\n")
                specInfoSwitch.text = "收起选项"
            } else {
                extras.text = faceParam.take(5).joinToString("\n")
                specInfoSwitch.text = "查看其余${faceParam.size - 5}项"
            }
            specInfoSwitch.visibility = if (faceParam.size > 5) View.VISIBLE else View.GONE
        }
    }

    /**
     * spec must already be set, because hideOrShowItem dereferences it with !!; initEvent reads
     * the extra before calling this.
     */
    private fun setNormalSpecData() {
        spec?.let { s ->
            hideOrShowFile(s.fileSizeString)
            s.photoParams.let { photoParams ->
                showSpecName(photoParams.specName)
                colorList.apply {
                    setColors(photoParams.backgroundColor, R.layout.color_item_smaller)
                }
                pxInfo.text = s.pxString
                paperInfo.text = s.mmString
                // A null or empty format hides both the title and the value, rather than showing a
                // blank row.
                if (photoParams.format.isNullOrEmpty()) {
                    formatTitle.visibility = View.GONE
                    formatInfo.visibility = View.GONE
                } else {
                    formatInfo.text = photoParams.format
                }
            }
        }
        hideOrShowItem()

        // In detection mode the album entry is hidden and the next label is changed. If nextButton
        // is a Button its own text is set; otherwise the separate next TextView carries the label.
        if (checkOrTake == 0) {
            album?.visibility = View.GONE
            if (nextButton is Button) {
                (nextButton as Button).text = "选择照片去检测"
            } else {
                next?.text = "选择照片去检测"
            }
        }
    }

    override fun initEvent() {

        MobclickAgent.onEvent(this, "9")

        nextButton = findViewById(R.id.nextButton)
        next = findViewById(R.id.next)
        album = findViewById(R.id.album)
        print = findViewById(R.id.print)

        // Must run before the print-label block and setNormalSpecData, because both dereference
        // spec with !!.
        spec = intent.getParcelableExtra("spec")
        checkOrTake = intent.getIntExtra("activity_switch", 1)

        (print as? TextView?)?.let { tv ->
            spec!!.let { t ->
                if (t.photoParams.isPrint) {
                    tv.apply {
                        text = "支持打印纸质照"
                        setCompoundDrawablesWithIntrinsicBounds(getDrawable(this@NewSpecInfoActivity, R.drawable.spec_info_yes), null, null, null)
                    }
                } else {
                    tv.apply {
                        text = "不支持打印纸质照"
                        setCompoundDrawablesWithIntrinsicBounds(getDrawable(this@NewSpecInfoActivity, R.drawable.spec_info_no), null, null, null)
                    }
                }
            }
        }
        (save as? TextView)?.apply {
            text = "支持保存电子照"
            setCompoundDrawablesWithIntrinsicBounds(getDrawable(this@NewSpecInfoActivity, R.drawable.spec_info_yes), null, null, null)
        }
        setNormalSpecData()

        specInfoSwitch.setOnClickListener { hideOrShowItem() }
        nextButton?.setOnClickListener { checkOrTakePic() }

        permission.setOnClickListener { checkPermission() }
        album?.setOnClickListener { openAlbum() }

        initAds()
        showAdDots()
    }

    private fun takePic() {
        MobclickAgent.onEvent(this, CountClick.GoTakePhoto.key)
        startActivity(Intent(this, CameraActivity::class.java).apply {
            putExtra("spec", spec)
        })
    }

    /**
     * Same pattern as the format row: an empty size string hides both the title and the value.
     */
    private fun hideOrShowFile(str: String) {
        if (str.isEmpty()) {
            fileTitle.visibility = View.GONE
            fileInfo.visibility = View.GONE
        } else {
            fileInfo.text = str
        }

    }

    /**
     * Drawable ids for the ad strip, refilled by initAds. showAdDots reads the list's size, so
     * initAds must run first.
     */
    private var Ads: MutableList<Int> = ArrayList()
    private val SCROLL_INTERVAL = 5L
    private var adPosition = 0
    private var adDisposable: Disposable? = null

    fun initAds() {
        ads.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        Ads.clear()
        Ads.add(R.drawable.course_image_one)
        Ads.add(R.drawable.course_image_two)
        Ads.add(R.drawable.course_image_three)
        Ads.add(R.drawable.course_image_four)
        adAdapter = GuideAdapter(this, Ads)
        ads.adapter = adAdapter
        // Keeps adPosition on the first visible page, so after a manual swipe the timer continues
        // from the page the user sees.
        ads.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                adPosition = layoutManager.findFirstVisibleItemPosition()
            }
        })
        ads.isNestedScrollingEnabled = false
        // Snaps the horizontal list to one whole page after each fling or drag.
        PagerSnapHelper().attachToRecyclerView(ads)
    }

    fun showAdDots() {

        // An empty list hides the strip. A single image is shown but starts no timer, since there
        // is no other page to advance to.
        if (Ads.isEmpty()) {
            ads.visibility = View.GONE
            return
        } else {
            ads.visibility = View.VISIBLE
        }
        if (Ads.size <= 1) {
            return
        }
        adDisposable = Observable.interval(SCROLL_INTERVAL, TimeUnit.SECONDS)
            .compose(RxSchedulers.IO.ioTransformer())
            .subscribe({
                // advance to the next ad page
                val layoutManager = ads.layoutManager as LinearLayoutManager
                // Skips this tick while an earlier scroll is still animating, so adPosition is not
                // advanced twice for one page.
                if (layoutManager.isSmoothScrolling) {
                    return@subscribe
                }
                ads.smoothScrollToPosition(++adPosition)
            }, { it.printStackTrace() })
    }

    /**
     * Disposes the five-second timer before the activity is destroyed, so later ticks no longer
     * scroll the strip.
     */
    override fun onDestroy() {
        adDisposable?.dispose()
        super.onDestroy()
    }

    private var adAdapter: GuideAdapter? = null

}
