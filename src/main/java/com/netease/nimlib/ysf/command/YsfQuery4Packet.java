/*
 * Ties service 4, command "100" to unchanged QueryResponse behaviour through ResponseTag.
 */
package com.netease.nimlib.ysf.command;

import com.netease.nimlib.biz.response.ResponseTag;
import com.netease.nimlib.biz.response.notify.QueryResponse;

@ResponseTag(serviceId = 4, commandId = "100")
public class YsfQuery4Packet extends QueryResponse {
}
