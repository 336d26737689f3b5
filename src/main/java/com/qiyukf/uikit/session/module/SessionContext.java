/*
 * Holds the fragment hosting a session together with its activity, session id, session type and
 * input listener; only the session id can change after construction.
 */
package com.qiyukf.uikit.session.module;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class SessionContext {
    public final Fragment fragment;
    public final Activity activity;
    public final SessionInputListener listener;
    public String sessionId;
    public final SessionTypeEnum sessionType;

    public SessionContext(Fragment fragment, String sessionId, SessionTypeEnum sessionType, SessionInputListener listener) {
        this.fragment = fragment;
        // The activity is read once here, so it is null if the fragment is not attached yet, and
        // it is never refreshed afterwards.
        this.activity = fragment.getActivity();
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.listener = listener;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
