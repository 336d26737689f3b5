/*
 * Lets the user edit an ID photo by picking a background color from the spec, tuning beauty
 * sliders and swapping clothing, then opens the preview screen when the user saves. The Spec and
 * image key come from the launching intent, and the presenter supplies clothing categories.
 * Rendering goes through PhotoComposer, which is shared state holding the back source, beauty
 * parameters and custom text. When PhotoComposer.isPrintable() is true, beauty changes are applied
 * locally. Otherwise each beauty or clothing change sends an AlgorithmRequest through
 * ImageProcess, and the returned bitmap is stored into PhotoComposer before showImage redraws.
 */
package com.cymezo.idPhotoVerify.ui.edit

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.AlgorithmRequest
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.model.http.Cloth
import com.cymezo.idPhotoVerify.model.http.Clothes
import com.cymezo.idPhotoVerify.model.http.CustomParams
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.ImageProcess
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.util.ViewSwitcher
import com.cymezo.idPhotoVerify.util.color
import com.cymezo.idPhotoVerify.util.drawable
import com.cymezo.idPhotoVerify.util.reportClick
import com.cymezo.idPhotoVerify.view.SeekLayout
import com.cymezo.idPhotoVerify.view.dialog.InputAlertDialog
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import kotlinx.android.synthetic.main.activity_picture_edit.*

class PictureEditActivity : BaseActivity(), PictureEditView {
    override fun getViewId(): Int = R.layout.activity_picture_edit

    // Assigned in onCreate before any view setup, because setViews, loadContentLayoutBackdrops,
    // rendering and every request read it.
    private lateinit var spec: Spec

    private lateinit var imageKey: String //服务器key
    // Last clothing key applied by a successful request; beautify reuses it so a beauty change
    // keeps the clothing, and toPreview forwards it.
    private var currentClothKey: String? = null
    // Written only in the non-printable branch of showClothesDialog; onNextPressed sends it again
    // when the back source is in use.
    private var clothKeyForOnlyOnline: String? = null
    // Set by successful clothing requests; the clothSwitch click handler does nothing unless this
    // is true.
    private var clothed: Boolean = false //是否成功换装
    private val backdrops = mutableListOf<Backdrop>()
    // Index into backdrops of the selected color; showImage reads backdrops[position], and it is
    // forwarded to preview as currentPosition.
    private var position = 0
    private var currentView: View? = null

    // regionAnimator switches among the four bottom panels registered in setViews;
    // clothPanelAnimator switches between the clothing list and loadView.
    private val regionAnimator = ViewSwitcher()
    private val clothPanelAnimator = ViewSwitcher()

    // Toggled by beautifySwitch; resolveTint sends beautifyMap when true and null when false.
    private var beautified = true
    // Beauty map last sent to the server in non-printable mode; forwarded to preview and reused
    // when clothing is removed.
    private var beautifyMapOnline: HashMap<String, Int>? = null       //网络的美颜参数集合
    // Starts from defaultValues() with four keys overwritten to 1; sliders write into this same
    // map, so values persist when the detail panel is reopened.
    private val beautifyMap: HashMap<String, Int> =
            defaultValues().apply {
                this += hashMapOf(
                        "skinwhite" to 1,
                        "facelift" to 1,
                        "leyelarge" to 1,    //左眼变大
                        "reyelarge" to 1     //右眼变大
                )
            } //美颜参数集合

    // Clothing group name mapped to its clothes; mutableMapOf keeps insertion order, which fixes
    // the category order in initClothes.
    private val clothMap = mutableMapOf<String, List<Cloth>>()
    private var inputAlertDialog: InputAlertDialog? = null

    // Each tab TextView maps to [unselected icon, selected icon]; tintView picks index 1 for
    // selected.
    private val iconResourceMap = mutableMapOf<TextView, List<Int>>()

    private var selected = 0
    private var unselected = 0

    // Set by toPreview; after that, clothing selections also report click event "15".
    private var isprevi = false
    private var presenter: PictureEditPresenter? = null


    private var dialogImage: Bitmap? = null

    override
    // An intent carrying "select cloth" = true switches to the clothing panel.
    fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (null != intent && intent.getBooleanExtra("select cloth", false))
            selectCloth()
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("照片编辑")

