/*
 * Wraps a single label string so that cards such as BubbleNodeList can hold it as a nested value.
 */
package com.qiyukf.unicorn.attachment.template;

import com.netease.nimlib.ysf.attach.AttachObject;

public class LabelItem implements AttachObject {
    @com.netease.nimlib.ysf.attach.a.a(a = "label")
    private String label;

    public String getLabel() {
        return label;
    }
}
