/*
 * Draws a pill-shaped on/off switch whose thumb slides between two horizontal limits while the
 * background fades toward the on color. onMeasure sizes the view and calls initDrawingVal, which
 * computes the thumb limits and places the thumb from isOpen. A click or switch() flips isOpen and
 * calls moveToDest, whose animator updates mLeftFrontWhite and mAlpha and invalidates, so onDraw
 * repaints each frame. The slide listener is invoked only from the animator's end callback, and
 * isOpen is carried across recreation in a saved Bundle.
 */
package com.cymezo.idPhotoVerify.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Looper
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.BitmapUtil
import com.cymezo.idPhotoVerify.util.applySmoothPaint

class SlideSwitch @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0): View(context, attrs, defStyleAttr) {

    /**
     * slide的open值，只做静态设置，外层不能据此调用动画
     */
    var isOpen: Boolean = false
    private var mImageOff: Bitmap? = null
    private var mImageOn: Bitmap? = null
    /**
     * Inset in pixels between the track edge and the thumb on every side; the default 2 is
     * replaced by the rimSize attribute in init.
     */
    private var mRimSize: Int = 2
    private var onSlideListener: ((Boolean) -> Unit)? = null

    private var mMinLeft: Int = 0           // 左边界
    private var mMaxLeft: Int = 0           // 右边界

    private var mRadius: Float = 0f         // 几何坐标信息
    private var mRTViewBackGround: Rect = Rect()
    private var mRTViewFrontWhite : Rect = Rect()
    private var mRFViewFrontWhite : RectF = RectF()
    private var mRFViewBackGround: RectF = RectF()
    private var mLeftFrontWhite: Int = 0
    private var mLeftFrontWhiteBegin : Int = 0
    private var mFrontWhiteColor: Int
    private var mThemeColorOff: Int
    private var mThemeColorOn: Int  // 背景
    private var mTextColorOn: Int
    private var mTextColorOff: Int
    private var mTextOn: String?
    private var mTextOff: String?
    private var mTextSize: Int
    /**
     * Range 0..255; for example, a thumb at 71 of mMaxLeft 142 gives 127, a half-strength on-color
     * overlay.
     */
    private var mAlpha : Int = 0    // 透明度，溢出到背景使得变为主色

    private val mPaint: Paint = Paint()

    init {
        mPaint.applySmoothPaint()

        val ta = context.obtainStyledAttributes(attrs, R.styleable.SlideSwitch)

        mThemeColorOn = ta.getColor(R.styleable.SlideSwitch_themeColorOn, 0xFFFFFFFF.toInt())
        mThemeColorOff = ta.getColor(R.styleable.SlideSwitch_themeColorOff, 0xFFFFFFFF.toInt())
        mFrontWhiteColor = ta.getColor(R.styleable.SlideSwitch_frontWhiteColor, 0xFFFFFFFF.toInt())

        mTextColorOn = ta.getColor(R.styleable.SlideSwitch_textColorOn, mThemeColorOn)
        mTextColorOff= ta.getColor(R.styleable.SlideSwitch_textColorOff, mThemeColorOn)

        isOpen = ta.getBoolean(R.styleable.SlideSwitch_isOpen, false)

        mTextOn = ta.getString(R.styleable.SlideSwitch_textOn)
        mImageOn = BitmapUtil.drawableToBitmap(ta.getDrawable(R.styleable.SlideSwitch_imageOn))
        mImageOff = BitmapUtil.drawableToBitmap(ta.getDrawable(R.styleable.SlideSwitch_imageOff))
        mTextOff = ta.getString(R.styleable.SlideSwitch_textOff)

        mTextSize = ta.getDimensionPixelSize(R.styleable.SlideSwitch_textSize, 24)
        mRimSize = ta.getDimensionPixelSize(R.styleable.SlideSwitch_rimSize, 2)

        ta.recycle()

        // isOpen flips at once, before the animation runs; moveToDest sets it again when the
        // animation ends.
        setOnClickListener {
            isOpen = !isOpen
            moveToDest(isOpen)
        }
    }

