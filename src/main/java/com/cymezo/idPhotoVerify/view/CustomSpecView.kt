/*
 * A bottom dialog that collects a custom photo spec: pixel width and height, dpi, and optional
 * minimum and maximum file sizes in KB. Tapping confirm runs checkInput, which checks pixel size,
 * then dpi, then file size, stopping at the first failure, toasting its message and colouring the
 * offending fields red. Only when errorHint ends up empty does it build a Spec for the registered
 * listener and dismiss. The checks store the parsed values in fields that createCustomSpec reads,
 * so a spec is built only after a full passing check. The soft keyboard is toggled on show unless
 * setInput(false) was called, and hidden on dismiss.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.model.http.PhotoParams
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.view.dialog.BaseBottomDialog

class CustomSpecView(activity: Context) : BaseBottomDialog(activity) {

    /**
     * Overwritten by checkPpi on every check; an empty ppi field also yields 300.
     */
    private var dpi = 300

    private var widthPx = 0
    private var heightPx = 0

    /**
     * Null means the field was left empty, and createCustomSpec then puts null in its file size
     * list.
     */
    private var minKB: Int? = null
    private var maxKB: Int? = null

    /**
     * Width divided by height. For example, 295x413 gives about 0.71, which passes because it must
     * be above 0.6 and at most 1.
     */
    private var ratio = 0F
    /**
     * Null until the first checkInput. An empty string means every check passed; any other text is
     * the first failure's message.
     */
    private var errorHint: String? = null
    private lateinit var imm: InputMethodManager

    /**
     * Filled in onCreate in field order; red walks this list to recolour every input.
     */
    private val editTexts = mutableListOf<EditText>()
    private var listener: CustomSpecListener? = null
    /**
     * Read with !! in show, so it must stay non-null; setInput changes it.
     */
    private var showSoftInput: Boolean? = true

    companion object {
        /**
         * Backdrop options passed unchanged into every custom spec's PhotoParams.
         */
        val BACKDROPS = listOf(
            Backdrop("蓝", 0x438edb, 0x438edb, null),
            Backdrop("白", 0xffffff, 0xffffff, null),
            Backdrop("红", 0xff0000, 0xff0000, null),
            Backdrop("深蓝渐变", 0x4384db, 0xdbeffd, null),
            Backdrop("靛蓝", 0x20537e, 0x20537e, null),
            Backdrop("渐变灰", 0x64697c, 0xb0b4c4, null)
        )

        private val RATIOS_SMALLER_TO_0_6 =
            listOf(2.49, 1.64, 2.1, 1.64, 0.5, 0.7, 0.5, 0.72, 0.05, 0.25)
        private val RATIOS_SMALLER_TO_1_0 =
            listOf(2.4, 2.2, 2.0, 2.2, 0.5, 0.7, 0.57, 0.69, 0.05, 0.25)

        // Converts a pixel count to whole millimetres at the given dpi
        private fun px2mm(size: Int, dpi: Int) = (25.4F * size / dpi).toInt().toString()
    }

    /**
     * imm must be set here because show, dismiss and setshowSoft all use it. The fields are
     * collected after setContentView so findViewById can resolve them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        setContentView(R.layout.custom_spec)
        setListeners()
        editTexts += findViewById<EditText>(R.id.widthSize)
        editTexts += findViewById<EditText>(R.id.heightSize)
        editTexts += findViewById<EditText>(R.id.ppi)
        editTexts += findViewById<EditText>(R.id.fileMin)
        editTexts += findViewById<EditText>(R.id.fileMax)
    }

    override fun dismiss() {
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.widthSize).windowToken, 0)
        super.dismiss()
    }

    override fun show() {
        super.show()
        if (showSoftInput!!){
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }

    }

    fun setshowSoft() {
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    fun setInput(show: Boolean) {
        showSoftInput = show
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.choose).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                checkInput()
                // After checkInput, errorHint is always non-null, so the !! cannot throw here.
                if (isInputOk()!!) {
                    listener?.onConfirm(createCustomSpec())
                    dismiss()
                }}})
        findViewById<RelativeLayout>(R.id.reset).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                reset() }})

        findViewById<ImageView>(R.id.cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                dismiss() }})
    }

    /**
     * Clears every field; red with no arguments restores the normal text and hint colours on all
     * of them.
     */
    private fun reset() {
        findViewById<EditText>(R.id.ppi).setText("")
        findViewById<EditText>(R.id.widthSize).setText("")
        findViewById<EditText>(R.id.heightSize).setText("")
        findViewById<EditText>(R.id.fileMin).setText("")
        findViewById<EditText>(R.id.fileMax).setText("")
        red()
    }

    private fun isInputOk(): Boolean? {
        return errorHint?.isEmpty()
    }

    /**
     * The checks run in a fixed order and return at the first failure, so at most one toast is
     * shown and later fields stay unchecked.
     */
    private fun checkInput() {
        errorHint = checkPixelSize()
        if (errorHint!!.isNotEmpty()) {
            ToastUtil.show(errorHint!!)
            return
        }
        errorHint = checkPpi()
        if (errorHint!!.isNotEmpty()) {
            ToastUtil.show(errorHint!!)
            return
        }
        errorHint = checkFileSize()
        if (errorHint!!.isNotEmpty()) {
            ToastUtil.show(errorHint!!)
        }
    }

    /**
     * Width must be 70 to 2000 and height 100 to 2000. Non-numeric text parses to Int.MAX_VALUE
     * and so fails the upper bound. Returns an empty string on success.
     */
    private fun checkPixelSize(): String {
        var hint: String
        val widthEditText = findViewById<EditText>(R.id.widthSize)
        val widthInput = text(widthEditText)
        if (widthInput.isEmpty()) {
            red(widthEditText)
            return context.getString(R.string.widthisempty)
        }
        widthPx = widthInput.getInputValue()

        if (widthPx < 70) {
            red(widthEditText)
            hint = context.getString(R.string.widthmin)
            return String.format(hint, 70)
        }
        if (widthPx > 2000) {
            red(widthEditText)
            hint = context.getString(R.string.widthmax)
            return String.format(hint, 2000)
        }

        val heightEditText = findViewById<EditText>(R.id.heightSize)
        val heightInput = text(heightEditText)

        if (heightInput.isEmpty()) {
            red(heightEditText)
            return context.getString(R.string.widthisempty)
        }

        heightPx = heightInput.getInputValue()

        if (heightPx < 100) {
            red(heightEditText)
            hint = context.getString(R.string.heightmin)
            return String.format(hint, 100)
        }

        if (heightPx > 2000) {
            red(heightEditText)
            hint = context.getString(R.string.heightmax)
            return String.format(hint, 2000)
        }

        // 300x500 gives exactly 0.6 and is rejected because the test is <=. 413x295 gives about
        // 1.4 and is rejected as wider than tall.
        ratio = 1F * widthPx / heightPx
        if (ratio <= 0.6) {
            red(widthEditText, heightEditText)
            return context.getString(R.string.widthheightratiomin)
        }
        if (ratio > 1) {
            red(widthEditText, heightEditText)
            return context.getString(R.string.widthheightratio)
        }
        return ""
    }

    private fun checkPpi(): String {
        var hint: String
        val ppiEditText = findViewById<EditText>(R.id.ppi)
        val ppiInput = text(ppiEditText)
        // The accepted range is 100 to 600 inclusive. For example, 72 fails the lower bound.
        dpi = if (ppiInput.isEmpty()) 300 else ppiInput.getInputValue()

        if (dpi < 100) {
            red(ppiEditText)
            hint = context.getString(R.string.dpimin)
            return hint
        }
        if (dpi > 600) {
            red(ppiEditText)
            hint = context.getString(R.string.dpimax)
            return hint
        }
        return ""
    }

    /**
     * Each bound is optional: the minimum must be 1 to 320 KB and the maximum 8 to 2048 KB. When
     * both are given, the minimum may not exceed the maximum, so 300 and 200 fail while equal
     * values pass.
     */
    private fun checkFileSize(): String {
        val fileMinEditText = findViewById<EditText>(R.id.fileMin)
        val fileMinInput = text(fileMinEditText)
        minKB = if (fileMinInput.isEmpty()) null else fileMinInput.getInputValue()

        if (minKB != null) {
            if (minKB!! < 1) {
                red(fileMinEditText)
                return "最小文件大小不能小于 1 K"
            }

            if (minKB!! > 320) {
                red(fileMinEditText)
                return "最小文件大小不能大于 320 K"
            }
        }

        val fileMaxEditText = findViewById<EditText>(R.id.fileMax)
        val fileMaxInput = text(fileMaxEditText)
        maxKB = if (fileMaxInput.isEmpty()) null else fileMaxInput.getInputValue()

        if (maxKB != null) {
            if (maxKB!! < 8) {
                red(fileMaxEditText)
                return "最大文件大小不能小于 8 K"
            }

            if (maxKB!! > 2048) {
                red(fileMaxEditText)
                return "最大文件大小不能大于 2048 K"
            }
        }

        if (minKB != null && maxKB != null) {
            if (minKB!! > maxKB!!) {
                red(fileMinEditText, fileMaxEditText)
                return "最小文件大小不能大于最大文件大小"
            }
        }
        return ""
    }

    /**
     * Colours the given fields red and the rest back to normal. requestFocus runs for each match
     * in list order, so focus ends on the last highlighted field.
     */
    private fun red(vararg editTexts: EditText) {
        this.editTexts.forEach {
            if (it in editTexts) {

                it.requestFocus()
                it.setTextColor(Color.parseColor("#FF5757"))
                it.setHintTextColor(Color.parseColor("#FF5757"))
            } else {
                it.setTextColor(Color.parseColor("#333333"))
                it.setHintTextColor(Color.parseColor("#999999"))
            }
        }
    }

    /**
     * Public way to clear all red highlighting.
     */
    fun resetRed() {
        red()
    }

    // Non-numeric input maps to Int.MAX_VALUE so the range checks reject it
    private fun String.getInputValue(): Int {
        // Integer.valueOf also rejects an empty string, but callers check for empty input before
        // calling this.
        return try {
            Integer.valueOf(this)
        } catch (e: NumberFormatException) {
            Int.MAX_VALUE
        }
    }

    private fun text(editText: EditText): String {
        return editText.getText().toString()
    }

    /**
     * Reads the values stored by the last passing check. KB limits become byte strings, for
     * example 40 becomes "40960". Millimetre sizes come from px2mm, which truncates: 295 px at 300
     * dpi is 24.97 mm, giving "24".
     */
    private fun createCustomSpec(): Spec {
        return Spec(
            handles = listOf("无噪声", "不模糊", "服装突出", "肩膀等高", "中性表情", "双眼水平", "人像居中", "正面", "背景颜色"),
            photoParams = PhotoParams(
                BACKDROPS,
                listOf(minKB?.let { "${it * 1024}" }, maxKB?.let { "${it * 1024}" }),
                "jpg",
                "",
                null,
                false,
                listOf(px2mm(widthPx, dpi), px2mm(heightPx, dpi)),
                listOf(widthPx.toString(), heightPx.toString()),
                0,
                "自定义",
                null,
                dpi
            )
        )
    }

    /**
     * Receives the built Spec only when every check passed; the dialog dismisses itself right
     * after the call.
     */
    interface CustomSpecListener {
        fun onConfirm(spec: Spec)
    }

    fun setCustomSpecListener(listener: CustomSpecListener) {
        this.listener = listener
    }
}
