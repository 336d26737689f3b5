/*
 * Shows a tip dialog with a confirm button and a cancel button, and reports the choice to an
 * optional TipDialogListener. onCreateView inflates the layout, drops the title bar and reads a
 * count from SpecCountStore; when that count is 0 the cancel button is hidden. Each button
 * dismisses the dialog before notifying the listener, and cancel also calls updateCount on the
 * same store instance.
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
import com.cymezo.idPhotoVerify.util.LogUtil;
import com.cymezo.ErcunIDPhoto.util.SpecCountStore;

public class TipDialog extends DialogFragment {


    /**
     * Declared without public, so only types in this package can implement it and be passed to
     * setDialogListener.
     */
    interface TipDialogListener{
        void onConfirm();
        void onCancel();
    }

    TextView cancelView;
    TextView confirmView;

    private TipDialogListener listener;

    public void setDialogListener(TipDialogListener listener){
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the fragment with an empty argument Bundle; nothing in this class reads from it.
     */
    public static TipDialog newInstance() {

        Bundle args = new Bundle();

        TipDialog fragment = new TipDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.debug("onCreateView");
        // Removes the dialog's title bar while the view is being built, before the returned view
        // becomes the dialog's content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.tip_dialog_layout, container, false);
        // One store instance serves both the visibility check below and the updateCount call in
        // the cancel handler.
        final SpecCountStore specCountStore = new SpecCountStore(getContext());
        cancelView = (TextView) root.findViewById(R.id.custom_dialog_cancel);
        // A count of 0 sets cancel to GONE, leaving confirm as the only button in the layout.
        if (specCountStore.getCount() == 0) {
            cancelView.setVisibility(View.GONE);
        }

        confirmView = (TextView) root.findViewById(R.id.custom_dialog_commit);


        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On cancel, dismiss() runs first, then the count is updated, then the listener is told;
                // confirm leaves the count unchanged.
                TipDialog.this.dismiss();
                specCountStore.updateCount();
                // The listener is optional; with none set, the buttons only run dismiss().
                if (listener != null) {
                    listener.onCancel();
                }

            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as cancel: dismiss first, then notify the listener if one is set.
                TipDialog.this.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        return root;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
