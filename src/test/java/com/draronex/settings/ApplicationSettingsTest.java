/*
 * Checks that ApplicationSettings survive persist and are read back by a new environment from
 * ApplicationEnvironmentBuilder. Values that were never set come back as
 * ApplicationProfileDefaultValueParser's defaults. persist leaves the profile file alone when
 * nothing has changed, which the tests detect through the file's modification time.
 */
package com.draronex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draronex.diagnostic.fs.ProfileFileManager;
import com.draronex.diagnostic.fwcom.ContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApplicationSettingsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.init(app);
    }

    /**
     * Each call builds a whole new environment, so its values come from the stored profile and not
     * from an object already in memory.
     */
    private ApplicationSettings freshSettings() {
        return new ApplicationEnvironmentBuilder(app).buildEnvironment().getSettings();
    }

    @Test
    public void aPersistedProfileIsReadBackByAFreshEnvironment() {
        ApplicationSettings settings = freshSettings();
        settings.getUserProfile().setCulture("de-DE");
        settings.getUserProfile().setSerialNo("SN-0001");
        settings.getModelProfile().setCloudPadServiceUri("http://localhost:8080/pad/");
        assertTrue(settings.persist());

        ApplicationSettings fresh = freshSettings();
        // Because the two objects differ, the equal values below can only have come through the
        // profile file.
        assertNotSame(settings, fresh);
        assertEquals("de-DE", fresh.getUserProfile().getCulture());
        assertEquals("SN-0001", fresh.getUserProfile().getSerialNo());
        assertEquals("http://localhost:8080/pad/", fresh.getModelProfile().getCloudPadServiceUri());
        // The IDM URL head was never set, so it reads back as the default model profile's value.
        assertEquals(ApplicationProfileDefaultValueParser.getDefaultModelProfile(app).getIdmUrlHead(),
                fresh.getModelProfile().getIdmUrlHead());
    }

    @Test
    public void anUnchangedProfileIsNotRewritten() {
        ApplicationSettings settings = freshSettings();
        assertTrue(settings.persist());
        File file = new File(ProfileFileManager.getProfileFile(app));
        // Back-dates the modification time to 1000 ms after the epoch, so any later rewrite shows
        // up as a different time.
        assertTrue(file.setLastModified(1000L));

        assertTrue(settings.persist());
        // Neither the same settings nor a fresh environment loaded from the file finds anything to
        // write, so the time stays at 1000.
        assertTrue(freshSettings().persist());
        assertEquals(1000L, file.lastModified());

        // A real change to one field makes the next persist rewrite the file.
        settings.getUserProfile().setUnit("imperial");
        assertTrue(settings.persist());
        assertNotEquals(1000L, file.lastModified());
    }
}
