/*
 * Renders a row of title bar action icons into a host view group and folds any overflow into a
 * drop-down popup. The constructor replaces the host's children with one horizontal container.
 * updateItems or updateSelected then rebuild that container from TitleBarMenuItem lists: they
 * resolve each item's icons first, then build one inline view per shown item and, when needed, a
 * more button wired to a newly built PopupWindow. The popup, the current item list and the
 * selected item are shared state across these rebuilds. Customization and evaluator are read while
 * views are built, so changes to them show only after the next rebuild; the listener is read at
 * click time.
 */
package com.qiyukf.unicorn.ui.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qiyukf.uikit.ImageLoader;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.utils.CollectionUtils;
import com.qiyukf.unicorn.utils.DisplayUtils;
import com.qiyukf.unicorn.utils.ViewUtils;
import com.qiyukf.unicorn.ui.evaluate.Evaluator;

import java.util.ArrayList;
import java.util.List;

public class TitleBarMenu {

    private Context context;
    /**
     * Horizontal row holding the inline item views and the more button; it is the host's only
     * child and the popup's anchor.
     */
    private LinearLayout container;
    /**
     * Only its titleBarStyle is read, and only while views are built.
     */
    private UICustomization customization;

    /**
     * Bound to each EVALUATE item view as that view is built; when null, no binding happens.
     */
    private Evaluator evaluator;
    private ViewGroup host;
    /**
     * Last list applied, compared by isItemsChanged to skip rebuilds; updateSelected stores an
     * empty list here when given none.
     */
    private List<TitleBarMenuItem> items;
    private OnMenuItemClickListener menuListener;
    /**
     * Replaced by a new instance each time a more button is added, rather than reused.
     */
    private PopupWindow popupWindow;
    /**
     * Item last passed to updateSelected and shown ahead of the list items; null after a null
     * selection.
     */
    private TitleBarMenuItem selectedItem;

    /**
     * A null host leaves every field unset, and both update methods then do nothing.
     */
    public TitleBarMenu(ViewGroup host) {
        if (host != null) {
            this.host = host;
            this.context = host.getContext();
            initContainer();
        }
    }

    /**
     * Adds every entry of items inline and unfolded, each with a 10dp left margin; used when
     * nothing overflows into the popup.
     */
    private void addItemViews() {
        for (int i = 0; i < this.items.size(); i++) {
            View itemView = createItemView(this.items.get(i), false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = DisplayUtils.dp(10.0f);
            itemView.setLayoutParams(layoutParams);
            this.container.addView(itemView);
        }
    }

    /**
     * Does nothing when no popup exists or it is already hidden; called before updateItems
     * rebuilds and on item clicks.
     */
    private void dismissPopup() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    /**
     * Style value 1 switches inline icons and the more button to their light variants; a null
     * customization means dark.
     */
    private boolean isCustomTitleBar() {
        return this.customization != null && this.customization.titleBarStyle == 1;
    }

    /**
     * Dims or restores the whole activity window behind the popup; with a non-Activity context the
     * popup shows without dimming.
     */
    private void setWindowAlpha(float alpha) {
        if (this.context instanceof Activity) {
            Window window = ((Activity) this.context).getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.alpha = alpha;
            window.setAttributes(attributes);
        }
    }

    public void setCustomization(UICustomization customization) {
        this.customization = customization;
    }

    public void setEvaluator(Evaluator evaluator) {
        this.evaluator = evaluator;
    }

    public void setMenuListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.menuListener = onMenuItemClickListener;
    }

    /**
     * Clearing the host first drops any views placed in it earlier, so the container ends up as
     * its only child.
     */
    private void initContainer() {
        this.container = new LinearLayout(this.context);
        this.container.setOrientation(LinearLayout.HORIZONTAL);
        this.container.setGravity(Gravity.CENTER_VERTICAL);
        this.container.setPadding(DisplayUtils.dp(15.0f), 0, DisplayUtils.dp(15.0f), 0);
        this.host.removeAllViews();
        this.host.addView(this.container);
    }

    /**
     * Lists match only when both are non-null, the same size and pairwise equal by
     * TitleBarMenuItem.equals, which compares type and enabled alone. So a list whose items differ
     * only in title or icon URL counts as unchanged and keeps its old views. A null on either side
     * always counts as a change.
     */
    private boolean isItemsChanged(List<TitleBarMenuItem> list) {
        boolean changed = this.items == null || list == null || this.items.size() != list.size();
        if (!changed) {
            for (int i = 0; i < this.items.size(); i++) {
                if (!this.items.get(i).equals(list.get(i))) {
                    return true;
                }
            }
        }
        return changed;
    }

