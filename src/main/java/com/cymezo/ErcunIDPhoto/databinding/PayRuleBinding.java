/*
 * Binds a title string to the pay-rule screen. setTitle, or setVariable with BR.title, stores the
 * title and requests a rebind, and executeBindings writes it into the title text. The progress bar
 * and web view are only looked up and exposed for the screen to drive.
 */
package com.cymezo.ErcunIDPhoto.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.BR;
import com.cymezo.ErcunIDPhoto.R;

/** What the data-binding build step would generate for activity_payrule: its views, and the title variable. */
public class PayRuleBinding extends ViewDataBinding {
    public final ProgressBar progressBar;
    public final WebView webView;
    public final TextView titleText;
    private boolean dirty;
    private String title;

    /**
     * Views are found under the root passed in, so it must be the inflated activity_payrule
     * layout; an id missing there leaves its field null.
     */
    public PayRuleBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        progressBar = root.findViewById(R.id.progress_bar);
        webView = root.findViewById(R.id.web_view);
        titleText = root.findViewById(R.id.title_text);
        setRootTag(root);
        invalidateAll();
    }

    public void setTitle(String title) {
        this.title = title;
        dirty = true;
        notifyPropertyChanged(BR.title);
        requestRebind();
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId == BR.title) {
            // A value that is not a String throws ClassCastException.
            setTitle((String) value);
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
        // A null title leaves the text view empty.
        titleText.setText(title);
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
