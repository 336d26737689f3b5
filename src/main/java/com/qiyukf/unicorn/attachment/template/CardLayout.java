/*
 * Models a "card_layout" robot card as a label, a list of CardRow entries and a card-level
 * CardAction. Each row has its own optional action and a two-level list of CardField cells. Each
 * cell holds type, value, color and align strings plus an int flag that hasFlag tests bit by bit.
 * CardRow and CardField are reused by DetailView and, through DetailRow, by PairDetail, so changes
 * to them reach those cards too.
 */
package com.qiyukf.unicorn.attachment.template;

import com.netease.nimlib.ysf.attach.AttachObject;
import com.qiyukf.unicorn.attachment.reply.RobotCardAttachment;
import com.qiyukf.unicorn.message.attach.annotation.AttachmentType;

import java.util.List;

@AttachmentType(value = "card_layout")
public class CardLayout extends RobotCardAttachment {
    @com.netease.nimlib.ysf.attach.a.a(a = "label")
    private String label;

    @com.netease.nimlib.ysf.attach.a.a(a = "list")
    private List<CardRow> list;

    @com.netease.nimlib.ysf.attach.a.a(a = "action")
    private CardAction action;

    public static class CardField implements AttachObject {
        @com.netease.nimlib.ysf.attach.a.a(a = "type")
        private String type;

        @com.netease.nimlib.ysf.attach.a.a(a = "value")
        private String value;

        @com.netease.nimlib.ysf.attach.a.a(a = "color")
        private String color;

        @com.netease.nimlib.ysf.attach.a.a(a = "align")
        private String align;

        /**
         * Bit mask that is 0 unless set; no meaning for any single bit is defined in this class.
         */
        @com.netease.nimlib.ysf.attach.a.a(a = "flag")
        private int flag;

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public String getColor() {
            return color;
        }

        public String getAlign() {
            return align;
        }

        // true if any of the given bits is set in the flag mask
        public boolean hasFlag(int bit) {
            // Example: with flag 5 (binary 101), hasFlag(4) gives 4 & 5 = 4, so true; hasFlag(2)
            // gives 0, so false; hasFlag(6) gives 4, so true, since one matching bit is enough. A
            // flag of 0 makes every call false.
            return (bit & flag) != 0;
        }
    }

    /**
     * Action shared by the whole card and by single rows; all five of its strings stay null unless
     * set.
     */
    public static class CardAction implements AttachObject {
        @com.netease.nimlib.ysf.attach.a.a(a = "target")
        private String target;

        @com.netease.nimlib.ysf.attach.a.a(a = "label")
        private String label;

        @com.netease.nimlib.ysf.attach.a.a(a = "title")
        private String title;

        @com.netease.nimlib.ysf.attach.a.a(a = "params")
        private String params;

        @com.netease.nimlib.ysf.attach.a.a(a = "type")
        private String type;

        public String getTarget() {
            return target;
        }

        public String getParams() {
            return params;
        }

        public String getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * A row can carry its own action apart from the card-level one that getAction returns, and
     * either one may be null.
     */
    public static class CardRow implements AttachObject {
        @com.netease.nimlib.ysf.attach.a.a(a = "action")
        private CardAction action;

        /**
         * Two levels of nesting: the outer list holds groups and each inner list holds cells, so
         * the third cell of the second group is list.get(1).get(2).
         */
        @com.netease.nimlib.ysf.attach.a.a(a = "list")
        private List<List<CardField>> list;

        public CardAction getAction() {
            return action;
        }

        public List<List<CardField>> getList() {
            return list;
        }
    }

    public String getLabel() {
        return label;
    }

    public List<CardRow> getList() {
        return list;
    }

    public CardAction getAction() {
        return action;
    }
}
