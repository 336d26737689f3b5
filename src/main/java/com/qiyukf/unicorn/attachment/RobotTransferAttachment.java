/*
 * Protocol attachment for command id 203 holding a type, an extend info string, a transferRgType
 * and a template kept as a JSON string. After parsing, afterParse builds a TransferExtendInfo from
 * the extend info text and, when transferRgType is non-zero, rebuilds the template with it.
 * putTemplateField edits the template in the same way. Every template edit goes through a
 * JSONObject and is stored back as a string.
 */
package com.qiyukf.unicorn.attachment;

import android.text.TextUtils;

import com.netease.nimlib.t.i;
import com.qiyukf.unicorn.protocol.attach.ProtocolAttachment;
import com.qiyukf.unicorn.protocol.attach.annotation.CmdId;
import com.qiyukf.unicorn.protocol.attach.data.TransferExtendInfo;

import org.json.JSONObject;

@CmdId(value = 203)
public class RobotTransferAttachment extends ProtocolAttachment {
    @com.netease.nimlib.ysf.attach.a.a(a = "type")
    private String type;
    @com.netease.nimlib.ysf.attach.a.a(a = "extendInfo")
    private String extendInfo;
    @com.netease.nimlib.ysf.attach.a.a(a = "transferRgType")
    private int transferRgType;
    @com.netease.nimlib.ysf.attach.a.a(a = "template")
    private String template;
    /**
     * Set only in afterParse; it stays null when extendInfo is null or empty.
     */
    private TransferExtendInfo extendInfoData;

    public void putTemplateField(String key, Boolean value) {
        // Acts only when i.a yields a JSONObject for the current template; on null the template
        // string is left unchanged. Each call passes transferRgType alongside the given key and
        // value.
        JSONObject templateJson = i.a(this.template);
        if (templateJson != null) {
            i.a(templateJson, key, value);
            i.a(templateJson, "transferRgType", getTransferRgType());
            this.template = templateJson.toString();
        }
    }

    @Override
    protected void afterParse(JSONObject json) {
        if (!TextUtils.isEmpty(this.extendInfo)) {
            this.extendInfoData = new TransferExtendInfo();
            this.extendInfoData.parse(i.a(this.extendInfo));
        }
        // A zero transferRgType leaves the template untouched. Otherwise the parsed template is
        // passed to i.a with the transferRgType key and value, then stored through setTemplate.
        if (this.transferRgType != 0) {
            JSONObject templateJson = i.a(this.template);
            if (templateJson != null) {
                i.a(templateJson, "transferRgType", getTransferRgType());
                setTemplate(templateJson.toString());
            }
        }
    }

    public String getTemplate() {
        return this.template;
    }

    public int getTransferRgType() {
        return this.transferRgType;
    }

    /**
     * Returns the type field, not a template tag.
     */
    public String getAttachType() {
        return this.type;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}
