/*
 * Connects the print preview fragment's buttons and links to its action handler. The constructor
 * finds twelve views and requests a first bind, and setHandler stores a handler and requests a
 * rebind. executeBindings then gives six views a listener each, and each listener calls one
 * handler method. The photo list, composing image, failure tip and the panels are only exposed for
 * the fragment to fill and toggle.
 */
package com.cymezo.ErcunIDPhoto.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.BR;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.fragment.PrintPreviewFragment;

/** What the data-binding build step would generate for fragment_print_preview: its views, and the handler's clicks. */
public class PrintPreviewFragmentBinding extends ViewDataBinding {
    public final RecyclerView photoList;
    public final ImageView composingImage;
    public final View failureTip;
    public final View printPanel;
    public final View failureAction;
    public final View passAction;
    public final View retakeButton;
    public final View saveAnywayButton;
    public final View composingButton;
    public final View saveButton;
    public final View payRuleText;
    public final View loadMoreText;
    private boolean dirty;
    /**
     * Null until setHandler is called. Any bind before then sets null listeners, so taps do
     * nothing.
     */
    private PrintPreviewFragment.PrintPreviewActionHandler handler;

    public PrintPreviewFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        photoList = root.findViewById(R.id.photo_list);
        composingImage = root.findViewById(R.id.composing_image);
        failureTip = root.findViewById(R.id.failure_tip);
        printPanel = root.findViewById(R.id.print_panel);
        failureAction = root.findViewById(R.id.failure_action);
        passAction = root.findViewById(R.id.pass_action);
        retakeButton = root.findViewById(R.id.retake_button);
        saveAnywayButton = root.findViewById(R.id.save_anyway_button);
        composingButton = root.findViewById(R.id.composing_button);
        saveButton = root.findViewById(R.id.save_button);
        payRuleText = root.findViewById(R.id.pay_rule_text);
        loadMoreText = root.findViewById(R.id.load_more_text);
        setRootTag(root);
        invalidateAll();
    }

    public void setHandler(PrintPreviewFragment.PrintPreviewActionHandler handler) {
        this.handler = handler;
        dirty = true;
        // Listeners of BR.handler are notified before the rebind runs. The views get the new
        // handler only once executeBindings has run.
        notifyPropertyChanged(BR.handler);
        requestRebind();
    }

    public PrintPreviewFragment.PrintPreviewActionHandler getHandler() {
        return handler;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId == BR.handler) {
            setHandler((PrintPreviewFragment.PrintPreviewActionHandler) value);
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
        // Read once so all six listeners call the handler that was set when this bind ran.
        final PrintPreviewFragment.PrintPreviewActionHandler h = handler;
        retakeButton.setOnClickListener(h == null ? null : v -> h.openCamera());
        // The save-anyway button calls openPaymentWithCheck, while the save button below calls
        // openPayment. These two paths must stay on separate handler methods.
        saveAnywayButton.setOnClickListener(h == null ? null : v -> h.openPaymentWithCheck());
        composingButton.setOnClickListener(h == null ? null : v -> h.openComposing());
        saveButton.setOnClickListener(h == null ? null : v -> h.openPayment());
        payRuleText.setOnClickListener(h == null ? null : v -> h.openPayRule());
        // Each listener replaces whatever listener the view had before, so rebinding never stacks
        // handlers.
        loadMoreText.setOnClickListener(h == null ? null : v -> h.loadMore());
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
