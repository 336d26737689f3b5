// Stand-in for the Qiyu customer-service SDK's chat screen: there is no chat server here, so it is a
// plain service screen with the title it was opened with and the consultation's source title.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ServiceMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(18);
        root.addView(titleView);
        String source = getIntent().getStringExtra("source");
        if (source != null && !source.isEmpty()) {
            TextView sourceView = new TextView(this);
            sourceView.setText(source);
            root.addView(sourceView);
        }
        setContentView(root);
    }
}
