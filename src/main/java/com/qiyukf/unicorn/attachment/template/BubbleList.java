/*
 * Holds a "bubble_list" robot card: a label, a title, a hint for an empty list, one ActionTarget
 * and a list of BubbleItem values. It only stores these and returns them through getters; nothing
 * here decides when the hint is shown, and any field left unset reads as null.
 */
package com.qiyukf.unicorn.attachment.template;

import com.qiyukf.unicorn.attachment.reply.RobotCardAttachment;
import com.qiyukf.unicorn.message.attach.annotation.AttachmentType;
import com.qiyukf.unicorn.message.attach.model.ActionTarget;
import com.qiyukf.unicorn.message.attach.model.BubbleItem;

import java.util.List;

@AttachmentType(value = "bubble_list")
public class BubbleList extends RobotCardAttachment {
    @com.netease.nimlib.ysf.attach.a.a(a = "label")
    private String label;

    @com.netease.nimlib.ysf.attach.a.a(a = "title")
    private String title;

    @com.netease.nimlib.ysf.attach.a.a(a = "empty_list_hint")
    private String emptyListHint;

    @com.netease.nimlib.ysf.attach.a.a(a = "action")
    private ActionTarget action;

    @com.netease.nimlib.ysf.attach.a.a(a = "list")
    private List<BubbleItem> list;

    public String getLabel() {
        return label;
    }

    public String getEmptyListHint() {
        return emptyListHint;
    }

    public ActionTarget getAction() {
        return action;
    }

    public List<BubbleItem> getList() {
        return list;
    }

    public String getTitle() {
        return title;
    }
}
