/*
 * SendMessageRequest reporting main type 101 and sub type 1; YsfServiceImpl.sendMessage hands it
 * to MessageSender.
 */
package com.netease.nimlib.ysf.packet;

import com.netease.nimlib.biz.request.message.SendMessageRequest;

public class YsfSendPacket extends SendMessageRequest {
    @Override
    public byte getMainType() {
        return 101;
    }

    @Override
    public byte getSubType() {
        return 1;
    }
}
