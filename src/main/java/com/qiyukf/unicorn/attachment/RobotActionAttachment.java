/*
 * Holds a robot action under command id 202. Setters fill target, params, type and label, and a
 * JSON template can be attached and read back.
 */
package com.qiyukf.unicorn.attachment;

import com.qiyukf.unicorn.protocol.attach.ProtocolAttachment;
import com.qiyukf.unicorn.protocol.attach.annotation.CmdId;

import org.json.JSONObject;

@CmdId(value = 202)
public class RobotActionAttachment extends ProtocolAttachment {
    @com.netease.nimlib.ysf.attach.a.a(a = "target")
    private String target;
    @com.netease.nimlib.ysf.attach.a.a(a = "params")
    private String params;
    @com.netease.nimlib.ysf.attach.a.a(a = "type")
    private String type;
    @com.netease.nimlib.ysf.attach.a.a(a = "label")
    private String label;
    /**
     * Declared transient, so Java serialization skips the template while the four string fields
     * are kept.
     */
    @com.netease.nimlib.ysf.attach.a.a(a = "template")
    private transient JSONObject template;

    public void setTarget(String target) {
        this.target = target;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject getTemplate() {
        return this.template;
    }

    public void setTemplate(JSONObject template) {
        this.template = template;
    }
}
