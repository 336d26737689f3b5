/*
 * Wraps a Toast with a custom two-line layout centred on the screen; makeText builds it and show
 * displays it.
 */
package com.cymezo.ErcunIDPhoto.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cymezo.ErcunIDPhoto.R;

/**
 * 自定义的吐司
 */

public class CustomToast {

    private Toast toast;
    /**
     * The layout is inflated without a parent and becomes the toast's own view. The second line is
     * hidden when it is empty or null, but its text is still set.
     */
    public CustomToast(Context context, CharSequence firstline,CharSequence secondline,int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast_layout,null);
        TextView tv1 = (TextView) view.findViewById(R.id.custom_toast_first_line_tv);
        TextView tv2 = (TextView) view.findViewById(R.id.custom_toast_second_line_tv);
        tv1.setText(firstline);
        if(TextUtils.isEmpty(secondline)){
            tv2.setVisibility(View.GONE);
        }
        tv2.setText(secondline);
        toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER,0,0);
    }
    /**
     * A static factory in the style of Toast.makeText; duration is passed to Toast.setDuration
     * unchanged.
     */
    public static CustomToast makeText(Context context,CharSequence firstline,CharSequence secondline, int duration){
        return new CustomToast(context,firstline,secondline,duration);
    }
    public void show(){
        if(toast != null)
            toast.show();
    }
}
