// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn:unicorn): the real SDK is not
// served by the registries reachable here. Without it there is no chat service: the chat opens a plain
// service screen (ServiceMessageActivity) titled as asked.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.content.Intent;

public class Unicorn {

    public static void initSdk() {
    }

    /** Opens the plain service screen with this title; no chat server stands behind it. */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        context.startActivity(new Intent(context, ServiceMessageActivity.class)
                .putExtra("title", title)
                .putExtra("source", source == null ? null : source.title));
    }
}
