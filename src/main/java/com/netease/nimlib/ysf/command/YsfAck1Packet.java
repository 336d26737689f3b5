/*
 * Ties service 101, command "1" to unchanged SendMessageResponse behaviour through ResponseTag.
 */
package com.netease.nimlib.ysf.command;

import com.netease.nimlib.biz.response.ResponseTag;
import com.netease.nimlib.biz.response.message.SendMessageResponse;

@ResponseTag(serviceId = 101, commandId = "1")
public class YsfAck1Packet extends SendMessageResponse {
}
