/*
 * Describes one title bar menu entry: its type, enabled flag, title, subtitle, optional icon URL
 * and payload, plus dark and light icon resource ids. The ids start at 0 and are set only by
 * resolveIcons. TitleBarMenu calls it before building each item view, and it picks per type
 * between built-in drawables and overrides from the SDK title bar config. Equality covers type and
 * enabled alone, and TitleBarMenu relies on it to decide whether to rebuild its views.
 */
package com.qiyukf.unicorn.ui.titlebar;

import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.api.customization.title_bar.TitleBarConfig;

public class TitleBarMenuItem {
    /**
     * Dark-themed icon resource id; it stays 0 until resolveIcons runs, and for types that
     * resolveIcons does not handle.
     */
    private int darkIcon;
    private boolean enabled;
    private int lightIcon;
    /**
     * TitleBarMenu passes it to Evaluator.bind for EVALUATE items.
     */
    private String payload;
    private String subtitle;
    private String title;

    private ItemType type;

    public enum ItemType {
        DROP_DOWN,
        SHOP_ENTRANCE,
        SWITCH_HUMAN,
        EVALUATE,
        CLOSE,
        CUSTOM,
        ACTION_OPEN_LINK
    }

    /**
     * When non-empty, TitleBarMenu loads this URL instead of using the resource icons.
     */
    private String iconUrl;

    /**
     * Enabled, with no icon URL, title or subtitle.
     */
    public TitleBarMenuItem(ItemType itemType) {
        this(itemType, null, true, null);
    }

    /**
     * A config value of 0 means no override. A non-zero override fills both ids, so the icon does
     * not change with the title bar style. SHOP_ENTRANCE has no override. DROP_DOWN, CUSTOM and
     * ACTION_OPEN_LINK keep both ids unchanged, so they rely on an icon URL. Each call reads the
     * config again.
     */
    public void resolveIcons() {
        TitleBarConfig titleBarConfig = UnicornSdk.getOptions().titleBarConfig;
        switch (this.type) {
            case SWITCH_HUMAN:
                if (titleBarConfig == null || titleBarConfig.titleBarRightHumanBtnBack == 0) {
                    this.darkIcon = R.drawable.ysf_human_service_dark1;
                    this.lightIcon = R.drawable.ysf_human_service_light;
                    return;
                }
                this.darkIcon = titleBarConfig.titleBarRightHumanBtnBack;
                this.lightIcon = titleBarConfig.titleBarRightHumanBtnBack;
                return;
            case SHOP_ENTRANCE:
                this.darkIcon = R.drawable.ysf_default_shop_logo_dark1;
                this.lightIcon = R.drawable.ysf_default_shop_logo_light;
                return;
            case EVALUATE:
                if (titleBarConfig == null || titleBarConfig.titleBarRightEvaluatorBtnBack == 0) {
                    this.darkIcon = R.drawable.ysf_evaluation_star_level_list_dark;
                    this.lightIcon = R.drawable.ysf_evaluation_star_level_list_light;
                    return;
                }
                this.darkIcon = titleBarConfig.titleBarRightEvaluatorBtnBack;
                this.lightIcon = titleBarConfig.titleBarRightEvaluatorBtnBack;
                return;
            case CLOSE:
                if (titleBarConfig == null || titleBarConfig.titleBarRightQuitBtnBack == 0) {
                    this.darkIcon = R.drawable.ysf_ic_menu_close_dark_selector;
                    this.lightIcon = R.drawable.ysf_ic_menu_close_light_selector;
                    return;
                }
                this.darkIcon = titleBarConfig.titleBarRightQuitBtnBack;
                this.lightIcon = titleBarConfig.titleBarRightQuitBtnBack;
                return;
            default:
                return;
        }
    }

    public ItemType getType() {
        return this.type;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public int getDarkIconRes() {
        return this.darkIcon;
    }

    public int getLightIconRes() {
        return this.lightIcon;
    }

    /**
     * Title, subtitle, icon URL, payload and icon ids are ignored: two enabled CLOSE items with
     * different titles compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof TitleBarMenuItem) || this.type != ((TitleBarMenuItem) obj).type || this.enabled != ((TitleBarMenuItem) obj).enabled) {
            return false;
        }
        return true;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTitle() {
        return this.title;
    }

    public String getPayload() {
        return this.payload;
    }

    public TitleBarMenuItem(ItemType itemType, boolean enabled) {
        this(itemType, null, enabled, null);
    }

    /**
     * The subtitle stays null.
     */
    public TitleBarMenuItem(ItemType itemType, String iconUrl, boolean enabled, String title) {
        this(itemType, iconUrl, enabled, null, title);
    }

    public TitleBarMenuItem(ItemType itemType, String iconUrl, boolean enabled, String subtitle, String title) {
        this.type = itemType;
        this.iconUrl = iconUrl;
        this.enabled = enabled;
        this.subtitle = subtitle;
        this.title = title;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
