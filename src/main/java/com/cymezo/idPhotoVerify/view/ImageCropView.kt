/*
 * Shows a bitmap behind a darkened mask with a clear crop window whose aspect ratio matches the
 * target size, and lets the user drag it with one finger and pinch-zoom it with two.
 * calculateMaskBounds fits the window inside the view's padding, and trans rebuilds transMatrix
 * from a zoom and an offset relative to that window. Every gesture edits transMatrix directly,
 * then reads the zoom and offset back out of it and clamps them. initMask needs both the view size
 * and the target size before it does anything, so setTarget and onSizeChanged can arrive in either
 * order; croppedImage needs setImage to have run first.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.view.maskedit.adjustNumber
import com.cymezo.idPhotoVerify.view.maskedit.calculateDistance
import com.cymezo.idPhotoVerify.view.maskedit.center
import com.cymezo.idPhotoVerify.view.maskedit.getMatrixValue
import kotlin.math.max
import kotlin.math.min

class ImageCropView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * Draws both the backdrop and the mask path.
     */
    private lateinit var maskColorPaint: Paint
    private var maskPath = Path()
    private var image: Bitmap? = null
    private var imageHeight = 0
    private var imageWidth = 0
    private var viewHeight = 0
    private var viewWidth = 0
    private lateinit var imagePaint: Paint
    private var transMatrix = Matrix()
    private var values = FloatArray(9)
    private var targetWidth = 0
    private var targetHeight = 0
    /**
     * View pixels per target pixel; 0 means the padding left no room for the crop window.
     */
    private var targetScaleRatio = 0F
    /**
     * Last nonzero targetScaleRatio, used by targetScaleRatio() while the window is collapsed.
     */
    private var oldTargetScaleRatio = 1F
    /**
     * User zoom on top of the fit ratio, used when the matrix is rebuilt from scratch.
     */
    private var scaleRatio = 1F
    private var padding = 0F
    private var inTouch = false
    private var secondFingerTouched = false
    private var touchDistance = 0.0
    private var startX = 0F
    private var startY = 0F
    private var offsetX = 0F
    private var offsetY = 0F
    /**
     * Replaced in setImage by the larger of the two target-to-image size ratios.
     */
    private var scaleMin = SCALE_MIN
    private var defaultScale = 1F
    /**
     * The crop window in view coordinates.
     */
    private var imageRegion = RectF()
    private var fillColor = 0

    var onPaddingCalculated: ((RectF) -> Unit)? = null

    init {
        maskColorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        maskColorPaint.isFilterBitmap = true
        val a = context.obtainStyledAttributes(attrs, R.styleable.ImageCropView)
        val maskColor = a.getColor(R.styleable.ImageCropView_mask, 0xCC000000.toInt())
        padding = a.getDimension(R.styleable.ImageCropView_padding, 0F)
        fillColor = a.getColor(R.styleable.ImageCropView_fill, 0xFF7F7F7F.toInt())
        a.recycle()
        maskColorPaint.color = maskColor
        imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        imagePaint.isFilterBitmap = true
    }

    /**
     * Keeps the image covering the window after a drag or pinch. The lowest allowed offset puts
     * the image's far edge on the window's far edge, and 0 puts its near edge on the near edge.
     * For example, a 525-wide window, a 600 px image, a ratio of 1.75 and a zoom of 1 give 525 -
     * 1050 = -525, so the x offset is kept between -525 and 0.
     */
    private fun adjustOffset() {
        val oldOffsetX = getOffsetX()
        val oldOffsetY = getOffsetY()
        val scale = getScale()
        val newOffsetX = imageRegion.width() - imageWidth * targetScaleRatio * scale
        val newOffsetY = imageRegion.height() - imageHeight * targetScaleRatio * scale
        val adjustOffsetX = adjustNumber(newOffsetX, 0F, oldOffsetX)
        val adjustOffsetY = adjustNumber(newOffsetY, 0F, oldOffsetY)
        trans(scale, adjustOffsetX, adjustOffsetY)
    }

    /**
     * Runs when the window has collapsed to a point. It snaps the offset per axis by drag
     * direction to either minus the zoomed image size or the target size, then scales that by the
     * last usable ratio.
     */
    private fun adjustOffsetWhileRatioIsZero(moveX: Float, moveY: Float) {
        val oldOffsetX = getOffsetX()
        val oldOffsetY = getOffsetY()
        var newOffsetX = oldOffsetX
        var newOffsetY = oldOffsetY
        if (moveX < 0) {
            newOffsetX = -imageWidth * scaleRatio
        }
        if (moveY < 0) {
            newOffsetY = -imageHeight * scaleRatio
        }
        if (moveX > 0) {
            newOffsetX = targetWidth.toFloat()
        }
        if (moveY > 0) {
            newOffsetY = targetHeight.toFloat()
        }
        trans(scaleRatio, newOffsetX * oldTargetScaleRatio, newOffsetY * oldTargetScaleRatio)
    }

    /**
     * Picks the largest ratio at which the target fits inside the padded view and centres the
     * window. For a 1000x800 view, 50 padding and a 300x400 target, ratioW = 3 and ratioH = 1.75,
     * so the window is 525x700 at left 237.5 and top 50.
     */
    private fun calculateMaskBounds() {
        if (targetScaleRatio != 0F) {
            oldTargetScaleRatio = targetScaleRatio
        }

        //根据边框距离计算剪裁区域
        val ratioW = (1f * (viewWidth - padding * 2)) / targetWidth
        val ratioH = (1f * (viewHeight - padding * 2)) / targetHeight

        targetScaleRatio = min(ratioW, ratioH)
        val width = targetScaleRatio * targetWidth
        val height = targetScaleRatio * targetHeight
        val left = (this.viewWidth - width) / 2
        val top = (this.viewHeight - height) / 2
        this.imageRegion.set(left, top, left + width, top + height)
        // The listener gets the fitted window even when the check below then collapses it.
        this.onPaddingCalculated?.invoke(imageRegion)
        if (padding * 2 >= viewHeight || padding * 2 >= viewWidth) {
            imageRegion.set(
                (viewWidth / 2).toFloat(),
                (viewHeight / 2).toFloat(),
                (viewWidth / 2).toFloat(),
                (viewHeight / 2).toFloat()
            )
            targetScaleRatio = 0F//目标比例置零，后面绘制不能绘制
        }
    }

    private fun getOffsetX() = getMatrixValue(transMatrix, values, Matrix.MTRANS_X) - imageRegion.left

    private fun getOffsetY() = getMatrixValue(transMatrix, values, Matrix.MTRANS_Y) - imageRegion.top

    /**
     * Dividing by the fit ratio leaves only the user's zoom.
     */
    private fun getScale() = getMatrixValue(transMatrix, values, Matrix.MSCALE_X) / targetScaleRatio()

    private fun initMask(ifCalculateOffset: Boolean) {
        if (viewHeight == 0 || viewWidth == 0 || targetWidth == 0 || targetHeight == 0) return
        calculateMaskBounds()
        initMatrix(ifCalculateOffset)
        setMaskPath()
        invalidate()
    }

    /**
     * With ifCalculateOffset, offsetX/offsetY are taken as target pixels and turned into view
     * pixels.
     */
    private fun initMatrix(ifCalculateOffset: Boolean) {
        if (ifCalculateOffset) {
            trans(scaleRatio, offsetX * targetScaleRatio(), offsetY * targetScaleRatio())
        } else
            trans(scaleRatio, offsetX, offsetY)
    }

    private fun move(event: MotionEvent) {
        val moveX = event.x - startX
        val moveY = event.y - startY
        startX = event.x
        startY = event.y
        // The raw translation is applied first; the adjust calls below read it back from the
        // matrix and rebuild the matrix.
        transMatrix.postTranslate(moveX, moveY)
        if (targetScaleRatio == 0F) {
            adjustOffsetWhileRatioIsZero(moveX, moveY)
        } else {
            adjustOffset()
        }
    }

    private fun scale(event: MotionEvent) {
        if (targetScaleRatio == 0F) return
        val newTouchDistance = calculateDistance(event)
        val centerPoint = center(event)
        // The zoom step is the ratio of the current finger spread to the previous one. A spread
        // going from 100 to 150 with a zoom of 2 asks for 3, so the matrix is scaled by 3 / 2 =
        // 1.5 about the pinch centre.
        val inc = (newTouchDistance / touchDistance).toFloat()
        touchDistance = newTouchDistance
        val oldScale = getScale()
        var newScale = oldScale * inc
        newScale = adjustNumber(scaleMin, SCALE_MAX, newScale)
        val scale = newScale / oldScale
        transMatrix.postScale(scale, scale, centerPoint.x, centerPoint.y)
        adjustOffset()
    }

    private fun setMaskPath() {
        maskPath.reset()
        // The clockwise window inside the counter-clockwise full-view rect, with EVEN_ODD fill,
        // leaves a hole, so only the area outside the window is darkened.
        maskPath.addRect(imageRegion, Path.Direction.CW)
        maskPath.addRect(0F, 0F, viewWidth.toFloat(), viewHeight.toFloat(), Path.Direction.CCW)
        maskPath.fillType = Path.FillType.EVEN_ODD
    }

    /**
     * Keeps zoom maths and cropping usable while the window is collapsed.
     */
    private fun targetScaleRatio(): Float = if (targetScaleRatio == 0F)
        oldTargetScaleRatio
    else
        targetScaleRatio

    /**
     * The image is scaled about its own origin first, then moved so that offset 0 lands it on the
     * window's top-left.
     */
    private fun trans(scale: Float, offsetX: Float, offsetY: Float) {
        transMatrix.reset()
        transMatrix.postScale(scale * targetScaleRatio(), scale * targetScaleRatio())
        transMatrix.postTranslate(imageRegion.left + offsetX, imageRegion.top + offsetY)
    }

    /**
     * The output has the window's size in view pixels. The shift by the window origin maps the
     * window's top-left to (0, 0) of the new bitmap, so only what shows in the window is kept.
     */
    internal fun croppedImage(): Bitmap {
        val width = (targetWidth * targetScaleRatio()).toInt()
        val height = (targetHeight * targetScaleRatio()).toInt()
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val transMatrix = Matrix()
        transMatrix.set(this.transMatrix)
        transMatrix.postTranslate(-imageRegion.left, -imageRegion.top)
        canvas.drawBitmap(image!!, transMatrix, imagePaint)
        return result
    }

    fun getTargetScaleRatio() = targetScaleRatio()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The drawable is stretched over the whole view as a backdrop under the image.
        val bitmap = BitmapFactory.decodeResource(this.context.resources, R.drawable.cut_mask_bg)
        val tempBitmap = Bitmap.createScaledBitmap(bitmap, viewWidth, viewHeight, true)
        canvas.drawBitmap(tempBitmap, 0F, 0F, maskColorPaint)

        canvas.save()
        // Nothing is drawn while the window is collapsed.
        if (image != null && targetScaleRatio != 0F) {
            canvas.concat(transMatrix)
            canvas.drawBitmap(image!!, 0F, 0F, imagePaint)
        }
        canvas.restore()
        canvas.drawPath(maskPath, maskColorPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        initMask(false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // ACTION_MASK strips the pointer index so that secondary-pointer events match.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                secondFingerTouched = false
                inTouch = true
                startX = event.x
                startY = event.y
            }

            MotionEvent.ACTION_MOVE -> {
                if (!inTouch) return true
                if (secondFingerTouched) {
                    scale(event)
                } else {
                    move(event)
                }
                invalidate()
            }

            MotionEvent.ACTION_UP -> {
                inTouch = false
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                inTouch = true
                secondFingerTouched = true
                // Starting spread for the first scale step.
                touchDistance = calculateDistance(event)
            }

            // Lifting one of two fingers stops moves until the next ACTION_DOWN resets
            // startX/startY, so the remaining finger cannot jump the image.
            MotionEvent.ACTION_POINTER_UP -> {
                inTouch = false
                secondFingerTouched = false
            }

            else -> return super.onTouchEvent(event)
        }
        return true
    }

    internal fun setImage(image: Bitmap) {
        this.image = image
        imageWidth = image.width
        imageHeight = image.height

        scaleMin = max(targetWidth * 1F / imageWidth, targetHeight * 1F / imageHeight)
        // Posted so that it runs after any pending layout has set imageRegion. It centres the
        // image in the window at its fitted size, and the offsets are in view pixels.
        post {
            offsetX = (imageRegion.width() - imageWidth * targetScaleRatio()) / 2
            offsetY = (imageRegion.height() - imageHeight * targetScaleRatio()) / 2
            trans(scaleRatio, offsetX, offsetY)
            invalidate()
        }
    }

    internal fun setTarget(target_width: Int, target_height: Int) {
        this.targetWidth = target_width
        this.targetHeight = target_height
        initMask(false)
        invalidate()
    }

    companion object {
        private const val SCALE_MAX = 10F
        private const val SCALE_MIN = 1F
    }
}