    private fun drawText(canvas: Canvas) {
        mPaint.textSize = mTextSize.toFloat()
        mPaint.textAlign = Paint.Align.CENTER

        val fontMetrics = mPaint.fontMetrics
        val fontHeight = fontMetrics.descent - fontMetrics.ascent
        // 用于绘制文字高度上下居中
        var pY = (mRTViewBackGround.height() - fontHeight) / 2 - fontMetrics.ascent

        if (mTextOn != null) {
            // 注意，这个只限定中心位置，也就是margin中间，而不是起始位置
            var pXOn = mLeftFrontWhite - (mRTViewBackGround.width() - mRTViewFrontWhite.width()) / 2f + mRimSize

            mPaint.setColor(mTextColorOn)
            canvas.drawText(mTextOn!!, pXOn, pY, mPaint)
        }

        if (mTextOff != null) {
            // 注意，这里的pXOff是和pXOn对称的，也是margin的中点
            var pXOff = (mLeftFrontWhite + mRTViewFrontWhite.width()
                    + (mRTViewBackGround.width() - mRTViewFrontWhite.width()) / 2
                    - mRimSize).toFloat()
            mPaint.setColor(mTextColorOff)
            canvas.drawText(mTextOff!!, pXOff, pY, mPaint)
        }
    }
    /**
     * 根据开关状态返回对应的图片
     */
    private fun image(): Bitmap? {
        return if (isOpen) mImageOn else mImageOff
    }

    /**
     * 初始化动画参数
     */
    private fun initDrawingVal() {
        val mWidth = measuredWidth
        val mHeight = measuredHeight

        mRTViewBackGround.set(0, 0, mWidth, mHeight)

        mMinLeft = mRimSize
        // The thumb is a square of side height minus two rims, so for 280x140 and rim 2 this is
        // 280 - 136 - 2 = 142, leaving a rim at the right edge.
        mMaxLeft = mWidth - (mHeight - mRimSize * 2) - mRimSize

        if (isOpen) {
            mLeftFrontWhite = mMaxLeft
            mAlpha = 255
        } else {
            mLeftFrontWhite = mRimSize
            mAlpha = 0
        }

        mLeftFrontWhiteBegin = mLeftFrontWhite
    }

