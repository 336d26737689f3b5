/*
 * Checks the contact screen's two actions: tapping the phone number starts a dial intent for the
 * number kept in SharedPreferenceHelper, and tapping copy puts the account name on the clipboard.
 */
package com.cymezo.ErcunIDPhoto.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.idPhotoVerify.util.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest extends BackendTest {
    @Test
    public void dialsTheServiceNumberAndCopiesTheAccountName() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        String number = SharedPreferenceHelper.INSTANCE.getPhoneNumber();

        contact.findViewById(R.id.tv_phone_number).performClick();
        // The shadow only records the dial intent without carrying it out, so its action and tel:
        // URI can be checked.
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());

        contact.findViewById(R.id.tv_copy_account).performClick();
        // Robolectric's clipboard keeps the primary clip, so the copied text is read back from its
        // first item.
        ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("example_account", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
