/*
 * Binds a phone number and a presenter to the contact view. setPresenter and setContact each store
 * a value, mark the binding dirty and request a rebind, and executeBindings then writes the number
 * and wires the tap. Either variable may be null; with no presenter the number gets no click
 * listener.
 */
package com.cymezo.ErcunIDPhoto.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.BR;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.view.ContactLinearLayout;

/** What the data-binding build step would generate for custom_view_contact: the phone view, the contact and presenter variables. */
public class ContactLayoutBinding extends ViewDataBinding {
    public final TextView contactPhone;
    private boolean dirty;
    /**
     * The click lambda captures the presenter current at bind time. A later setPresenter takes
     * effect only after the rebind it requests.
     */
    private ContactLinearLayout.DialogPre presenter;
    private String contact;

    public ContactLayoutBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        contactPhone = root.findViewById(R.id.contact_phone);
        setRootTag(root);
        invalidateAll();
    }

    public void setPresenter(ContactLinearLayout.DialogPre presenter) {
        this.presenter = presenter;
        dirty = true;
        notifyPropertyChanged(BR.presenter);
        requestRebind();
    }

    public void setContact(String contact) {
        this.contact = contact;
        dirty = true;
        notifyPropertyChanged(BR.contact);
        requestRebind();
    }

    /**
     * Returns false for any variable this layout does not declare, e.g. BR.title, so a caller can
     * tell the value was ignored.
     */
    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId == BR.presenter) {
            setPresenter((ContactLinearLayout.DialogPre) value);
            return true;
        }
        if (variableId == BR.contact) {
            // A non-String value throws ClassCastException here.
            setContact((String) value);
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
        contactPhone.setText(contact);
        final ContactLinearLayout.DialogPre bound = presenter;
        // Setting a null listener also removes an earlier one, so clearing the presenter stops
        // taps from opening the dial dialog.
        contactPhone.setOnClickListener(bound == null ? null : v -> bound.showDialDialog());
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
