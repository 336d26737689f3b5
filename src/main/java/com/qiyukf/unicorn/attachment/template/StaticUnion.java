/*
 * Holds a "static_union" robot card as a list of UnionItem entries, each with a type string and a
 * detail JSONObject. The is-methods classify an item: "image" and "richText" are judged by type
 * alone, while a "link" item is split into url, block or tel by the value that i.e returns for
 * detail and "type". The getters read label, url, target and params through i.e from detail,
 * whatever the item's type.
 */
package com.qiyukf.unicorn.attachment.template;

import android.text.TextUtils;

import com.netease.nimlib.t.i;
import com.netease.nimlib.ysf.attach.AttachObject;
import com.qiyukf.unicorn.attachment.reply.RobotCardAttachment;
import com.qiyukf.unicorn.message.attach.annotation.AttachmentType;

import java.util.List;

import org.json.JSONObject;

@AttachmentType(value = "static_union")
public class StaticUnion extends RobotCardAttachment {
    @com.netease.nimlib.ysf.attach.a.a(a = "unions")
    private List<UnionItem> unions;

    public List<UnionItem> getUnions() {
        return unions;
    }

    public static class UnionItem implements AttachObject {
        @com.netease.nimlib.ysf.attach.a.a(a = "type")
        private String type;

        /**
         * Transient, so Java serialization leaves it out; each getter below passes it to i.e as
         * is.
         */
        @com.netease.nimlib.ysf.attach.a.a(a = "detail")
        private transient JSONObject detail;

        public boolean isImage() {
            return TextUtils.equals(type, "image");
        }

        /**
         * Both checks must match: type "link" and a detail type of "url". A "link" item whose
         * detail type is anything else makes all three link checks false, and a null type makes
         * every is-method false, since TextUtils.equals treats null as equal only to null.
         */
        public boolean isUrlLink() {
            return TextUtils.equals(type, "link") && TextUtils.equals(i.e(detail, "type"), "url");
        }

        public boolean isBlockLink() {
            return TextUtils.equals(type, "link") && TextUtils.equals(i.e(detail, "type"), "block");
        }

        public boolean isTelLink() {
            return TextUtils.equals(type, "link") && TextUtils.equals(i.e(detail, "type"), "tel");
        }

        public boolean isRichText() {
            return TextUtils.equals(type, "richText");
        }

        public String getLabel() {
            return i.e(detail, "label");
        }

        public String getUrl() {
            return i.e(detail, "url");
        }

        public String getTarget() {
            return i.e(detail, "target");
        }

        public String getParams() {
            return i.e(detail, "params");
        }
    }
}
