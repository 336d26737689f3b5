/*
 * Confirmation dialog fragment with a fixed layout and two buttons. Cancel only dismisses it,
 * while commit dismisses it and then calls the DeleteListener if one is set. newInstance attaches
 * an empty arguments bundle, so there is no per-instance text.
 */
package com.cymezo.ErcunIDPhoto.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.util.LogUtil;

public class DeleteTipDialog extends DialogFragment {
    private DeleteListener listener;

    TextView cancelButton;
    TextView commitButton;

    /**
     * onCancel is declared, but this class never calls it; only onCommit is invoked.
     */
    public interface DeleteListener {
        void onCancel();
        void onCommit();
    }

    /**
     * Kept only in this field, so after the framework recreates the dialog no listener is set
     * until this is called again.
     */
    public void setButtonListener(DeleteListener buttonListener){
        this.listener = buttonListener;
    }

    public DeleteTipDialog() {
    }

    public static DeleteTipDialog newInstance() {
        Bundle bundle = new Bundle();
        DeleteTipDialog fragment = new DeleteTipDialog();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.log("onCreateView");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
        View view = inflater.inflate(
                            R.layout.delete_tip_dialog_layout,
                            container, false);
        // The delete layout reuses the custom_dialog_* view ids, so it must define both ids or
        // findViewById returns null here.
        cancelButton = (TextView) view.findViewById(R.id.custom_dialog_cancel);
        commitButton = (TextView) view.findViewById(R.id.custom_dialog_commit);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null)
                    listener.onCommit();
            }
        });
        return view;
    }
}
