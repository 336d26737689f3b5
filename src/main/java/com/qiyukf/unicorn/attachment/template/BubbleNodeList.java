/*
 * Holds a "bubble_node_list" robot card: a label, an empty-list hint, a LabelItem title, a list of
 * BubbleNode entries and one BubbleNodeAction. Each node carries title, current and desc strings,
 * and the action carries label, type and target. Beside these the card keeps a visible flag that
 * only setVisible changes; it starts false and is transient, so Java serialization leaves it out.
 */
package com.qiyukf.unicorn.attachment.template;

import com.netease.nimlib.ysf.attach.AttachObject;
import com.qiyukf.unicorn.attachment.reply.RobotCardAttachment;
import com.qiyukf.unicorn.message.attach.annotation.AttachmentType;

import java.util.List;

@AttachmentType(value = "bubble_node_list")
public class BubbleNodeList extends RobotCardAttachment {

    @com.netease.nimlib.ysf.attach.a.a(a = "label")
    private String label;

    @com.netease.nimlib.ysf.attach.a.a(a = "empty_list_hint")
    private String emptyListHint;

    /**
     * Unlike the plain string titles on other cards, this title is a nested LabelItem, so the text
     * comes from getTitle().getLabel() and getTitle() itself can be null.
     */
    @com.netease.nimlib.ysf.attach.a.a(a = "title")
    private LabelItem title;

    @com.netease.nimlib.ysf.attach.a.a(a = "list")
    private List<BubbleNode> list;

    @com.netease.nimlib.ysf.attach.a.a(a = "action")
    private BubbleNodeAction action;

    /**
     * Has no key annotation and is runtime state only; a new instance reads false until
     * setVisible(true) is called.
     */
    private transient boolean visible;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getLabel() {
        return label;
    }

    public String getEmptyListHint() {
        return emptyListHint;
    }

    public LabelItem getTitle() {
        return title;
    }

    public List<BubbleNode> getList() {
        return list;
    }

    public BubbleNodeAction getAction() {
        return action;
    }

    public static class BubbleNode implements AttachObject {
        @com.netease.nimlib.ysf.attach.a.a(a = "p_title")
        private String title;

        /**
         * Kept as raw text rather than a boolean; this class does not interpret it, so callers
         * must compare the string themselves.
         */
        @com.netease.nimlib.ysf.attach.a.a(a = "p_is_current")
        private String current;

        @com.netease.nimlib.ysf.attach.a.a(a = "p_desc")
        private String desc;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getCurrent() {
            return current;
        }
    }

    public static class BubbleNodeAction implements AttachObject {
        @com.netease.nimlib.ysf.attach.a.a(a = "label")
        private String label;

        @com.netease.nimlib.ysf.attach.a.a(a = "type")
        private String type;

        @com.netease.nimlib.ysf.attach.a.a(a = "target")
        private String target;

        public String getLabel() {
            return label;
        }

        public String getType() {
            return type;
        }

        public String getTarget() {
            return target;
        }
    }
}
