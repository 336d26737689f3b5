/*
 * Holds an "order_logistic" robot card: a label, a list of OrderLogisticItem entries with
 * timestamp and logistic strings, an OrderLogisticAction and a title string. afterParse turns the
 * title into a LogisticInfo: it always creates a new one, and fills its label from the result of
 * i.a(title) only when title is non-empty. A transient visible flag, false until setVisible is
 * called, sits beside these values.
 */
package com.qiyukf.unicorn.attachment.template;

import android.text.TextUtils;

import com.netease.nimlib.t.i;
import com.netease.nimlib.ysf.attach.AttachObject;
import com.netease.nimlib.ysf.attach.AttachmentJsonParser;
import com.qiyukf.unicorn.attachment.reply.RobotCardAttachment;
import com.qiyukf.unicorn.message.attach.annotation.AttachmentType;

import java.util.List;

import org.json.JSONObject;

@AttachmentType(value = "order_logistic")
public class OrderLogistic extends RobotCardAttachment {
    @com.netease.nimlib.ysf.attach.a.a(a = "label")
    private String label;

    @com.netease.nimlib.ysf.attach.a.a(a = "list")
    private List<OrderLogisticItem> list;

    // nested json
    @com.netease.nimlib.ysf.attach.a.a(a = "title")
    private String title;

    @com.netease.nimlib.ysf.attach.a.a(a = "action")
    private OrderLogisticAction action;

    /**
     * Has no key annotation and is set only by afterParse, so getLogisticInfo returns null before
     * parsing.
     */
    private LogisticInfo logisticInfo;
    private transient boolean visible;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    protected void afterParse(JSONObject json) {
        // Keeps the inherited afterParse work; dropping this call would skip whatever the
        // superclass does with the same JSON.
        super.afterParse(json);
        // Created even when title is empty, so after parsing getLogisticInfo is non-null, though
        // its label may stay null.
        logisticInfo = new LogisticInfo();
        if (!TextUtils.isEmpty(title)) {
            logisticInfo.fillFrom(i.a(title));
        }
    }

    public String getLabel() {
        return label;
    }

    public LogisticInfo getLogisticInfo() {
        return logisticInfo;
    }

    public List<OrderLogisticItem> getList() {
        return list;
    }

    public OrderLogisticAction getAction() {
        return action;
    }

    public boolean isVisible() {
        return visible;
    }

    public static class OrderLogisticItem implements AttachObject {
        @com.netease.nimlib.ysf.attach.a.a(a = "timestamp")
        private String timestamp;

        @com.netease.nimlib.ysf.attach.a.a(a = "logistic")
        private String logistic;

        public String getTimestamp() {
            return timestamp;
        }

        public String getLogistic() {
            return logistic;
        }
    }

    /**
     * An inner (non-static) class, so each instance is tied to an OrderLogistic; within this code
     * it is only created in afterParse.
     */
    public class LogisticInfo implements AttachObject {
        @com.netease.nimlib.ysf.attach.a.a(a = "label")
        private String label;

        /**
         * Private, so only the outer class can fill it; afterParse is its only caller here,
         * passing the result of i.a(title).
         */
        private void fillFrom(JSONObject json) {
            AttachmentJsonParser.fillFields(this, json);
        }

        public String getLabel() {
            return label;
        }
    }

    public static class OrderLogisticAction implements AttachObject {
        @com.netease.nimlib.ysf.attach.a.a(a = "p_name")
        private String pName;

        @com.netease.nimlib.ysf.attach.a.a(a = "target")
        private String target;

        public String getPName() {
            return pName;
        }

        public String getTarget() {
            return target;
        }
    }
}
