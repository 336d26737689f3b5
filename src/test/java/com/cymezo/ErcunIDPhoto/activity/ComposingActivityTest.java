/*
 * Tests the print order form. open() starts ComposingActivity with the extras a preview screen
 * would send. The tests fill the contact fields, choose a region in the popup of three linked
 * lists and choose urgent delivery before confirming. A complete form leads to
 * ComposingPaymentActivity with the price and the serial number, while an incomplete one names its
 * first empty field in a toast, one field per tap.
 */
package com.cymezo.ErcunIDPhoto.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.Screens;
import com.cymezo.ErcunIDPhoto.domain.Spec;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComposingActivityTest extends BackendTest {
    /** The extras the preview screen's print entry sends. */
    private static ComposingActivity open() {
        // Gson sets only spec_id and name, and that name is what the screen's title shows.
        Spec spec = new Gson().fromJson("{\"spec_id\":\"1\",\"name\":\"一寸\"}", Spec.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComposingActivity.class)
                .putExtra("order_id_print", "P9").putExtra("serial_number", "S9").putExtra("composingUrl", "print/p9.jpg")
                .putExtra("order_id", "E9").putExtra("back_number", 0).putExtra("spec", spec);
        return Robolectric.buildActivity(ComposingActivity.class, intent).setup().get();
    }

    /**
     * performItemClick with a null view fires the list's item listener, passing the position as
     * the id too.
     */
    private static void pick(PopupWindow popup, int listId, int position) {
        ListView list = popup.getContentView().findViewById(listId);
        list.performItemClick(null, position, position);
    }

    @Test
    public void urgentPrintOrderGoesToPaymentWithItsPrice() {
        ComposingActivity composing = open();
        ((EditText) composing.findViewById(R.id.composing_contact_photo)).setText("13812345678");
        ((EditText) composing.findViewById(R.id.composing_contact_name)).setText("李四");
        composing.findViewById(R.id.composing_address_edit_text).performClick();
        // The picker is a PopupWindow outside the activity's view tree, so it is fetched through
        // the application's shadow.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Province index 2, city 1 and district 1 must come out as the address asserted below; a
        // change in the region data moves these indexes.
        pick(picker, R.id.bottom_linkage_province, 2);
        pick(picker, R.id.bottom_linkage_city, 1);
        pick(picker, R.id.bottom_linkage_district, 1);
        picker.getContentView().findViewById(R.id.bottom_linkage_complete).performClick();
        ((EditText) composing.findViewById(R.id.composing_address_detail)).setText("科技园1号");
        // Urgent delivery belongs to the order whose price the payment screen shows as 30.
        composing.findViewById(R.id.composing_tv_urgent).performClick();

        composing.findViewById(R.id.composing_confirm).performClick();

        ComposingPaymentActivity payment = Screens.next(composing, ComposingPaymentActivity.class);
        assertEquals("一寸", ((TextView) composing.findViewById(R.id.composing_title)).getText().toString());
        assertEquals("广东省 深圳市 南山区", ((EditText) composing.findViewById(R.id.composing_address_edit_text)).getText().toString());
        assertEquals("30", ((TextView) payment.findViewById(R.id.payment_root_word)).getText().toString());
        // The serial reaches the payment screen unchanged from the S9 extra.
        assertEquals("S9", ((TextView) payment.findViewById(R.id.payment_serial_number)).getText().toString());
    }

    @Test
    public void emptyFieldsAreNamedOneAtATime() {
        ComposingActivity composing = open();

        // With every field empty, the phone number is the first check to fail.
        composing.findViewById(R.id.composing_confirm).performClick();
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());

        ((EditText) composing.findViewById(R.id.composing_contact_photo)).setText("13812345678");
        ((EditText) composing.findViewById(R.id.composing_contact_name)).setText("李四");
        composing.findViewById(R.id.composing_confirm).performClick();
        // Once phone and name are set, the region is named next, so the fields are checked in a
        // fixed order.
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
    }
}
