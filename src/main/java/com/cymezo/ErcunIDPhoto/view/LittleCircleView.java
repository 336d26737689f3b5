/*
 * Draws a horizontal row of circles over the image, one per SpecColor in the list, each filled
 * with a top-to-bottom gradient between the item's two colours and outlined by a thin grey stroke.
 * setLists stores the list and invalidates, and onDraw then turns each item's two decimal strings
 * into #RRGGBB colours before painting. onMeasure is not overridden, so the view's size does not
 * change with the number of circles.
 */
package com.cymezo.ErcunIDPhoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cymezo.ErcunIDPhoto.util.LogUtil;
import com.cymezo.ErcunIDPhoto.util.ScreenUtil;

import java.util.List;

public class LittleCircleView extends AppCompatImageView {
    private int roundColor = Color.parseColor("#d3d7da");
    private static final int DEFAULT_DIA_DP = 7;
    private static final int DEFAULT_SPACE = 7;

    private Paint paint;
    private Paint circlePaint;
    private List<SpecColor> lists;
    private ScreenUtil densityTool;


    public LittleCircleView(Context context) {
        super(context);
        init(context);
    }

    public LittleCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LittleCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the fill paint, whose shader is replaced for every circle in onDraw, and the 1 px
     * stroke paint used for the outlines.
     */
    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        densityTool = new ScreenUtil(context);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(roundColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lists == null || lists.size() == 0) return;
        // Radius and gap are the same converted value s, so circle i is centred at x = 3s·i + s, y
        // = s; with s = 14 the centres fall at 14, 56 and 98.
        float radius = densityTool.dpToPx(7.0F);
        float space = densityTool.dpToPx(7.0F);
        for (int i = 0; i < lists.size(); i++) {
            SpecColor color = lists.get(i);
            // Parses the decimal string and left-pads its hex form to six digits, so "255" becomes
            // "ff" and then "#0000ff"; a negative value gives eight hex digits, which
            // Color.parseColor reads as #AARRGGBB, and a non-numeric string throws
            // NumberFormatException.
            String startColor = Integer.toHexString(Integer.valueOf(color.getStart_color()));
            StringBuilder sb = new StringBuilder();
            if (startColor.length() < 6) {
                int length = 6 - startColor.length();
                for (int j = 0; j < length; j++) {
                    sb.append("0");
                }
            }
            startColor = "#" + sb.toString() + startColor;
            String endColor = Integer.toHexString(Integer.valueOf(color.getEnc_color()));
            StringBuilder sb2 = new StringBuilder();
            if (endColor.length() < 6) {
                int length = 6 - endColor.length();
                for (int j = 0; j < length; j++) {
                    sb2.append("0");
                }
            }
            endColor = "#" + sb2.toString() + endColor;
            LogUtil.log("startColor: " + startColor + " endColor: " + endColor);
            int startColorInt = Color.parseColor(startColor.trim());
            int endColorInt = Color.parseColor(endColor.trim());
            // The gradient is vertical, from y = 0 to y = 2·radius across the circle's full
            // height, so its x position has no visible effect.
            LinearGradient linearGradient = new LinearGradient((int) (i * radius + i * space + radius * 0.5f),
                    0, (int) (i * radius + i * space + radius * 0.5f), 2 * radius,
                    startColorInt, endColorInt, Shader.TileMode.MIRROR);
            paint.setShader(linearGradient);
            // The fill is drawn first so that the outline drawn next lands on top of its edge.
            canvas.drawCircle(i * radius * 2 + radius + i * space, radius, radius, paint);
            //画边框
            canvas.drawCircle(i * radius * 2 + radius + i * space, radius, radius, circlePaint);
        }
    }

    /**
     * Keeps the caller's list reference and requests a redraw; a null or empty list draws only the
     * image.
     */
    public void setLists(List<SpecColor> list) {
        this.lists = list;
        invalidate();
    }
}
