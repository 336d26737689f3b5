/*
 * Wraps a protocol attachment as a robot message. toJson delegates entirely to the wrapped
 * robotMessage, so setRobotMessage must be called before serializing, or toJson throws
 * NullPointerException.
 */
package com.qiyukf.unicorn.attachment;

import com.netease.nimlib.ysf.attach.attachment.YsfAttachment;
import com.qiyukf.unicorn.protocol.attach.ProtocolAttachment;
import com.qiyukf.unicorn.protocol.attach.annotation.TemplateTag;

public abstract class RobotAttachment extends YsfAttachment {
    private ProtocolAttachment robotMessage;

    public ProtocolAttachment getRobotMessage() {
        return this.robotMessage;
    }

    public final String getAttachType() {
        // Reads the TemplateTag of the concrete subclass at runtime, so each subclass reports its
        // own tag value, or null when it has none.
        TemplateTag annotation = (TemplateTag) getClass().getAnnotation(TemplateTag.class);
        if (annotation != null) {
            return annotation.value();
        }
        return null;
    }

    @Override
    public String toJson(boolean send) {
        return this.robotMessage.toJson(send);
    }

    public void setRobotMessage(ProtocolAttachment robotMessage) {
        this.robotMessage = robotMessage;
    }

    @Override
    public String getContent() {
        // A fixed text that is the same for every robot attachment, whatever the wrapped message
        // holds.
        return "机器人消息";
    }
}
