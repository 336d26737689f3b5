/*
 * Callbacks for sending or locally saving messages, checking send and long-click permission, and
 * collapsing the input panel.
 */
package com.qiyukf.uikit.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface SessionInputListener {
    boolean sendMessage(IMMessage message, boolean z);

    boolean isAllowSendMessage(boolean z);

    void shouldCollapseInputPanel();

    boolean isLongClickEnabled();

    void saveMessageToLocal(IMMessage message, boolean z, boolean z2);
}
