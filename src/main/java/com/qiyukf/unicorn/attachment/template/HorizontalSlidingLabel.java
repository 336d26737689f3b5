/*
 * Holds a "horizontal_sliding_label" template, built on TemplateAttachment rather than the robot
 * card base, with an ActionTarget and a list of BubbleItem values. afterParse keeps the JSON
 * object it is handed, and buildJson later returns that same object after calling i.a on it with
 * "id" and getId().
 */
package com.qiyukf.unicorn.attachment.template;

import com.netease.nimlib.t.i;
import com.qiyukf.unicorn.attachment.goods.TemplateAttachment;
import com.qiyukf.unicorn.message.attach.annotation.AttachmentType;
import com.qiyukf.unicorn.message.attach.model.ActionTarget;
import com.qiyukf.unicorn.message.attach.model.BubbleItem;

import java.util.List;

import org.json.JSONObject;

@AttachmentType(value = "horizontal_sliding_label")
public class HorizontalSlidingLabel extends TemplateAttachment {
    @com.netease.nimlib.ysf.attach.a.a(a = "action")
    private ActionTarget action;

    @com.netease.nimlib.ysf.attach.a.a(a = "list")
    private List<BubbleItem> list;

    /**
     * Unlike the flags in BubbleNodeList and OrderLogistic, this one is not transient; it starts
     * false and only setVisible changes it.
     */
    private boolean visible = false;

    /**
     * Set only by afterParse; before that runs, buildJson falls back to a new JSONObject each
     * time.
     */
    private transient JSONObject json;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    protected void afterParse(JSONObject json) {
        this.json = json;
    }

    // reuses the parsed JSON (or a new one) and stamps this template's id on it
    public JSONObject buildJson() {
        // The stored object is returned itself, not a copy, so whatever is written into result
        // also changes the object this instance keeps for later calls.
        JSONObject result = this.json != null ? this.json : new JSONObject();
        i.a(result, "id", getId());
        return result;
    }

    public boolean isVisible() {
        return visible;
    }

    public List<BubbleItem> getList() {
        return list;
    }

    public ActionTarget getAction() {
        return action;
    }
}
