/*
 * Wraps a work sheet message, marked with attachment code 11047, that holds a WorkSheetTemplate
 * and a submitted flag. On parse it hands the "workSheetTemplateVo" sub-object, taken through i.g,
 * to the template's own afterParse. toJsonObject takes the superclass's JSON and passes it,
 * "isSubmit" and submitted to i.a before returning it.
 */
package com.qiyukf.unicorn.attachment.template;

import com.netease.nimlib.t.i;
import com.qiyukf.unicorn.message.attach.BaseAttachment;
import com.qiyukf.unicorn.message.attach.annotation.AttachmentCode;

import org.json.JSONObject;

@AttachmentCode(value = 11047)
public class WorkSheetAttachment extends BaseAttachment {

    @com.netease.nimlib.ysf.attach.a.a(a = "workSheetTemplateVo")
    private WorkSheetTemplate workSheetTemplate;

    @com.netease.nimlib.ysf.attach.a.a(a = "isSubmit")
    private boolean submitted;

    @Override
    protected void afterParse(JSONObject jsonObject) {
        super.afterParse(jsonObject);
        JSONObject jtemplate = i.g(jsonObject, "workSheetTemplateVo");
        // workSheetTemplate must already be non-null at this point, since its afterParse is called
        // on it directly.
        workSheetTemplate.afterParse(jtemplate);
    }

    @Override
    protected JSONObject toJsonObject(boolean remote) {
        JSONObject jsonObject = super.toJsonObject(remote);
        i.a(jsonObject, "isSubmit", submitted);
        return jsonObject;
    }

    public WorkSheetTemplate getWorkSheetTemplate() {
        return workSheetTemplate;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setSubmitted(boolean submitted) {
        // Only changes the field; the new value reaches output on the next toJsonObject call.
        this.submitted = submitted;
    }
}
