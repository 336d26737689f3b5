/*
 * Connects the preview fragment's clickable views to its action handler. The constructor finds
 * nine views and requests a first bind, and setHandler stores the handler and requests another.
 * executeBindings then gives four views click listeners that call the handler. The remaining views
 * are only exposed for the fragment to fill and show or hide.
 */
package com.cymezo.ErcunIDPhoto.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.BR;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.fragment.PreviewFragment;

/** What the data-binding build step would generate for fragment_preview: its views, and the handler's clicks. */
public class PreviewFragmentBinding extends ViewDataBinding {
    public final RecyclerView photoList;
    public final TextView checkResultText;
    public final View resultLayout;
    public final View failureTitle;
    public final View failureDetail;
    public final View failureTip;
    public final TextView actionButton;
    public final View payRuleText;
    public final View loadMoreText;
    private boolean dirty;
    /**
     * The only variable. BR.handler is shared with the print preview binding, but each binding
     * casts to its own handler type, so a handler of the wrong kind throws ClassCastException in
     * setVariable.
     */
    private PreviewFragment.PreviewActionHandler handler;

    public PreviewFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        photoList = root.findViewById(R.id.photo_list);
        checkResultText = root.findViewById(R.id.check_result_text);
        resultLayout = root.findViewById(R.id.result_layout);
        failureTitle = root.findViewById(R.id.failure_title);
        failureDetail = root.findViewById(R.id.failure_detail);
        failureTip = root.findViewById(R.id.failure_tip);
        actionButton = root.findViewById(R.id.action_button);
        payRuleText = root.findViewById(R.id.pay_rule_text);
        loadMoreText = root.findViewById(R.id.load_more_text);
        setRootTag(root);
        invalidateAll();
    }

    public void setHandler(PreviewFragment.PreviewActionHandler handler) {
        this.handler = handler;
        dirty = true;
        notifyPropertyChanged(BR.handler);
        requestRebind();
    }

    public PreviewFragment.PreviewActionHandler getHandler() {
        return handler;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId == BR.handler) {
            setHandler((PreviewFragment.PreviewActionHandler) value);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // Copied to a final local so each lambda keeps the handler of this bind. A handler
        // replaced later is used only after the next executeBindings.
        final PreviewFragment.PreviewActionHandler h = handler;
        // Until a handler is set, each bind leaves these four views with no listener, so taps on
        // them do nothing.
        actionButton.setOnClickListener(h == null ? null : v -> h.onActionClick());
        payRuleText.setOnClickListener(h == null ? null : v -> h.openPayRule());
        loadMoreText.setOnClickListener(h == null ? null : v -> h.loadMore());
        // Of the failure views, only the tip gets a listener.
        failureTip.setOnClickListener(h == null ? null : v -> h.openPayment());
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
