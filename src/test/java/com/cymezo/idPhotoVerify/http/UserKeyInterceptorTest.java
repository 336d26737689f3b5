/*
 * Checks that a request sent with a stale user key still succeeds against the backend that
 * BackendTest sets up. The key is set to "expired", the hot-spec list is fetched and mapped, and
 * afterwards the key in GlobalConfig must have changed and must equal the user id saved by
 * SharedPreferenceHelper.
 */
package com.cymezo.idPhotoVerify.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.cymezo.ErcunIDPhoto.BackendTest;
import com.cymezo.idPhotoVerify.App;
import com.cymezo.idPhotoVerify.GlobalConfig;
import com.cymezo.idPhotoVerify.model.http.Specs;
import com.cymezo.idPhotoVerify.util.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserKeyInterceptorTest extends BackendTest {
    @Test
    public void anExpiredUserKeyIsReplacedAndTheRequestRetried() {
        GlobalConfig.config.setUserKey("expired");

        // blockingFirst waits for the first mapped result, so the checks below see the state left
        // after the whole call.
        Specs specs = App.component().apiClient().getHotSpecs("default").map(new ResponseMapper<>()).blockingFirst();

        assertEquals(6, specs.getResult().size());
        assertNotEquals("expired", GlobalConfig.config.getUserKey());
        // The new key must also be the one kept in shared preferences, not only the one in the
        // in-memory config.
        assertEquals(GlobalConfig.config.getUserKey(), SharedPreferenceHelper.INSTANCE.getUserId());
    }
}
