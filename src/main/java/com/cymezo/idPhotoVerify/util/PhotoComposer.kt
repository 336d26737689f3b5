/*
 * Holds the bitmaps of an ID-photo editing flow in one shared object and composes them into output
 * images. Setters such as setFigure, setOriginBack, setBackSource, setBeautyEnabled and
 * setUseBackSource each repoint current, and the render methods read it. renderBackdrop paints
 * current over a vertical gradient, and composeOnBack paints it over another bitmap; either one
 * may beautify the figure, add a caption, and store the result in composeResult. renderPaper,
 * renderMarry and renderFigure dereference composeResult with !!, so one of those two calls must
 * come first. They then tile that result onto a fixed 898×603 white sheet with cut lines.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.Log
import com.braviro.Beauty
import com.braviro.FairLevel
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.model.http.BackgroundResponse
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.MarrySpec
import com.cymezo.idPhotoVerify.model.http.Spec
import java.nio.ByteBuffer

/**
 * A singleton, so every caller reads and writes the same fields.
 */
object PhotoComposer {

    /**
     * 抠图前图片
     *
     */
    private var originBack: Bitmap? = null

    /**
     * Keeps insertion order. getBackgroundMap returns this same mutable map, so edits made through
     * it show up here.
     */
    val bitmapsByName: MutableMap<String, Bitmap> = LinkedHashMap()
    val bitmapsByIndex: MutableMap<Int, Bitmap> = LinkedHashMap()

    /**
     * 换证件照底
     */

    private var backSource: Bitmap? = null
    private var backPreview: Bitmap? = null

    /**
     * 透明背景
     */
    var alphaBack: Bitmap? = null
        get() {
            // Lazily builds a mutable ALPHA_8 copy of current on first read and caches it until it
            // is set to null. With no current it returns an empty bitmap without caching it, so a
            // later read copies whatever current is then.
            val source = current ?: return BitmapUtil.createEmptyBitmap()
            field = field ?: source.copy(Bitmap.Config.ALPHA_8, true)
            return field!!
        }
        private set
    private var composeResult: Bitmap? = null
    private var paperBack: Bitmap? = null
    var backgroundResponse: BackgroundResponse? = null
        private set
    var printable: Boolean = true

    /**
     * 当前图片 (可能会随beauty改变)
     */
    var current: Bitmap? = null
        private set

    /**
     * 美颜后的合影
     */
    private var marryBeauty: Bitmap? = null

    /**
     * 未美颜的合影
     */
    private var marryNoBeauty: Bitmap? = null
    /**
     * Scratch buffers for splitRgbAndAlpha and packRgbWithAlpha. They are allocated on first use
     * and reused afterwards, so their sizes follow the first bitmap processed after reset.
     */
    private var rgb: ByteArray? = null
    private var alpha: ByteArray? = null
    private var argb: ByteArray? = null
    private var figure: Bitmap? = null
    private var useBackSource = false

    var customText: String? = ""
    var beautyParams: Map<String, Int>? = null
    /**
     * Passed to the beauty library. It must be set through setDecodedPixels before a beautified
     * render; otherwise beautify fails and the unbeautified figure is used.
     */
    private var decodedPixels: ByteArray? = null
    /**
     * Every spec position and pixel size is divided by this before drawing on the sheet, so a
     * pxSize of 358 becomes a 179 px tile.
     */
    private const val SCALE = 2f
    private var decodedBack: Bitmap? = null
    private var beautyEnabled = false

    /**
     * Clears the per-photo state so the alphaBack getter and the scratch buffers rebuild on next
     * use. figure, the two marry bitmaps, beautyEnabled, backgroundResponse and the two maps are
     * left as they are.
     */
    fun reset() {
        alphaBack = null
        originBack = null
        backSource = null
        current = null
        composeResult = null
        paperBack = null
        beautyParams = null
        alpha = null
        rgb = null
        argb = null
        decodedPixels = null
        useBackSource = false
        customText = ""
    }

    fun setBackgroundResponse(backgroundResponse: BackgroundResponse) {
        this.backgroundResponse = null
        this.backgroundResponse = backgroundResponse
    }

    fun setImageGroup(backgroundResponse: BackgroundResponse) = setBackgroundResponse(backgroundResponse)

    fun getBackgroundMap() = bitmapsByName

    fun getBeautyMap() = beautyParams

    fun isPrintable() = printable

    fun getCurrentBackdrop() = current

