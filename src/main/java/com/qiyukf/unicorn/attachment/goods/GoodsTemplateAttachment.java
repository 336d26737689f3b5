/*
 * Goods card template tagged qiyu_template_goods. It holds product status, image, name, price,
 * count and stock strings, plus selection, subtitle, tag and a reselect listener. afterParse keeps
 * the parsed JSON object, and buildJson reuses that same object, passing it to i.a with the key id
 * and getAttachType(). As a result, whatever the original JSON carried stays in what buildJson
 * returns.
 */
package com.qiyukf.unicorn.attachment.goods;

import com.netease.nimlib.t.i;
import com.qiyukf.unicorn.api.msg.ProductReslectOnclickListener;
import com.qiyukf.unicorn.protocol.attach.annotation.TemplateTag;

import org.json.JSONObject;

@TemplateTag(value = "qiyu_template_goods")
public class GoodsTemplateAttachment extends TemplateAttachment {
    @com.netease.nimlib.ysf.attach.a.a(a = "p_status")
    private String status;
    @com.netease.nimlib.ysf.attach.a.a(a = "p_img")
    private String image;
    @com.netease.nimlib.ysf.attach.a.a(a = "p_name")
    private String name;
    @com.netease.nimlib.ysf.attach.a.a(a = "p_price")
    private String price;
    @com.netease.nimlib.ysf.attach.a.a(a = "p_count")
    private String count;
    @com.netease.nimlib.ysf.attach.a.a(a = "p_stock")
    private String stock;
    /**
     * selected, subtitle, tag and reselectListener have getters but no setters in this class, so
     * here they keep their defaults of false or null.
     */
    private boolean selected;
    private String subtitle;
    private String tag;
    private ProductReslectOnclickListener reselectListener;
    /**
     * Reference to the object given to afterParse, not a copy, so buildJson works on and returns
     * that same stored object.
     */
    private transient JSONObject rawJson;

    @Override
    protected void afterParse(JSONObject json) {
        this.rawJson = json;
    }

    public JSONObject buildJson() {
        JSONObject json = this.rawJson;
        // Without a prior afterParse a new empty object is used, so nothing from parsing is
        // carried over.
        if (json == null) {
            json = new JSONObject();
        }
        i.a(json, "id", getAttachType());
        return json;
    }

    public String getStatus() {
        return this.status;
    }

    public String getImage() {
        return this.image;
    }

    public String getName() {
        return this.name;
    }

    public String getPrice() {
        return this.price;
    }

    public String getCount() {
        return this.count;
    }

    public String getStock() {
        return this.stock;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTag() {
        return this.tag;
    }

    public ProductReslectOnclickListener getReselectListener() {
        return this.reselectListener;
    }
}
