/*
 * Shows the customer service phone number read from SpecCountStore, opens the dialer with it, and
 * copies a fixed account name to the clipboard.
 */
package com.cymezo.ErcunIDPhoto.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.activity.base.BaseActivity;
import com.cymezo.ErcunIDPhoto.util.SpecCountStore;

import java.util.Locale;

public class ContactActivity extends BaseActivity {

    private TextView phoneNumberView;
    private String phoneNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        phoneNumberView = (TextView) findViewById(R.id.tv_phone_number);
        SpecCountStore store = new SpecCountStore(this);
        // The number is read once here and reused by dialPhone.
        phoneNumber = store.getServicePhone();
        phoneNumberView.setText(String.format("客服电话：%s", phoneNumber));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void callLinkPhone(View view) {
        dialPhone();
    }

    private void dialPhone() {
        // ACTION_DIAL only fills in the dialer and does not place the call, so no call permission
        // is involved.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void copyNumber(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is a fixed account name, not the phone number; the label "公众号" is what
        // the toast shows, read back from the clipboard.
        ClipData clipData = ClipData.newPlainText("公众号", "example_account");
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(this, String.format(Locale.getDefault(),
                "%s复制成功", clipboardManager.getPrimaryClip().getDescription().getLabel()), Toast.LENGTH_LONG).show();
    }

}
