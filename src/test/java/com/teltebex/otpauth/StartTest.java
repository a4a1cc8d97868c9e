/*
 * Checks that a fresh install's first launch ends on PrivacyActivity, while the first activity
 * Host started, at index 0, is finishing.
 */
package com.teltebex.otpauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.teltebex.otpauth.activity.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void freshInstallHandsOverToPrivacyAndMainFinishes() {
        Host host = new Host();
        Activity shown = host.launch();
        assertEquals(PrivacyActivity.class, shown.getClass());
        assertTrue(host.activities().get(0).isFinishing());
    }
}
