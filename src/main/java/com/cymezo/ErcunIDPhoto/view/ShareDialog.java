/*
 * Shows the share layout in a dialog, fills one text view with two coloured runs of HTML-styled
 * text, and calls the listener on every tap of the share button without dismissing the dialog
 * itself.
 */
package com.cymezo.ErcunIDPhoto.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import androidx.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.R;

public class ShareDialog extends Dialog {

    private OnShareClickListener clickListener;
    private TextView tv;
    private LinearLayout dialog_share_btn;

    public interface OnShareClickListener {
        void onClick();
    }

    public ShareDialog(@NonNull Context context, final OnShareClickListener listener) {
        super(context);
        // An empty BitmapDrawable replaces the default window background so that only the layout's
        // own background shows.
        this.getWindow().setBackgroundDrawable(new BitmapDrawable());
        setContentView(R.layout.dialog_share);
        tv = (TextView) findViewById(R.id.dialog_share_tv3);
        tv.setText(Html.fromHtml("<font color='#f79a07'>本App</font><font color='#555555'>分享到朋友圈吧，绝对不是分享的你的证件照</font>"));
        dialog_share_btn = (LinearLayout) findViewById(R.id.dialog_share_btn);
        dialog_share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });

    }
}