        reportClick("11")

        // If either extra is missing, !! throws, an error toast is shown and the activity closes
        // through super.onBackPressed, skipping the confirmation dialog, before any code reads
        // spec.
        try {
            spec = intent.getParcelableExtra("spec")!!
            imageKey = intent.getStringExtra("image key")!!
        } catch (e: Exception) {
            ToastUtil.showError(Throwable(e))
            super.onBackPressed()
            return
        }


        selected = color(R.color.colorAccent)
        unselected = color(R.color.Text_3)

        // Attached before loadClothes so results reach showClothes or showClothesError; detached
        // in onDestroy.
        presenter = PictureEditPresenter().apply { attachView(this@PictureEditActivity) }

        // The order matters: tintView needs iconResourceMap filled, showFirst needs the panels
        // registered by setViews, and loadContentLayoutBackdrops sets position before its first
        // showImage.
        initDrawables()
        setViews()
        loadContentLayoutBackdrops()
        showFirst()
        initBeautifyItems()
        presenter?.loadClothes()

    }

    override fun setNextAction() {
        setNext("保存")
        setNextEnabled(true)
    }

    override fun onNextPressed() {
        reportClick("12")
        // In non-printable mode with local edits, the server request runs again before preview.
        // onFinished runs after the success handler and overrides clothed and the back source
        // state with useBackSource.
        if (!PhotoComposer.isPrintable() && PhotoComposer.hasLocalEdits()) {
            val useBackSource = PhotoComposer.isUseBackSource()
            showClothesDialog(spec, if (useBackSource) null else clothKeyForOnlyOnline, beautifyMapOnline) {
                changeBeautifyState(useBackSource)
                clothed = useBackSource
                toPreview()
            }
        } else {
            toPreview()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    private fun changeBeautifyState(enabled: Boolean) {
        PhotoComposer.setUseBackSource(enabled)
        showImage()
    }

    override fun showClothes(clothes: Clothes) {
        // data!! throws if the response has no data; a repeated group name replaces the earlier
        // list.
        clothes.data!!.forEach { clothMap[it.groupName] = it.value }
        initClothes()
        clothPanelAnimator.showOnly(changeClothShowRegion)
    }

    override fun showClothesError(e: Throwable) {
        // On failure the clothing panel shows loadView with a retry that asks the presenter again.
        clothPanelAnimator.showOnly(loadView)
        loadView.showRetry()
        loadView.setRetryListener {
            presenter?.loadClothes()
        }
    }

    override fun showBitmap(image: Bitmap) {
        dialogImage = image
    }

    // Sends one processing request; a null clothKey means no clothing, and beautyMap is converted
    // by scaleValues before sending.
    private fun showClothesDialog(
            spec: Spec,
            clothKey: String?,
            beautyMap: HashMap<String, Int>?,
            onFinished: (() -> Unit)? = null
    ) {
        val imageProcess = ImageProcess()
        imageProcess.onSuccess { bitmap ->
            if (PhotoComposer.isPrintable()) {
                currentClothKey = clothKey
                clothed = true
                PhotoComposer.setBackSource(bitmap)
                changeBeautifyState(true)
            } else {
                // In non-printable mode local beauty params are cleared and the sent key and map
                // are recorded. A null key stores the bitmap as the origin back and turns the back
                // source off.
                PhotoComposer.setBeautyParamsMap(null)
                beautifyMapOnline = beautyMap
                clothKeyForOnlyOnline = clothKey
                currentClothKey = clothKey
                clothed = clothKey != null
                if (clothed) PhotoComposer.setBackSource(bitmap) else PhotoComposer.setOriginBack(bitmap)
                changeBeautifyState(clothed)
            }
            // The loading dialog is hidden before onFinished runs.
            hideLoading()
            onFinished?.invoke()
        }
        imageProcess.onError {
            hideLoading()
            ToastUtil.showError(it)
        }
        showLoading("制作中，马上好～")
        val beautifyLoadMap = scaleValues(beautyMap)
        // specId 0 marks a custom spec, sent as CustomParams built from photoParams; format!!
        // throws if unset. Both forms pass beautify = false.
        val request = if (spec.photoParams.specId == 0) {
            val customParams = CustomParams(
                    listOf(spec.photoParams.fileSize[0]?.toInt(), spec.photoParams.fileSize[1]?.toInt()),
                    spec.photoParams.dpi,
                    spec.photoParams.format!!,
                    listOf(spec.photoParams.pxSize[0].toInt(), spec.photoParams.pxSize[1].toInt()),
                    spec.photoParams.backgroundColor,
                    spec.photoParams.specName)
            AlgorithmRequest(
                    imageKey = imageKey,
                    beautifyLoadMap = beautifyLoadMap,
                    clothSetFileName = clothKey?.let { listOf(it) },
                    beautify = false,
                    customParams = customParams)
        } else {
            AlgorithmRequest(spec.photoParams.specId, imageKey, beautifyLoadMap, clothKey?.let { listOf(it) }, false)
        }
        imageProcess.process(request)
    }

    private fun initDrawables() {
        iconResourceMap.apply {
            put(editBackground, listOf(R.drawable.icon_background, R.drawable.icon_background_selected))
            put(beautify, listOf(R.drawable.icon_beautify, R.drawable.icon_beautify_selected))
            put(cloth, listOf(R.drawable.icon_cloth, R.drawable.icon_cloth_selected))
        }
    }

    //改变背景按钮被点击
    private fun selectBackground() {
        // Each select method shows one panel, tints only its own tab and shows the bottom buttons.
        currentView = regionAnimator.showOnly(backdropRegion)    //转移界面
        editBackground.apply { tintView(this, true) }       //改变自己的颜色
        beautify.apply { tintView(this, false) }            //改变beautify的颜色
        cloth.apply { tintView(this, false) }               //改变cloth的颜色
        bottomButtons.visibility = View.VISIBLE
    }

    //美颜按钮被点击
    private fun selectBeautify() {
        currentView = regionAnimator.showOnly(beautifyRegion)
        editBackground.apply { tintView(this, false) }
        beautify.apply { tintView(this, true) }
        cloth.apply { tintView(this, false) }
        bottomButtons.visibility = View.VISIBLE
    }

    //换装按钮被点击
    private fun selectCloth() {
        currentView = regionAnimator.showOnly(changeClothRegion)
        editBackground.apply { tintView(this, false) }
        beautify.apply { tintView(this, false) }
        cloth.apply { tintView(this, true) }
        bottomButtons.visibility = View.VISIBLE
    }


    //初始化背景颜色列表
    private fun loadContentLayoutBackdrops() {
        backdrops.addAll(spec.photoParams.backgroundColor)
        // Tapping a color stores its index and re-renders.
        backdropList.setColors(backdrops, R.layout.color_item_bigger, {
            position = it
            showImage()
        }, null)
        // Picks the middle color of at most the first seven: 7 colors → (7+1)/2−1 = 3; 4 → 1; 10
        // is capped to 7 → 3.
        position = (backdrops.size.coerceAtMost(7) + 1) / 2 - 1  //选中中间的颜色
        backdropList.select(position)

        //当背景只有一种时隐藏标题
        if (backdrops.size < 2) backdropTitle.text = " "

        showImage()
    }

    //初始化美颜items
    private fun initBeautifyItems() {
        // item remembers the last tapped beauty entry, so reset knows whether a second slider is
        // in use.
        val beautifyAdapter = BeautifyAdapter(this)
        var item: BeautifyItem? = null
        beautifyItems.adapter = beautifyAdapter
        beautifyItems.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Opens the detail panel with one slider, or two when the item has children, using only
        // children 0 and 1, and hides the bottom buttons.
        beautifyAdapter.onClick = {
            item = it
            beautified = true           //点击美颜条目后自动恢复美颜效果开启状态
            showBeautifySwitch()
            currentView = regionAnimator.showOnly(beautifyDetailRegion)
            if (null == it.children) {
                secondSeekLayout.visibility = View.GONE
                initBar(firstSeekLayout, it)
            } else {
                secondSeekLayout.visibility = View.VISIBLE
                initBar(firstSeekLayout, it.children!![0])
                initBar(secondSeekLayout, it.children!![1])
            }
            bottomButtons.visibility = View.GONE
        }

        //美颜开关按钮点击
        beautifySwitch.setOnClickListener {
            // Flipping the switch re-applies or removes beauty through resolveTint, which in
            // non-printable mode sends a request.
            beautified = !beautified
            resolveTint()
        }

        //微调界面退出
        hideBeautifyDetail.setOnClickListener { selectBeautify() }

        // beautified starts true, so this applies beautifyMap once at startup.
        resolveTint()

        //恢复默认值
        resetBeautify.setOnClickListener {
            // Restores the sliders shown for the last item, then returns to the beauty panel.
            firstSeekLayout.reset()
            if (null != item?.children)
                secondSeekLayout.reset()
            selectBeautify()
        }
    }

    private fun initClothes() {
        val clothList: MutableList<Cloth> = mutableListOf()
        // The adapter is given clothList itself, so clearing and refilling that list and then
        // notifying updates the display.
        val clothAdapter = ClothAdapter(this, clothList, disposables)

        this.clothList.adapter = clothAdapter
        this.clothList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Selecting a cloth sends a request, with beautifyMap only in non-printable mode, then
        // marks the switch as clothed.
        clothAdapter.onClothSelected = {
            if (isprevi) reportClick("15")
            showClothesDialog(spec, it.clothesKey, if (PhotoComposer.isPrintable()) null else beautifyMap)
            clothSwitch.uncheck()
            clothSwitch.image = drawable(R.drawable.icon_cloth_on)!!
        }

        val clothKeys = clothMap.keys.toList()
        // The first category is shown at start; an empty map leaves the list empty.
        clothKeys.firstOrNull()?.let { clothList.addAll(clothMap[it]!!) }
        clothAdapter.clear()
        clothAdapter.notifyDataSetChanged()

        val categoryAdapter = ClothCategoryAdapter(this, clothKeys)
        // A category tap looks up clothKeys[index] and replaces the list contents in place.
        categoryAdapter.action = {
            clothMap[clothKeys[it]]!!.also {
                clothList.clear(); clothList.addAll(it)
                clothAdapter.clear()
                clothAdapter.notifyDataSetChanged()
            }
        }

        clothCategories.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        clothCategories.adapter = categoryAdapter

        clothSwitch.centerInside()
        clothSwitch.image = drawable(R.drawable.icon_cloth_off)!!
        clothSwitch.text = "无正装"

        // Removing clothing reverts locally in printable mode; otherwise it requests again with no
        // key and the last online beauty map.
        clothSwitch.setOnClickListener {      //点击自然关闭换装
            if (clothed) {
                clothSwitch.check()
                clothed = false
                clothAdapter.clear()
                currentClothKey = null
                PhotoComposer.resetBackSource()
                if (PhotoComposer.isPrintable()) {
                    PhotoComposer.setUseBackSource(false)
                    changeBeautifyState(false)
                } else {
                    showClothesDialog(spec, null, beautifyMapOnline)
                }
                clothSwitch.image = drawable(R.drawable.icon_cloth_off)!!
            }
        }
        // Starts checked, meaning no clothing.
        clothSwitch.check()
    }

    override fun onBackPressed() {
        // Only the "确认放弃" button closes the activity; "继续操作" just dismisses.
        TwoButtonAlertDialog.Builder(this)
                .title("您确定放弃当前证件照吗")
                .ok("继续操作") {}
                .cancel("确认放弃") { super.onBackPressed() }
                .build().show()
    }

    private fun showFirst() {
        // Posted to the view's queue so the first panel is selected after onCreate's setup has
        // finished.
        backdropRegion.post {
            regionAnimator.showOnly(backdropRegion)
            editBackground.apply { tintView(this, true) }
            beautify.apply { tintView(this, false) }
            cloth.apply { tintView(this, false) }
            bottomButtons.visibility = View.VISIBLE
        }
    }

    private fun showImage() {
        // Without a current backdrop there is no image to render, so an error is shown and the
        // activity closes without confirmation.
        if (null != PhotoComposer.getCurrentBackdrop()) {
            val image = PhotoComposer.renderBackdrop(backdrops[position], this, spec)
            images.showImages(image, null)
        } else {
            ToastUtil.showError(Throwable("图片获取失败，请重新制作"))
            super.onBackPressed()
        }
    }

    private fun setViews() {
        // pxSize[0] and pxSize[1] are shown as the X and Y sizes.
        images.showX(spec.photoParams.pxSize[0])
        images.showY(spec.photoParams.pxSize[1])
        if (spec.photoParams?.can_custom_text == true) {
            //如果标准可以定制化
            custom.visibility = View.VISIBLE
        }
        regionAnimator.addView(backdropRegion)
        regionAnimator.addView(beautifyRegion)
        regionAnimator.addView(beautifyDetailRegion)
        regionAnimator.addView(changeClothRegion)

        //初始化三个底部按钮
        editBackgroundButton.setOnClickListener { selectBackground() }

        beautifyButton.setOnClickListener { selectBeautify() }

        clothButton.setOnClickListener { selectCloth() }

        clothPanelAnimator.addView(changeClothShowRegion)
        clothPanelAnimator.addView(loadView)
        clothPanelAnimator.showOnly(loadView)
        loadView.showLoading()

        // Built once. Cancel clears the custom text only while edittxt does not read "修改文字", which
        // happens only before a text has been confirmed.
        if (inputAlertDialog == null) {
            inputAlertDialog = InputAlertDialog.Builder(this).apply {
                title("添加文字")
                message("请输入（文字不超过30个）")
                cancel("取消") {
                    if (edittxt.text.toString() != "修改文字") {
                        PhotoComposer.customText = ""
                        showImage()
                    }
                }
                ok("确认") {
                    edittxt.text = "修改文字"
                    PhotoComposer.customText = it
                    showImage()
                }
            }.build()
        }

        custom.setOnClickListener {
            inputAlertDialog?.show()
        }
    }

    private fun toPreview() {
        isprevi = true
        // These extra keys must match what the preview activity reads.
        startActivity(Intent(this, GlobalConfig.previewActivity)
                .putExtra("currentPosition", position)
                .putExtra("spec", spec)
                .putExtra("image key", imageKey)
                .putExtra("cloth key", currentClothKey)
                .putExtra("beauty map", beautifyMapOnline)
        )
    }

    // Throws if the view is not in iconResourceMap; this@ is needed because the parameter named
    // selected shadows the color field.
    private fun tintView(view: TextView, selected: Boolean) {
        view.setCompoundDrawablesWithIntrinsicBounds(
                drawable(iconResourceMap[view]!![if (selected) 1 else 0]), null, null, null)
        view.setTextColor(if (selected) this@PictureEditActivity.selected else unselected)
    }


    private fun initBar(barLayout: SeekLayout, item: BeautifyItem) {
        val name = item.name
        val order = item.order
        val span = item.span
        // The slider starts from the stored value, or 0 if the key is absent.
        val default = beautifyMap[item.key] ?: 0

        // Every slider change turns beauty on, stores the value and re-applies the whole map,
        // which in non-printable mode sends a request each time.
        barLayout.initStatus(name, default, order, span) {
            beautified = true
            showBeautifySwitch()
            beautifyMap[item.key] = it
            beautify(beautifyMap)
        }
    }


    private fun beautify(beautifyMap: HashMap<String, Int>?) {
        // Printable mode applies the params locally; otherwise the server request keeps
        // currentClothKey so the clothing stays.
        if (PhotoComposer.isPrintable()) {
            PhotoComposer.setBeautyParamsMap(beautifyMap)
            showImage()
        } else
            showClothesDialog(spec, currentClothKey, beautifyMap)
    }

    private fun showBeautifySwitch() {
        if (beautified) {
            //美颜状态
            beautifySwitchName.setTextColor(color(R.color.Text_3))
            beautifySwitchIcon.setImageResource(R.drawable.icon_beautify_on)
        } else {
            //普通状态
            beautifySwitchName.setTextColor(color(R.color.colorAccent))
            beautifySwitchIcon.setImageResource(R.drawable.icon_beautify_off)
        }
    }

    private fun resolveTint() {
        showBeautifySwitch()

        // Passing null clears the local params in printable mode, or requests an image without
        // beauty params otherwise.
        if (beautified) beautify(beautifyMap) else beautify(null)
    }
}
