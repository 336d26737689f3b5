/*
 * Describes a "detail_view" robot card made of a thumbnail, reused from CardLayout.CardRow, and
 * one DetailViewSection. The section holds a label and a two-level list of DetailRow entries, each
 * pairing a left and a right CardLayout.CardField; PairDetail reuses DetailRow for its own list.
 */
package com.qiyukf.unicorn.attachment.template;

import com.netease.nimlib.ysf.attach.AttachObject;
import com.qiyukf.unicorn.attachment.reply.RobotCardAttachment;
import com.qiyukf.unicorn.message.attach.annotation.AttachmentType;

import java.util.List;

@AttachmentType(value = "detail_view")
public class DetailView extends RobotCardAttachment {
    @com.netease.nimlib.ysf.attach.a.a(a = "thumbnail")
    private CardLayout.CardRow thumbnail;

    @com.netease.nimlib.ysf.attach.a.a(a = "detail")
    private DetailViewSection detail;

    public static class DetailViewSection implements AttachObject {
        @com.netease.nimlib.ysf.attach.a.a(a = "label")
        private String label;

        @com.netease.nimlib.ysf.attach.a.a(a = "list")
        private List<List<DetailRow>> list;

        public static class DetailRow implements AttachObject {
            @com.netease.nimlib.ysf.attach.a.a(a = "left")
            private CardLayout.CardField left;
            @com.netease.nimlib.ysf.attach.a.a(a = "right")
            private CardLayout.CardField right;

            /**
             * Builds a new two-element array on each call, with left at index 0 and right at index
             * 1; either slot is null when that side is unset, so callers must check each element.
             */
            public CardLayout.CardField[] getSides() {
                return new CardLayout.CardField[] {left, right};
            }
        }

        public String getLabel() {
            return label;
        }

        public List<List<DetailRow>> getList() {
            return list;
        }
    }

    public CardLayout.CardRow getThumbnail() {
        return thumbnail;
    }

    public DetailViewSection getDetail() {
        return detail;
    }
}
