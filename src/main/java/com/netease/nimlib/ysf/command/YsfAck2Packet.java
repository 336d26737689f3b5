/*
 * Ties service 101, command "2" to MessageReceiveResponse, and its build additionally stores the
 * value 2 under property key 0.
 */
package com.netease.nimlib.ysf.command;

import com.netease.nimlib.biz.response.ResponseTag;
import com.netease.nimlib.biz.response.message.MessageReceiveResponse;
import com.netease.nimlib.push.packet.property.Property;

@ResponseTag(serviceId = 101, commandId = "2")
public class YsfAck2Packet extends MessageReceiveResponse {

    @Override
    public Property build() {
        Property packet = super.build();
        packet.putInt(0, 2);
        return packet;
    }
}
