/*
 * Dialog fragment that shows a title, a message and commit and cancel buttons. newInstance packs
 * the title, message and cancel-button visibility into the arguments bundle, and onCreate reads
 * them back into fields. onCreateView then inflates the layout, applies those values and wires the
 * buttons. Each button first dismisses the dialog and then calls the ButtonListener if one is set.
 */
package com.cymezo.ErcunIDPhoto.fragment;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.util.LogUtil;

public class CustomDialog extends DialogFragment {
    private ButtonListener listener;
    private String title;// 题目
    private String message;// 内容
    /**
     * Passed straight to View.setVisibility, so it must be VISIBLE (0), INVISIBLE (4) or GONE (8).
     */
    private int visibility;//取消按钮是否显示

    TextView cancelButton;
    TextView commitButton;

    public interface ButtonListener{
        void onCancel();
        void onCommit();
    }

    /**
     * The listener lives only in this field, not in the arguments. A dialog rebuilt by the
     * framework after recreation has no listener until this is called again.
     */
    public void setButtonListener(ButtonListener buttonListener){
        this.listener = buttonListener;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so the values
     * travel in the arguments bundle rather than as constructor parameters.
     */
    public CustomDialog() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    public static CustomDialog newInstance(String title, String message,int visible) {

        CustomDialog fragment = new CustomDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putInt("visible",visible);
        fragment.setArguments(bundle);

        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to come from newInstance; without arguments, getArguments returns
        // null and the reads below fail.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        message = bundle.getString("message");
        visibility = bundle.getInt("visible");
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.log("onCreateView");
        // Requested before the dialog content is attached, because window features cannot be added
        // afterwards.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
        View view = inflater.inflate(
                            R.layout.custom_dialog_layout,
                            container, false);
        cancelButton = (TextView) view.findViewById(R.id.custom_dialog_cancel);

        cancelButton.setVisibility(visibility);
        commitButton = (TextView) view.findViewById(R.id.custom_dialog_commit);
        TextView tvTip = (TextView) view.findViewById(R.id.custom_dialog_tv_tip);
        TextView tvMessage = (TextView) view.findViewById(R.id.custom_dialog_message);
        tvTip.setText(title);
        // GONE (8) hides the cancel button, and in that case the message shrinks to 12 scaled
        // pixels.
        if (8 == visibility){
            tvMessage.setTextSize(12);
        }
        tvMessage.setText(message);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing comes before the callback, so the listener runs after the dialog is
                // already closing.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCommit();
                }
            }
        });
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
