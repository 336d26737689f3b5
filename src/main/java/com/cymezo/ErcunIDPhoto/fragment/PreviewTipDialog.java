/*
 * Shows a title-less dialog with a close button and a copy button. Copying puts a fixed code
 * string on the clipboard, shows a toast, dismisses the dialog and calls ActivityUtil.openWechat.
 * Both buttons go through this fragment's single onClick, which dispatches on view id. The dialog
 * is created with newInstance and shown by the preview fragments.
 */
package com.cymezo.ErcunIDPhoto.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.util.ActivityUtil;
import com.cymezo.ErcunIDPhoto.util.LogUtil;

public class PreviewTipDialog extends DialogFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Ids other than the two buttons wired in onCreateView fall to the default case and are
        // ignored.
        switch (v.getId()){
            case R.id.ib_close:
                dismiss();
                break;
            case R.id.btn_copy_code_wechat:
                copyWechatCode();
                break;
            default:
        }
    }

    void copyWechatCode(){
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("code","demoaccount");

        // If the clipboard service is unavailable, nothing happens: there is no toast, the dialog
        // stays open and no app is launched.
        if(cm!=null){
            cm.setPrimaryClip(clipData);
            LogUtil.toast("复制成功", 1);
            dismiss();
            ActivityUtil.openWechat(getContext());
        }
    }

    public static PreviewTipDialog newInstance() {
        Bundle args = new Bundle();
        PreviewTipDialog fragment = new PreviewTipDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.debug("onCreateView");
        // The no-title feature must be requested before the dialog's content is installed, so it
        // is done here, before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.preview_tip_dialog_layout,container,false);
        view.findViewById(R.id.ib_close).setOnClickListener(this);
        view.findViewById(R.id.btn_copy_code_wechat).setOnClickListener(this);
        return view;
    }
}