    /**
     * A null or empty list hides the host. Views are rebuilt only when
     * the items changed. Up to two items are shown inline. With three or more, the first is inline
     * and the rest go in the popup: 4 items give item 0 inline and items 1 to 3 in the popup.
     */
    public void updateItems(List<TitleBarMenuItem> list) {
        if (this.host != null) {
            if (CollectionUtils.isEmpty(list)) {
                this.host.setVisibility(View.GONE);
            } else {
                this.host.setVisibility(View.VISIBLE);
                if (isItemsChanged(list)) {
                    this.items = list;
                    dismissPopup();
                    for (TitleBarMenuItem item : this.items) {
                        // Icons must be resolved before createItemView reads the dark and light
                        // resource ids.
                        item.resolveIcons();
                    }
                    this.container.removeAllViews();
                    // Example: 2 items fill two inline slots with no more button; 3 items take the
                    // addMoreButton(2) path.
                    if (this.items.size() < 3) {
                        addItemViews();
                    } else {
                        addMoreButton(2);
                    }
                }
            }
        }
    }

    /**
     * Shows the selected item first, then the list. It rebuilds when the list changed, when the
     * selection is null, or when the selection differs from selectedItem by type or enabled. One
     * list item goes inline beside the selection. With two or more, addMoreButton(1) puts a more
     * button after the selection and every list item in the popup. Example: a selection plus 3
     * items gives the selection inline, then the more button, then 3 popup rows.
     */
    public void updateSelected(TitleBarMenuItem titleBarMenuItem, List<TitleBarMenuItem> list) {
        if (this.host != null) {
            if (CollectionUtils.isEmpty(list) && titleBarMenuItem == null) {
                this.host.setVisibility(View.GONE);
                return;
            }
            this.host.setVisibility(View.VISIBLE);
            if (isItemsChanged(list) || titleBarMenuItem == null || !titleBarMenuItem.equals(this.selectedItem)) {
                this.container.removeAllViews();
                // A null selection clears selectedItem, so the next selection is shown again.
                this.selectedItem = titleBarMenuItem;
                if (titleBarMenuItem != null) {
                    titleBarMenuItem.resolveIcons();
                    this.container.addView(createItemView(this.selectedItem, false));
                }
                if (!CollectionUtils.isEmpty(list)) {
                    this.items = list;
                    for (TitleBarMenuItem item : list) {
                        item.resolveIcons();
                    }
                    if (this.items.size() < 2) {
                        addItemViews();
                    } else {
                        addMoreButton(1);
                    }
                } else {
                    // An empty list is stored instead of null, so a later empty, non-null list
                    // compares as unchanged.
                    this.items = new ArrayList<>();
                }
            }
        }
    }

