/*
 * Launches ScanCodeActivity under Robolectric, takes the scan intent it starts for a result, and
 * feeds a scanner reply back to check what the activity returns and that it finishes.
 */
package com.draronex.appcore.thirdservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The scanning page hands the scanner app's text back, and a cancelled scan as cancelled. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {

    /**
     * Each call builds a new activity. USER_CALL_EXIT is static and reads true after the first
     * call, so the false check on the second call requires creation to reset it.
     */
    private static ScanCodeActivity scan(int resultCode, Intent data) {
        ScanCodeActivity activity = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        assertFalse(ScanCodeActivity.USER_CALL_EXIT);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanCodeActivity.ACTION_SCAN, request.intent.getAction());
        // Delivers the reply as if the started scan activity had returned it.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        assertTrue(activity.isFinishing());
        assertTrue(ScanCodeActivity.USER_CALL_EXIT);
        return activity;
    }

    @Test
    public void theTextReadComesBackAndACancelComesBackEmpty() {
        ScanCodeActivity read = scan(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-42"));
        assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
        assertEquals("QR-42", shadowOf(read).getResultIntent().getStringExtra("SCAN_RESULT"));

        ScanCodeActivity cancelled = scan(Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        // A cancel comes with no data intent, and the activity passes none back.
        assertNull(shadowOf(cancelled).getResultIntent());
    }
}