    /**
     * True once beauty parameters or a replacement background source have been stored; reset
     * clears both.
     */
    fun hasLocalEdits() = beautyParams != null || backSource != null

    /**
     * Stores the result, which makes it the input for the later sheet layouts.
     */
    fun composeOnBack(back: Bitmap?): Bitmap {
        composeResult = drawOnCurrent(back)
        return composeResult!!
    }

    fun setFigure(figureBitmap: Bitmap) {
        figure = figureBitmap
        this.current = figure
    }

    fun setMarryBeauty(marryBeauty: Bitmap) {
        this.marryBeauty = marryBeauty
    }

    fun drawOnCurrent(back: Bitmap?): Bitmap {
        return drawCentered(back, current!!)
    }


    fun setMarryNoBeauty(marryNoBeauty: Bitmap) {
        this.marryNoBeauty = marryNoBeauty
    }

    /**
     * Switches current to the new source but leaves useBackSource unchanged until setUseBackSource
     * is called.
     */
    fun setBackSource(back: Bitmap) {
        this.backSource = back
        this.current = this.backSource
    }

    fun setOriginBack(originBack: Bitmap) {
        this.originBack = originBack
        this.current = originBack
    }

    fun setBeautyEnabled(enabled: Boolean) {
        beautyEnabled = enabled
        // If the matching marry bitmap was never set, current becomes null, and a later render
        // that reads current!! throws.
        current = if (beautyEnabled) marryBeauty else marryNoBeauty
    }

    fun setUseBackSource(enabled: Boolean) {
        useBackSource = enabled
        // Turning this off falls back to the pre-cutout image.
        this.current = if (useBackSource) backSource else originBack
    }

    /**
     * Clears the stored source first, so current ends up on originBack.
     */
    fun resetBackSource() {
        backSource = null
        setUseBackSource(false)
    }

    fun isUseBackSource(): Boolean {
        return useBackSource
    }

    fun hasBackSource(): Boolean {
        return backSource != null
    }

    fun renderBackdrop(backdrop: Backdrop, context: Context, spec: Spec): Bitmap {
        // Always renders into a new bitmap sized like current and keeps it for the sheet layouts.
        composeResult = renderBackdropOn(null, backdrop, context, spec)
        return composeResult!!
    }

    /**
     * With a non-null target, the backdrop is drawn into that bitmap in place. Unlike
     * renderBackdrop, this does not update composeResult.
     */
    fun renderBackdropOn(target: Bitmap?, backdrop: Backdrop, context: Context, spec: Spec): Bitmap {
        return applyBackdrop(target, current!!, backdrop, context, spec)
    }

    /**
     * Needs composeResult from renderBackdrop or composeOnBack.
     */
    fun renderMarry(spec: MarrySpec): Bitmap {
        return layoutMarry(composeResult!!, spec)
    }

    fun renderFigure(spec: FigureResult): Bitmap {
        return layoutFigure(composeResult!!, spec)
    }

    fun renderPaper(spec: Spec): Bitmap {
        return layoutPaper(composeResult!!, spec)
    }

    private val textPaint = Paint().apply {
        applySmoothPaint(this)
        textAlign = Paint.Align.RIGHT
        textSize = 32f
    }

