/*
 * Holds a "drawer_list" robot card: a label, an empty-list hint, a tab id, a title and a list of
 * DrawerTab values. It only stores and returns them; nothing here checks that tabId matches an
 * entry in tabList, and any field left unset stays null.
 */
package com.qiyukf.unicorn.attachment.template;

import com.qiyukf.unicorn.attachment.reply.RobotCardAttachment;
import com.qiyukf.unicorn.message.attach.annotation.AttachmentType;
import com.qiyukf.unicorn.message.attach.model.DrawerTab;

import java.util.List;

@AttachmentType(value = "drawer_list")
public class DrawerList extends RobotCardAttachment {
    @com.netease.nimlib.ysf.attach.a.a(a = "label")
    private String label;

    @com.netease.nimlib.ysf.attach.a.a(a = "empty_list_hint")
    private String emptyListHint;

    @com.netease.nimlib.ysf.attach.a.a(a = "tab_id")
    private String tabId;

    @com.netease.nimlib.ysf.attach.a.a(a = "title")
    private String title;

    @com.netease.nimlib.ysf.attach.a.a(a = "tabList")
    private List<DrawerTab> tabList;

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getEmptyListHint() {
        return emptyListHint;
    }

    public List<DrawerTab> getTabList() {
        return tabList;
    }

    public String getTabId() {
        return tabId;
    }
}
