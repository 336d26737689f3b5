/*
 * Ties service 101, command "3" to unchanged MessageSyncResponse behaviour through ResponseTag.
 */
package com.netease.nimlib.ysf.command;

import com.netease.nimlib.biz.response.ResponseTag;
import com.netease.nimlib.biz.response.message.MessageSyncResponse;

@ResponseTag(serviceId = 101, commandId = "3")
public class YsfAck3Packet extends MessageSyncResponse {
}
