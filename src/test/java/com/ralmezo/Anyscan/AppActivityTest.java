/*
 * Builds AppActivity through Robolectric with the system auto-rotate setting turned on. It then
 * checks that the activity registers itself with Cocos2dxHelper, that the dynamic library path
 * names a file, that the requested orientation is sensor landscape, and that quitApp finishes it.
 */
package com.ralmezo.Anyscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The cocos2d-x screen starts on the engine stand-in; its native side runs as no-ops. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ralmezo.Anyscan")
public class AppActivityTest {

    @Test
    public void itStartsLeavesTheLibraryFileFollowsTheRotationSettingAndQuits() {
        // Written before the activity is built, so its setup reads auto-rotate as on.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertSame(activity, Cocos2dxHelper.getActivity());
        assertTrue(new File(AppActivity.getDynamicLibraryPath()).isFile());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        AppActivity.quitApp();
        // quitApp is static, so its effect is checked on the activity reference kept from setup.
        assertTrue(activity.isFinishing());
    }
}