    /**
     * 在UI线程和非UI线程中调用不同的方法刷新view
     */
    private fun invalidateView() {
        // invalidate must run on the main thread, so any other thread posts the redraw instead.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate()
        } else {
            postInvalidate()
        }
    }


    /**
     * 测量确定长宽
     */
    private fun measureDimension(defaultSize: Int, measureSpec: Int): Int {
        var result = defaultSize

        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        // EXACTLY takes the given size, AT_MOST caps the default, and UNSPECIFIED keeps the
        // default.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        } else if (specMode==MeasureSpec.AT_MOST) {
            result = minOf(result, specSize)
        }

        return result
    }


    /**
     * 自由移动至目的地
     */
    private fun moveToDest(toRight: Boolean) {
        val des = if (toRight) mMaxLeft else mMinLeft // 目的地
        // Starting from the current thumb position lets a reversal in mid-slide continue smoothly
        // from where the thumb is.
        val anim = ValueAnimator.ofInt(mLeftFrontWhite, des)
        anim.setDuration(500)
        anim.setInterpolator(AccelerateDecelerateInterpolator())
        anim.start()
        anim.addUpdateListener { animation ->
            mLeftFrontWhite = animation.getAnimatedValue() as Int
            // 越接近右边，透度越大
            mAlpha = (255f * mLeftFrontWhite / mMaxLeft).toInt()
            invalidateView()
        }
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (toRight) {
                    isOpen = true
                    onSlideListener?.invoke(true)
                    mLeftFrontWhiteBegin =  mMaxLeft
                } else {
                    isOpen = false
                    onSlideListener?.invoke(false)
                    mLeftFrontWhiteBegin = mMinLeft
                }
            }
        })
    }

    /**
     * 自定义的绘制逻辑
     */
    override fun onDraw(canvas: Canvas) {
        // Half the height makes both ends of the track fully round.
        mRadius = mRTViewBackGround.height() / 2f

        // first draw background
        mPaint.setColor(mThemeColorOff)
        mRFViewBackGround.set(mRTViewBackGround)
        canvas.drawRoundRect(mRFViewBackGround, mRadius, mRadius, mPaint)

        // draw overlays
        mPaint.setColor(mThemeColorOn)
        // setAlpha must follow setColor, because setColor replaces the alpha with the color's own.
        mPaint.setAlpha(mAlpha)
        canvas.drawRoundRect(mRFViewBackGround, mRadius, mRadius, mPaint)

        // draw front
        mRTViewFrontWhite[mLeftFrontWhite, mRimSize, mLeftFrontWhite + mRTViewBackGround.height() - mRimSize * 2] =
            mRTViewBackGround.height() - mRimSize

        // 画按钮
        mRFViewFrontWhite.set(mRTViewFrontWhite)
        // Setting a full color here also clears the overlay alpha, so the thumb is not drawn
        // faded.
        mPaint.setColor(mFrontWhiteColor)
        // 画图片和画圆乃两套逻辑。故图片单独判定
        if (image() == null) {
            canvas.drawRoundRect(mRFViewFrontWhite, mRadius, mRadius, mPaint)
        } else {
            canvas.drawBitmap(image()!!, null,
                mRFViewFrontWhite, mPaint)
        }

        // draw word
        if ((mLeftFrontWhite <= mRimSize*2 || mLeftFrontWhite >= mRTViewBackGround.width()
                    - mRTViewFrontWhite.width()-mRimSize*2)
            ) {
            // Text is drawn only when the thumb is within two rims of either limit, so it is
            // hidden while the thumb slides; drawText relies on mRTViewFrontWhite being updated
            // earlier in this method.
            drawText(canvas)
        }
    }

    /**
     * 上层View大小改变的回调
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        mRadius = mRTViewBackGround.height() / 2f
        // mRadius comes from the rectangle that initDrawingVal set during measurement, not from w
        // and h.
        outlineProvider=ViewOutline(w,h,mRadius)
    }

    /**
     * 接收slide 的 switch控制
     */
    fun switch(isOpen: Boolean) {
        // Asking for the current state returns early, so no animation runs and the listener is not
        // called.
        if(this.isOpen == isOpen) {
            return
        }
        this.isOpen = isOpen
        moveToDest(isOpen)
    }

    /**
     * 测量
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val mWidth = measureDimension(280, widthMeasureSpec)
        val mHeight = measureDimension(140, heightMeasureSpec)
        setMeasuredDimension(mWidth, mHeight)
        // initDrawingVal reads measuredWidth and measuredHeight, so it must follow
        // setMeasuredDimension; it also resets the thumb to the isOpen position.
        initDrawingVal()
    }

    /**
     * 设置动画监听事件
     */
    fun setSlideListener(listener: (Boolean) -> Unit) {
        onSlideListener = listener
    }

    /**
     * 回复上次view界面
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        // A state that is not a Bundle is ignored and not passed to super.
        val bundle = state as? Bundle
        if (bundle !=null) {
            // The restored isOpen takes effect on the next measure, when initDrawingVal places the
            // thumb.
            isOpen = bundle.getBoolean("isOpen")
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"))
        }
    }

    /**
     * 保存view界面
     */
    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        // These keys must match the ones read in onRestoreInstanceState.
        bundle.putParcelable("instanceState",super.onSaveInstanceState())
        bundle.putBoolean("isOpen",isOpen)
        return bundle
    }
}
