/*
 * Binds an OrderDetail to the order screen's text views by hand. The constructor finds the six
 * views, tags the root and marks itself dirty. The setter, or setVariable, stores the detail and
 * requests a rebind, and executeBindings later copies the detail's fields into the texts.
 * hasPendingBindings reports the dirty flag, which each change sets and each bind clears first.
 */
package com.cymezo.ErcunIDPhoto.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.BR;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.domain.OrderDetail;

/** What the data-binding build step would generate for activity_composing_info: its views, and the orderDetail variable. */
public class ActivityComposingInfoBinding extends ViewDataBinding {
    public final TextView codeText;
    public final TextView deliveryTipText;
    public final TextView nameText;
    public final TextView phoneText;
    public final TextView addressText;
    public final TextView deliveryNumberText;
    private boolean dirty;
    private OrderDetail orderDetail;

    public ActivityComposingInfoBinding(DataBindingComponent component, View root) {
        // No observable fields are tracked, hence the 0 local field ids and an onFieldChange that
        // always returns false.
        super(component, root, 0);
        codeText = root.findViewById(R.id.code_text);
        deliveryTipText = root.findViewById(R.id.delivery_tip_text);
        nameText = root.findViewById(R.id.name_text);
        phoneText = root.findViewById(R.id.phone_text);
        addressText = root.findViewById(R.id.address_text);
        deliveryNumberText = root.findViewById(R.id.delivery_number_text);
        // Stores the binding on the root view so it can be found from that view again.
        setRootTag(root);
        invalidateAll();
    }

    public void setOrderDetail(OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
        // Marked dirty before the rebind request, so a pending-bindings check in between sees the
        // change.
        dirty = true;
        notifyPropertyChanged(BR.orderDetail);
        requestRebind();
    }

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId == BR.orderDetail) {
            // A value that is not an OrderDetail throws ClassCastException. A null value is
            // accepted and clears the texts on the next bind.
            setOrderDetail((OrderDetail) value);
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
        // The flag is cleared first, so a setter called during the bind leaves the binding dirty
        // and schedules another pass.
        dirty = false;
        OrderDetail detail = orderDetail;
        // A null detail empties all five texts instead of leaving the previous order's values.
        codeText.setText(detail == null ? null : detail.getSerial_number());
        nameText.setText(detail == null ? null : detail.getConsignee_name());
        phoneText.setText(detail == null ? null : detail.getConsignee_phone());
        addressText.setText(detail == null ? null : detail.getConsignee_addr());
        deliveryNumberText.setText(detail == null ? null : detail.getDelivery_number());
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
