/*
 * Ties service 4, command "101" to unchanged SessionResponse behaviour through ResponseTag.
 */
package com.netease.nimlib.ysf.command;

import com.netease.nimlib.biz.response.ResponseTag;
import com.netease.nimlib.biz.response.notify.SessionResponse;

@ResponseTag(serviceId = 4, commandId = "101")
public class YsfSession4Packet extends SessionResponse {
}
