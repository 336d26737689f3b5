/*
 * A robot card attachment with no fields of its own, told apart only by its custom template tag.
 */
package com.qiyukf.unicorn.attachment.reply;

import com.qiyukf.unicorn.protocol.attach.annotation.TemplateTag;

@TemplateTag(value = "custom")
public class CustomAttachment extends RobotCardAttachment {
}
