// Stand-in for Android-PickerView (com.contrarywind:wheelview): the real library is not served by
// the registries reachable here. An item a picker wheel shows by its text.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
