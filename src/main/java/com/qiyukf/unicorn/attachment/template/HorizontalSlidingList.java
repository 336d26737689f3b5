/*
 * Holds a "horizontal_sliding_list" robot card with a label, and keeps the whole JSON object
 * passed to afterParse, which getJson returns as is.
 */
package com.qiyukf.unicorn.attachment.template;

import com.qiyukf.unicorn.attachment.reply.RobotCardAttachment;
import com.qiyukf.unicorn.message.attach.annotation.AttachmentType;

import org.json.JSONObject;

@AttachmentType(value = "horizontal_sliding_list")
public class HorizontalSlidingList extends RobotCardAttachment {
    @com.netease.nimlib.ysf.attach.a.a(a = "label")
    private String label;

    /**
     * Null until afterParse runs; transient, so Java serialization leaves it out.
     */
    private transient JSONObject json;

    public String getLabel() {
        return label;
    }

    @Override
    protected void afterParse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