    /**
     * inlineSlots 2 puts items[0] inline before the button and the rest in the popup; 1 puts no
     * list item inline and all of them in the popup. A click opens the popup below the container,
     * shifted 30dp left and 10dp down, and dims the window to half opacity. It also reports a new
     * DROP_DOWN item to the listener.
     */
    private void addMoreButton(int inlineSlots) {
        if (inlineSlots > 1) {
            this.container.addView(createItemView(this.items.get(0), false));
        }
        ImageView imageView = new ImageView(this.context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(isCustomTitleBar() ? R.drawable.ysf_ic_menu_more_light : R.drawable.ysf_ic_menu_more_dark);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TitleBarMenu.this.popupWindow != null) {
                    TitleBarMenu.this.popupWindow.showAsDropDown(TitleBarMenu.this.container, -DisplayUtils.dp(30.0f), DisplayUtils.dp(10.0f));
                    TitleBarMenu.this.setWindowAlpha(0.5f);
                }
                if (TitleBarMenu.this.menuListener != null) {
                    TitleBarMenu.this.menuListener.onMenuItemClick(new TitleBarMenuItem(TitleBarMenuItem.ItemType.DROP_DOWN));
                }
            }
        });
        // The button is a square sized by the title bar icon dimension, the same size used for
        // icons loaded from URLs in createItemView.
        int dimension = (int) this.context.getResources().getDimension(R.dimen.ysf_title_bar_icon_size);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimension, dimension);
        layoutParams.leftMargin = DisplayUtils.dp(10.0f);
        this.container.addView(imageView, layoutParams);
        buildPopupMenu(this.items, inlineSlots);
    }

    /**
     * Builds a vertical panel of folded, full-width rows; with inlineSlots above 1, index 0 is
     * skipped because it is already shown inline.
     */
    private void buildPopupMenu(List<TitleBarMenuItem> list, int inlineSlots) {
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(R.drawable.ysf_menu_panel_background);
        if (inlineSlots > 1) {
            for (int index = 1; index < list.size(); index++) {
                TitleBarMenuItem titleBarMenuItem = list.get(index);
                // With item 0 inline, the row for index 1 comes first and gets no divider above
                // it.
                if (index > 1) {
                    // Divider 0.5dp high at full width.
                    linearLayout.addView(LayoutInflater.from(this.context).inflate(R.layout.ysf_include_divider, linearLayout, false), ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp(0.5f));
                }
                linearLayout.addView(createItemView(titleBarMenuItem, true), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            for (int index = 0; index < list.size(); index++) {
                TitleBarMenuItem titleBarMenuItem = list.get(index);
                if (index > 1) {
                    linearLayout.addView(LayoutInflater.from(this.context).inflate(R.layout.ysf_include_divider, linearLayout, false), ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp(0.5f));
                }
                linearLayout.addView(createItemView(titleBarMenuItem, true), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        // The popup is 140dp wide and as tall as its rows; being focusable, it takes input while
        // open.
        this.popupWindow = new PopupWindow(this.context);
        this.popupWindow.setWidth(DisplayUtils.dp(140.0f));
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setContentView(linearLayout);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setFocusable(true);
        // Restoring full opacity here covers dismissal from an item click, from dismissPopup and
        // from the popup itself.
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TitleBarMenu.this.setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * folded selects the popup row layout, with a title and dark icons and text; unfolded selects
     * the icon-only inline layout. A non-empty icon URL takes priority over the resource icon and
     * is loaded at the title bar icon size.
     */
    private View createItemView(final TitleBarMenuItem titleBarMenuItem, boolean folded) {
        int layoutId;
        if (folded) {
            layoutId = R.layout.ysf_service_action_menu_item_folded;
        } else {
            layoutId = R.layout.ysf_service_action_menu_item;
        }
        View itemView = LayoutInflater.from(this.context).inflate(layoutId, null);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.ysf_action_menu_icon);
        if (folded) {
            TextView textView = (TextView) itemView.findViewById(R.id.ysf_action_menu_title);
            textView.setText(titleBarMenuItem.getTitle());
            if (TextUtils.isEmpty(titleBarMenuItem.getIconUrl())) {
                imageView.setImageResource(titleBarMenuItem.getDarkIconRes());
            }
            setTitleTextColor(textView, R.color.ysf_title_bar_text_color_dark_selector);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } else if (TextUtils.isEmpty(titleBarMenuItem.getIconUrl())) {
            if (isCustomTitleBar()) {
                imageView.setImageResource(titleBarMenuItem.getLightIconRes());
            } else {
                imageView.setImageResource(titleBarMenuItem.getDarkIconRes());
            }
        }
        if (!TextUtils.isEmpty(titleBarMenuItem.getIconUrl())) {
            int dimension = (int) this.context.getResources().getDimension(R.dimen.ysf_title_bar_icon_size);
            ImageLoader.load(titleBarMenuItem.getIconUrl(), imageView, dimension, dimension);
        }
        ViewUtils.setEnabled(itemView, titleBarMenuItem.isEnabled());
        // EVALUATE views start disabled whatever the item's enabled flag says; the evaluator, if
        // set, receives the view and the item's payload.
        if (titleBarMenuItem.getType() == TitleBarMenuItem.ItemType.EVALUATE) {
            ViewUtils.setEnabled(itemView, false);
            if (this.evaluator != null) {
                this.evaluator.bind(itemView, titleBarMenuItem.getPayload());
            }
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes before the listener runs, so the listener acts with no popup
                // showing.
                TitleBarMenu.this.dismissPopup();
                if (TitleBarMenu.this.menuListener != null) {
                    TitleBarMenu.this.menuListener.onMenuItemClick(titleBarMenuItem);
                }
            }
        });
        return itemView;
    }

    /**
     * A non-zero configured right-text color overrides the selector; a missing config or a value
     * of 0 falls back to colorRes.
     */
    private void setTitleTextColor(TextView textView, int colorRes) {
        if (UnicornSdk.getOptions().titleBarConfig == null || UnicornSdk.getOptions().titleBarConfig.titleBarRightTextColor == 0) {
            textView.setTextColor(this.context.getResources().getColorStateList(colorRes));
        } else {
            textView.setTextColor(UnicornSdk.getOptions().titleBarConfig.titleBarRightTextColor);
        }
    }

    /**
     * Receives the tapped item, or a new DROP_DOWN item when the more button is tapped.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(TitleBarMenuItem titleBarMenuItem);
    }
}
