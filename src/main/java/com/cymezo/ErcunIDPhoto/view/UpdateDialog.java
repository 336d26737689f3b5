/*
 * Shows the update layout in a dialog that neither the back key nor outside taps can cancel, lets
 * callers set its message through setText, and calls the listener on each button tap without
 * dismissing itself.
 */
package com.cymezo.ErcunIDPhoto.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.R;

public class UpdateDialog extends Dialog {

    private TextView tv;
    private LinearLayout dialog_share_btn;

    public interface OnShareClickListener {
        void onClick();
    }

    public UpdateDialog(@NonNull Context context, final OnShareClickListener listener) {
        super(context);
        // An empty window background leaves only the layout's own background visible.
        this.getWindow().setBackgroundDrawable(new BitmapDrawable());
        setContentView(R.layout.dialog_update);
        tv = (TextView) findViewById(R.id.dialog_share_tv3);
        dialog_share_btn = (LinearLayout) findViewById(R.id.dialog_share_btn);
        dialog_share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
        setCancelable(false);

    }

    /**
     * Replaces the text of the dialog_share_tv3 view that was found during construction.
     */
    public void setText(String text) {
        tv.setText(text);
    }
}
