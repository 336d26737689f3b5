/*
 * Holds an "active_page" robot card: an image string, a content string and one ActivePageAction
 * that pairs a label with a url. It stores these values and returns them through getters; nothing
 * here checks or opens the url.
 */
package com.qiyukf.unicorn.attachment.template;

import com.netease.nimlib.ysf.attach.AttachObject;
import com.qiyukf.unicorn.attachment.reply.RobotCardAttachment;
import com.qiyukf.unicorn.message.attach.annotation.AttachmentType;

@AttachmentType(value = "active_page")
public class ActivePage extends RobotCardAttachment {
    @com.netease.nimlib.ysf.attach.a.a(a = "img")
    private String image;

    @com.netease.nimlib.ysf.attach.a.a(a = "action")
    private ActivePageAction action;

    @com.netease.nimlib.ysf.attach.a.a(a = "content")
    private String content;

    public String getImage() {
        return image;
    }

    public ActivePageAction getAction() {
        return action;
    }

    /**
     * Overrides the inherited getContent, so callers get this card's own content field rather than
     * the superclass's result.
     */
    @Override
    public String getContent() {
        return content;
    }

    public static class ActivePageAction implements AttachObject {
        @com.netease.nimlib.ysf.attach.a.a(a = "label")
        private String label;

        @com.netease.nimlib.ysf.attach.a.a(a = "url")
        private String url;

        public String getLabel() {
            return label;
        }

        public String getUrl() {
            return url;
        }
    }
}
