/*
 * Inflates a data-bound contact layout into this LinearLayout and binds to it the service phone
 * number from SpecCountStore and a DialogPre presenter. The presenter's showDialDialog asks for
 * confirmation; on confirm, makeCall opens the phone dialer with the number shown in the layout.
 */
package com.cymezo.ErcunIDPhoto.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.databinding.ContactLayoutBinding;
import com.cymezo.ErcunIDPhoto.util.SpecCountStore;

public class ContactLinearLayout extends LinearLayout {

    private ContactLayoutBinding binding;
    private Context context;
    public ContactLinearLayout(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public ContactLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }


    private void init(Context context) {
        // attachToRoot is true, so the inflated views become children of this layout.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context),R.layout.custom_view_contact,this,true);
        binding.setPresenter(new DialogPre());
        // The number is read once here; later changes in the store are not shown until a new view
        // is built.
        binding.setContact(new SpecCountStore(context).getServicePhone());
    }

    public class DialogPre {

        public void showDialDialog(){
            // Confirm calls makeCall; cancel has an empty handler, so it only closes the dialog.
            new AlertDialog.Builder(context).setMessage("联系客服人员").setTitle("提示")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            makeCall();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }

        private void makeCall(){
            // The number comes from the displayed text view rather than the store; ACTION_DIAL
            // only opens the dialer with the number filled in and does not place the call.
            String phoneNumber = binding.contactPhone.getText().toString();
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phoneNumber));
            // NEW_TASK lets startActivity work when context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
