/*
 * Holds a robot card marked as type "action_list": a label plus a list of ActionListItem entries,
 * each with target, type, params and pName strings. The class only stores these values and returns
 * them through getters, so any field left unset reads as null.
 */
package com.qiyukf.unicorn.attachment.template;

import com.netease.nimlib.ysf.attach.AttachObject;
import com.qiyukf.unicorn.attachment.reply.RobotCardAttachment;
import com.qiyukf.unicorn.message.attach.annotation.AttachmentType;

import java.util.List;

@AttachmentType(value = "action_list")
public class ActionList extends RobotCardAttachment {
    @com.netease.nimlib.ysf.attach.a.a(a = "label")
    private String label;

    @com.netease.nimlib.ysf.attach.a.a(a = "list")
    private List<ActionListItem> list;

    public String getLabel() {
        return label;
    }

    public List<ActionListItem> getList() {
        return list;
    }

    /**
     * Entry type for the list field; like the outer card's nested values it implements
     * AttachObject, and each of its four strings stays null unless set.
     */
    public static class ActionListItem implements AttachObject {
        @com.netease.nimlib.ysf.attach.a.a(a = "target")
        private String target;

        @com.netease.nimlib.ysf.attach.a.a(a = "type")
        private String type;

        @com.netease.nimlib.ysf.attach.a.a(a = "params")
        private String params;

        @com.netease.nimlib.ysf.attach.a.a(a = "p_name")
        private String pName;

        public String getTarget() {
            return target;
        }

        public String getType() {
            return type;
        }

        public String getParams() {
            return params;
        }

        public String getPName() {
            return pName;
        }
    }
}
