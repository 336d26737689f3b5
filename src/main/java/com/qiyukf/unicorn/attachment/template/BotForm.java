/*
 * Describes a robot form card of type "bot_form": a label, a params string, a list of BotFormField
 * entries and a hasCommit flag that callers can set. Each field reads its value according to its
 * type: an "image" field exposes the value only as a JSONObject, and any other type exposes it
 * only as a String. isValid builds on those two readers, so a required field passes only when the
 * reader that matches its type finds a usable value.
 */
package com.qiyukf.unicorn.attachment.template;

import android.text.TextUtils;

import com.netease.nimlib.ysf.attach.AttachObject;
import com.qiyukf.unicorn.attachment.reply.RobotCardAttachment;
import com.qiyukf.unicorn.message.attach.annotation.AttachmentType;

import java.util.List;

import org.json.JSONObject;

@AttachmentType(value = "bot_form")
public class BotForm extends RobotCardAttachment {
    @com.netease.nimlib.ysf.attach.a.a(a = "label")
    private String label;

    @com.netease.nimlib.ysf.attach.a.a(a = "params")
    private String params;

    @com.netease.nimlib.ysf.attach.a.a(a = "forms")
    private List<BotFormField> forms;

    /**
     * Starts false and only setHasCommit changes it; this class never sets it itself.
     */
    @com.netease.nimlib.ysf.attach.a.a(a = "hasCommit")
    private boolean hasCommit;

    public String getLabel() {
        return label;
    }

    public String getParams() {
        return params;
    }

    public List<BotFormField> getForms() {
        return forms;
    }

    public boolean isHasCommit() {
        return hasCommit;
    }

    public void setHasCommit(boolean hasCommit) {
        this.hasCommit = hasCommit;
    }

    public static class BotFormField implements AttachObject {
        @com.netease.nimlib.ysf.attach.a.a(a = "id")
        private String id;

        @com.netease.nimlib.ysf.attach.a.a(a = "type")
        private String type;

        @com.netease.nimlib.ysf.attach.a.a(a = "label")
        private String label;

        /**
         * Stored as an int, and only the value 1 counts as required, so 0, 2 or an unset value all
         * mean optional.
         */
        @com.netease.nimlib.ysf.attach.a.a(a = "required")
        private int required;

        /**
         * Typed as Object because its kind depends on type: a String for plain fields and a
         * JSONObject for image fields.
         */
        @com.netease.nimlib.ysf.attach.a.a(a = "value")
        private Object value;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        public boolean isRequired() {
            return required == 1;
        }

        public boolean isImage() {
            return TextUtils.equals(type, "image");
        }

        public Object getValue() {
            return value;
        }

        /**
         * Returns null for image fields and for any value that is not a String, such as a number
         * or null.
         */
        public String getStringValue() {
            if (!isImage() && value instanceof String) {
                return (String) value;
            }
            return null;
        }

        /**
         * Mirror of getStringValue: returns null for non-image fields, and for image fields whose
         * value is not a JSONObject.
         */
        public JSONObject getJsonValue() {
            if (isImage() && value instanceof JSONObject) {
                return (JSONObject) value;
            }
            return null;
        }

        /**
         * Optional fields always pass. Example: a required text field holding "" fails, because
         * getStringValue gives "" and getJsonValue gives null for non-image types; a required
         * image field holding a JSONObject passes.
         */
        public boolean isValid() {
            if (!isRequired()) {
                return true;
            }
            return !TextUtils.isEmpty(getStringValue()) || getJsonValue() != null;
        }

        /**
         * Accepts any object, but only a String on a non-image field or a JSONObject on an image
         * field is seen by the readers above and by isValid.
         */
        public void setValue(Object value) {
            this.value = value;
        }
    }
}
