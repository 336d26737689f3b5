/*
 * Holds a "pair" robot card: a label and a two-level list of DetailRow entries borrowed from
 * DetailView, so each cell is read through getSides as a left and a right CardField.
 */
package com.qiyukf.unicorn.attachment.template;

import com.qiyukf.unicorn.attachment.reply.RobotCardAttachment;
import com.qiyukf.unicorn.message.attach.annotation.AttachmentType;

import java.util.List;

@AttachmentType(value = "pair")
public class PairDetail extends RobotCardAttachment {
    @com.netease.nimlib.ysf.attach.a.a(a = "label")
    private String label;

    @com.netease.nimlib.ysf.attach.a.a(a = "list")
    private List<List<DetailView.DetailViewSection.DetailRow>> list;

    public String getLabel() {
        return label;
    }

    public List<List<DetailView.DetailViewSection.DetailRow>> getList() {
        return list;
    }
}
