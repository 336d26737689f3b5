/*
 * CustomNotificationRequest reporting main type 101 and sub type 7. Its constructor passes the
 * session type code, as computed in sendCustomNotification, to the base class.
 */
package com.netease.nimlib.ysf.packet;

import com.netease.nimlib.biz.request.message.CustomNotificationRequest;

public class YsfMessagePacket extends CustomNotificationRequest {
    public YsfMessagePacket(int type) {
        super(type);
    }

    @Override
    public byte getMainType() {
        return 101;
    }

    @Override
    public byte getSubType() {
        return 7;
    }
}
