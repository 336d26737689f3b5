/*
 * Robot card for a mixed reply, tagged mix_reply, holding a label plus a list of MixReplyItem
 * entries.
 */
package com.qiyukf.unicorn.attachment.reply;

import com.netease.nimlib.ysf.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.annotation.TemplateTag;

import java.util.List;

@TemplateTag(value = "mix_reply")
public class MixReplyAttachment extends RobotCardAttachment {
    @com.netease.nimlib.ysf.attach.a.a(a = "list")
    private List<MixReplyItem> items;
    @com.netease.nimlib.ysf.attach.a.a(a = "label")
    private String label;

    public String getLabel() {
        return this.label;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by callers show up here.
     */
    public List<MixReplyItem> getItems() {
        return this.items;
    }

    /**
     * One entry of the reply list. It carries the same four strings as a robot action (params,
     * type, target and label) and is read only through getters.
     */
    public static class MixReplyItem implements AttachObject {
        @com.netease.nimlib.ysf.attach.a.a(a = "params")
        private String params;
        @com.netease.nimlib.ysf.attach.a.a(a = "type")
        private String type;
        @com.netease.nimlib.ysf.attach.a.a(a = "target")
        private String target;
        @com.netease.nimlib.ysf.attach.a.a(a = "label")
        private String label;

        public String getLabel() {
            return this.label;
        }

        public String getType() {
            return this.type;
        }

        public String getTarget() {
            return this.target;
        }

        public String getParams() {
            return this.params;
        }
    }
}