    private fun layoutPaper(back: Bitmap, spec: Spec): Bitmap {
        // Builds a white 898×603 sheet; printable specs get tiled copies, and others get only a
        // notice line.
        val paper = Bitmap.createBitmap(898, 603, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(paper)
        canvas.drawColor(Color.WHITE)
        val paintRect = Paint().also {
            applySmoothPaint(it)
            it.strokeWidth = 1f
            it.style = Paint.Style.FILL
        }
        // When isPrint is true, placeParams must be non-null.
        if (spec.photoParams.isPrint) {
            val scaled = scaleForPrint(back, spec)
            val params = spec.photoParams.placeParams!!.params
            drawCutLines(params, canvas, scaled.width, scaled.height, paintRect)
            drawPhotos(scaled, params, canvas, paintRect)
            paintRect.color = Color.BLACK
            paintRect.textSize = 18f
            canvas.drawText("请 使 用 六 寸 相 纸 打 印", 683f, 568f, paintRect)
        } else {
            paintRect.color = Color.BLACK
            paintRect.textSize = 30f
            canvas.drawText("此 规 格 不 支 持 冲 印", 550f, 528f, paintRect)
        }

        return paper
    }

    /**
     * Each scale factor is the spec size halved over the source size. For example, a 716×882
     * source with pxSize 716×882 gets 0.5 on both axes and becomes a 358×441 tile. postScale runs
     * after the rotation, so when rotating, the x factor applies to what was the source height.
     */
    private fun scaleForPrint(back: Bitmap, spec: Spec): Bitmap {
        val matrix = Matrix()
        if (spec.photoParams.placeParams!!.isRotate) {
            matrix.postRotate(270f)
        }
        matrix.postScale(
            spec.photoParams.pxSize[0].toFloat() / SCALE / back.width,
            spec.photoParams.pxSize[1].toFloat() / SCALE / back.height
        )
        return Bitmap.createBitmap(back, 0, 0, back.width, back.height, matrix, true)
    }

    /**
     * Same scaling as scaleForPrint, using the marry spec's custom_size and
     * place_params.is_rotate.
     */
    private fun scaleForMarry(back: Bitmap, spec: MarrySpec): Bitmap {
        val matrix = Matrix()
        if (spec.place_params.is_rotate) {
            matrix.postRotate(270f)
        }
        matrix.postScale(
            spec.custom_size[0] / SCALE / back.width,
            spec.custom_size[1] / SCALE / back.height
        )
        return Bitmap.createBitmap(back, 0, 0, back.width, back.height, matrix, true)
    }

    /**
     * Same scaling as scaleForPrint, using the figure result's px_size and is_rotate.
     */
    private fun scaleForFigure(back: Bitmap, result: FigureResult): Bitmap {
        val matrix = Matrix()
        if (result.is_rotate) {
            matrix.postRotate(270f)
        }
        matrix.postScale(result.px_size[0] / SCALE / back.width, result.px_size[1] / SCALE / back.height)
        return Bitmap.createBitmap(back, 0, 0, back.width, back.height, matrix, true)
    }

    /**
     * Unlike layoutPaper, this always tiles, with no printable check.
     */
    private fun layoutMarry(back: Bitmap, spec: MarrySpec): Bitmap {
        val paper = Bitmap.createBitmap(898, 603, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(paper)
        canvas.drawColor(Color.WHITE)
        val paintRect = Paint().also {
            applySmoothPaint(it)
            it.strokeWidth = 1f
            it.style = Paint.Style.FILL
        }
        val scaled = scaleForMarry(back, spec)
        val params = spec.place_params.params
        drawCutLines(params, canvas, scaled.width, scaled.height, paintRect)
        drawPhotos(scaled, params, canvas, paintRect)
        paintRect.color = Color.BLACK
        paintRect.textSize = 18f
        canvas.drawText("请 使 用 六 寸 相 纸 打 印", 683f, 568f, paintRect)
        return paper
    }

    private fun layoutFigure(back: Bitmap, result: FigureResult): Bitmap {
        val paper = Bitmap.createBitmap(898, 603, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(paper)
        canvas.drawColor(Color.WHITE)
        val paintRect = Paint().also {
            applySmoothPaint(it)
            it.strokeWidth = 1f
            it.style = Paint.Style.FILL
        }
        val scaled = scaleForFigure(back, result)
        val params = result.params
        drawCutLines(params, canvas, scaled.width, scaled.height, paintRect)
        drawPhotos(scaled, params, canvas, paintRect)
        paintRect.color = Color.BLACK
        paintRect.textSize = 18f
        canvas.drawText("请 使 用 六 寸 相 纸 打 印", 683f, 568f, paintRect)
        return paper
    }

    /**
     * Each params entry is an [x, y] position that is halved before use. A white frame 8 px wider
     * on every side is drawn under each tile, and it hides the cut lines drawn earlier. For
     * example, [100, 60] with a 179×221 tile fills 42..237 × 22..259, then places the tile at 50,
     * 30.
     */
    private fun drawPhotos(
        scaled: Bitmap,
        params: List<List<Int>>,
        canvas: Canvas,
        paint: Paint
    ) {
        paint.color = Color.WHITE
        for (it in params) {
            val left = it[0].toFloat() / SCALE
            val top = it[1].toFloat() / SCALE
            val rect = RectF(
                left, top, left + scaled.width, top + scaled.height
            )
            rect.inset(-8f, -8f)
            canvas.drawRect(rect, paint)

            canvas.drawBitmap(scaled, left, top, paint)
        }
    }

    /**
     * For each position, draws four full-width or full-height lines through the tile's edges, so
     * the lines reach the sheet borders and guide cutting.
     */
    private fun drawCutLines(
        params: List<List<Int>>,
        canvas: Canvas,
        scaledWidth: Int,
        scaledHeight: Int,
        paint: Paint
    ) {
        paint.strokeWidth = 2f
        for (it in params) {
            // Reset on each pass, because the two-tile branch below switches the paint to white.
            paint.color = Color.rgb(0x42, 0x42, 0x42)
            val left = it[0].toFloat() / SCALE
            val top = it[1].toFloat() / SCALE
            canvas.drawLine(0f, top, 898f, top, paint)
            canvas.drawLine(left, 0f, left, 603f, paint)
            canvas.drawLine(0f, top + scaledHeight, 898f, top + scaledHeight, paint)
            canvas.drawLine(left + scaledWidth, 0f, left + scaledWidth, 603f, paint)
            // With exactly two positions, fills a white block from the first tile's top-left to
            // the second tile's bottom-right, plus an 8 px margin. This clears the lines that run
            // between the two tiles.
            if (params.size == 2) {
                val rect = RectF(
                    params[0][0] / SCALE,
                    params[0][1] / SCALE,
                    params[1][0] / SCALE + scaledWidth,
                    params[1][1] / SCALE + scaledHeight,
                )
                rect.inset(-8f, -8f)
                paint.color = Color.WHITE
                canvas.drawRect(rect, paint)
            }
        }
    }


    /**
     * The gradient fills the whole canvas, and the figure is drawn over it, so transparent pixels
     * show the gradient. A caption, if set, goes onto a separate copy.
     */
    private fun applyBackdrop(target: Bitmap?, back: Bitmap, backdrop: Backdrop, context: Context, spec: Spec): Bitmap {
        val width = back.width
        val height = back.height
        // The size always comes from back, even when a target is given.
        val backdropApplied = target ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Log.i("123", "${back.width}:${back.height}")
        // beautify returns null on any failure, so the plain figure is used instead.
        val beautified = if (beautyParams != null) beautify(beautyParams!!, back) ?: back else back
        val canvas = Canvas(backdropApplied)
        // A vertical gradient from the start color at the top to the end color at the bottom;
        // CLAMP holds the end colors outside that range.
        val gradient = LinearGradient(
            0f,
            0f,
            0f,
            height.toFloat(),
            backdrop.realStartColor(),
            backdrop.realEndColor(),
            Shader.TileMode.CLAMP
        )
        val backdropPaint = Paint().also {
            applySmoothPaint(it)
            it.shader = gradient
        }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backdropPaint)
        canvas.drawBitmap(beautified, 0f, 0f, Paint().also { applySmoothPaint(it) })
        LogUtil.log("beautifyMap $beautyParams")
        if (customText?.isNotEmpty() == true) {
            val textPaint = Paint().also {
                applySmoothPaint(it)
                it.typeface = App.instance.typeface
                it.textAlign = Paint.Align.CENTER
            }
            // Scales the spec's text-box height from spec pixels to this bitmap. For example, a
            // box of 60 with pxSize[1] 441 on an 882 px bitmap gives a 120 px band and a starting
            // text size of 96. A missing box height gives 0.
            val textHeight =
                ((spec.photoParams.custom_text_box_height ?: 0) * (height.toFloat() / spec.photoParams.pxSize[1].toFloat()))
            textPaint.textSize = 4 * textHeight / 5
            // The caption goes on a new bitmap, so the target, or backdropApplied, keeps no
            // caption, and the returned bitmap is not the target.
            val resultImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val resultCanvas = Canvas(resultImage)
            LogUtil.log(
                ((spec.photoParams.custom_text_box_height ?: 0).toFloat()).toString() + ":" + textHeight.toString()
            )
            resultCanvas.drawBitmap(backdropApplied, null, Rect(0, 0, width, height), textPaint)
            val textBackPaint = Paint().apply {
                color = Color.WHITE
                style = Paint.Style.FILL
            }
            resultCanvas.drawRect(0f, height - textHeight, width.toFloat(), height.toFloat(), textBackPaint)
            // Shrinks the text 2 px at a time until it fits the image width.
            while (textPaint.measureText(customText!!) > width) {
                textPaint.textSize -= 2
            }
            val textFontMetrics = textPaint.fontMetrics
            // Centres the glyph box vertically in the band: the band's middle, plus half of
            // bottom−top, minus bottom gives the baseline.
            val textY = height - textHeight / 2 + textFontMetrics.let { it.bottom - it.top } / 2 - textFontMetrics.bottom
            resultCanvas.drawText(
                customText!!,
                width / 2f,
                textY,
                textPaint
            )
            return resultImage
        }
        return backdropApplied
    }

    /**
     * The result is either a new bitmap the size of src or a mutable copy of target. The source is
     * stretched to the full width (when landscape) or the full height, then centred on the other
     * axis using integer math. For example, 400×300 onto 800×800 gives top = 400 − 150·800/400 =
     * 100 and bottom = 700.
     */
    private fun drawCentered(target: Bitmap?, srcBitmap: Bitmap): Bitmap {
        val width = srcBitmap.width
        val height = srcBitmap.height
        val result = (if (target == null) Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        else target.copy(Bitmap.Config.ARGB_8888, true))!!
        val canvas = Canvas(result)
        val paint = Paint().also {
            applySmoothPaint(it)
        }

        if (width > height) {
            val top = result.height / 2 - height / 2 * result.width / width
            val bottom = result.height / 2 + height / 2 * result.width / width
            canvas.drawBitmap(
                srcBitmap,
                Rect(0, 0, srcBitmap.width, srcBitmap.height),
                Rect(0, top, result.width, bottom),
                paint
            )

        } else {

            val left = result.width / 2 - width / 2 * result.height / height
            val right = result.width / 2 + width / 2 * result.height / height
            canvas.drawBitmap(
                srcBitmap,
                Rect(0, 0, srcBitmap.width, srcBitmap.height),
                Rect(left, 0, right, result.height),
                paint
            )
        }

        return result

    }


    /**
     * Passing null turns off beautification in applyBackdrop and counts toward hasLocalEdits.
     */
    fun setBeautyParamsMap(map: Map<String, Int>?) {
        beautyParams = map
    }

    /**
     * Missing keys count as 0. Any exception, including a null decodedPixels, is logged and yields
     * null.
     */
    private fun beautify(
        map: Map<String, Int>,
        src: Bitmap?,
    ): Bitmap? {
        val level = FairLevel(
            (map["leyelarge"] ?: 0).toDouble(),
            (map["reyelarge"] ?: 0).toDouble(),
            (map["mouthlarge"] ?: 0).toDouble(),
            (map["skinwhite"] ?: 0).toDouble(),
            (map["skinsoft"] ?: 0).toDouble(),
            (map["coseye"] ?: 0).toDouble(),
            (map["facelift"] ?: 0).toDouble()
        )
        var dst: Bitmap? = null
        try {
            LogUtil.log(Beauty.BeautyVersion().toString())
            val beauty = Beauty()
            dst = beauty.beauty(level, decodedPixels!!, src)

        } catch (e: java.lang.Exception) {
            LogUtil.log(e.toString())
        }
        return dst
    }

    fun setDecodedPixels(decode: ByteArray) {
        decodedPixels = decode
    }

    /**
     * Assumes 4 bytes per pixel, read as R,G,B,A. It writes the colour bytes reordered to B,G,R
     * and the alpha bytes to their own array.
     */
    private fun splitRgbAndAlpha(bitmap: Bitmap) {
        val buffer = ByteBuffer.allocate(bitmap.byteCount)
        bitmap.copyPixelsToBuffer(buffer)
        val raw = buffer.array()
        rgb = rgb ?: ByteArray(raw.size / 4 * 3)
        alpha = alpha ?: ByteArray(raw.size / 4 * 1)
        for (i in 0 until raw.size / 4) {
            val r = raw[i * 4 + 0]
            val g = raw[i * 4 + 1]
            val b = raw[i * 4 + 2]
            val a = raw[i * 4 + 3]
            rgb!![i * 3 + 0] = b
            rgb!![i * 3 + 1] = g
            rgb!![i * 3 + 2] = r
            alpha!![i] = a
        }
    }

    /**
     * Reverses splitRgbAndAlpha, rebuilding interleaved R,G,B,A bytes. It needs both rgb and alpha
     * to have been filled first.
     */
    private fun packRgbWithAlpha() {
        argb = argb ?: ByteArray(rgb!!.size / 3 * 4)
        for (i in 0 until rgb!!.size / 3) {
            argb!![i * 4 + 0] = rgb!![i * 3 + 2]
            argb!![i * 4 + 1] = rgb!![i * 3 + 1]
            argb!![i * 4 + 2] = rgb!![i * 3 + 0]
            argb!![i * 4 + 3] = alpha!![i]
        }
    }

}
