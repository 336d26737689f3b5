/*
 * Holds an "order_detail" robot card: label, order number, status, url, address, user name and a
 * list of date strings. It only stores and returns these values; no formatting or parsing happens
 * here.
 */
package com.qiyukf.unicorn.attachment.template;

import com.qiyukf.unicorn.attachment.reply.RobotCardAttachment;
import com.qiyukf.unicorn.message.attach.annotation.AttachmentType;

import java.util.List;

@AttachmentType(value = "order_detail")
public class OrderDetail extends RobotCardAttachment {
    @com.netease.nimlib.ysf.attach.a.a(a = "label")
    private String label;

    @com.netease.nimlib.ysf.attach.a.a(a = "orderNo")
    private String orderNo;

    @com.netease.nimlib.ysf.attach.a.a(a = "status")
    private String status;

    /**
     * A list rather than a single value; this class sets no rule on its size or order, and getDate
     * returns the stored list itself.
     */
    @com.netease.nimlib.ysf.attach.a.a(a = "date")
    private List<String> date;

    @com.netease.nimlib.ysf.attach.a.a(a = "url")
    private String url;

    @com.netease.nimlib.ysf.attach.a.a(a = "address")
    private String address;

    @com.netease.nimlib.ysf.attach.a.a(a = "user_name")
    private String userName;

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    public String getStatus() {
        return status;
    }

    public String getUserName() {
        return userName;
    }

    public String getAddress() {
        return address;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public List<String> getDate() {
        return date;
    }
}
