/*
 * Turns an EditText into a search box with a small hint and a delete icon at the right whenever it
 * holds text, and reports three events through separate listeners. afterTextChanged rebuilds the
 * compound drawables around the left drawable saved in init. Pressing Enter hides the keyboard and
 * fires the search callback, and lifting a touch near the delete icon clears the text and fires
 * the fork callback.
 */
package com.cymezo.ErcunIDPhoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.util.LogUtil;

public class SearchEditText extends AppCompatEditText
        implements TextWatcher, View.OnKeyListener {
    /**
     * Set only in afterTextChanged: null once the text is empty, the delete icon otherwise;
     * onTouchEvent hit-tests only while it is set.
     */
    private Drawable drawableDel;
    private Drawable drawableLeft;
    private Drawable[] drawables;
    private OnSearchClickListener listener;
    private OnTextChangeListener mListener;
    private OnForkClickListener onForkClickListener;
    private Rect rect;

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.listener = listener;
    }

    public void setOnForkClickListener(OnForkClickListener onForkClickListener) {
        this.onForkClickListener = onForkClickListener;
    }

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Captures the XML left drawable before any text change, because afterTextChanged replaces all
     * four drawables and must put this one back.
     */
    private void init() {
        if (drawables == null) {
            drawables = getCompoundDrawables();
        }
        if (drawableLeft == null) {
            drawableLeft = drawables[0];
        }
        SpannableString ss = new SpannableString("输入规格名称、或像素、或尺寸");
        // The true flag makes 12 a dip size, and the span covers the whole hint.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setHint(new SpannedString(ss));

        setOnKeyListener(this);
        addTextChangedListener(this);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtil.log("onDraw");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public interface OnTextChangeListener {
        void onTextChange(Editable s);
    }

    public interface OnSearchClickListener {
        void onSearchClick(View v);
    }

    public interface OnForkClickListener {
        void onForkClick();
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every change: a fresh delete icon is loaded while text exists, and any top,
        // bottom or XML right drawable is dropped.
        if (length() < 1) {
            drawableDel = null;
        } else {
            drawableDel = getResources().getDrawable(R.mipmap.delete_icon);
        }
        setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
                drawableDel, null);
        setCompoundDrawablePadding(30);
        if (mListener != null) {
            mListener.onTextChange(s);
        }
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.mListener = listener;
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on the key-down of Enter so that one press fires once, and returns false so
        // the key still reaches the EditText's own handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN && listener != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            listener.onSearchClick(v);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawableDel != null && event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            if (rect == null) {
                rect = new Rect();
            }
            // Raw touch coordinates are compared with the view's global visible rect widened into
            // a hit box: for a right edge of 1000 and a 48 px icon, x runs from 902 up to but not
            // including 1020, with 20 px extra above and below.
            getGlobalVisibleRect(rect);
            rect.left = rect.right - drawableDel.getIntrinsicWidth() - 50;
            rect.right = rect.right + 20;
            rect.top = rect.top - 20;
            rect.bottom = rect.bottom + 20;
            if (rect.contains(x, y)) {
                // Without a fork listener a tap neither clears nor reports; setText("") re-runs
                // afterTextChanged, which removes the icon.
                if (onForkClickListener != null) {
                    setText("");
                    onForkClickListener.onForkClick();
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
