/*
 * Maps five layouts to their binding classes in both directions. getLayoutId turns a layout's root
 * tag, such as layout/activity_payrule_0, into its resource id. getDataBinder builds the matching
 * binding over an inflated root view. An unknown tag gives 0 and an unknown id gives null, so any
 * other layout gets no binding. Variable names come from BR's table.
 */
package android.databinding;

import android.view.View;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.databinding.ActivityComposingInfoBinding;
import com.cymezo.ErcunIDPhoto.databinding.ContactLayoutBinding;
import com.cymezo.ErcunIDPhoto.databinding.PayRuleBinding;
import com.cymezo.ErcunIDPhoto.databinding.PreviewFragmentBinding;
import com.cymezo.ErcunIDPhoto.databinding.PrintPreviewFragmentBinding;

/** What the data-binding build step would generate: the layouts with a binding, and their binding classes. */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 19;

    /**
     * Each binding constructor looks up its own views under the given root and requests a first
     * bind. The component is passed through unchanged.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_payrule) {
            return new PayRuleBinding(component, view);
        }
        if (layoutId == R.layout.activity_composing_info) {
            return new ActivityComposingInfoBinding(component, view);
        }
        if (layoutId == R.layout.custom_view_contact) {
            return new ContactLayoutBinding(component, view);
        }
        if (layoutId == R.layout.fragment_preview) {
            return new PreviewFragmentBinding(component, view);
        }
        if (layoutId == R.layout.fragment_print_preview) {
            return new PrintPreviewFragmentBinding(component, view);
        }
        return null;
    }

    /**
     * Every call returns null, whatever views are passed.
     */
    ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    /**
     * All five tags end in _0. Any layout added here also needs its branch in getDataBinder, or
     * its tag resolves to an id that gets no binding.
     */
    int getLayoutId(String tag) {
        if ("layout/activity_payrule_0".equals(tag)) {
            return R.layout.activity_payrule;
        }
        if ("layout/activity_composing_info_0".equals(tag)) {
            return R.layout.activity_composing_info;
        }
        if ("layout/custom_view_contact_0".equals(tag)) {
            return R.layout.custom_view_contact;
        }
        if ("layout/fragment_preview_0".equals(tag)) {
            return R.layout.fragment_preview;
        }
        if ("layout/fragment_print_preview_0".equals(tag)) {
            return R.layout.fragment_print_preview;
        }
        return 0;
    }

    /**
     * Ids outside BR's table come back as null, e.g. 6 or -1.
     */
    String convertBrIdToString(int id) {
        return com.cymezo.ErcunIDPhoto.BR.name(id);
    }
}
