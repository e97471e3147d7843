/*
 * Starts the app under Robolectric through AppHarness and checks what start-up leaves behind. The
 * web view must show index.html from UI folder 1. The environment must report the Dpack service
 * available, and checkActivated must answer "0". A second MainActivity that is not the task root
 * must already be finishing when create returns. An empty UI folder named 2, made before start,
 * must be deleted, with folder 1 still loaded.
 */
package com.peldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.draronex.diagnostic.fs.UIPackageFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theAppStartsToTheIndexPageOfTheNewestUi() {
        AppHarness app = AppHarness.start();
        assertTrue(app.appView().getUrl(), app.appView().getUrl().endsWith("/1/index.html"));
        assertNotNull(app.context());
        assertTrue(app.context().getEnvironmentBuilder().getEnvironment().isDpackServiceAvailable());
        AppHarness.Reply reply = app.exec("checkActivated", "[]");
        assertEquals("0", reply.message);
        app.stop();
    }

    @Test
    public void anInstanceOutsideTheTaskRootFinishes() {
        AppHarness app = AppHarness.start();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class);
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.create().get().isFinishing());
        app.stop();
    }

    @Test
    public void aBrokenNewerUiIsRemovedAndTheEmbeddedOneRestored() {
        // An empty folder named 2 is made beside the UI folders before the app starts, so start-up
        // finds a numbered UI folder above 1 with nothing in it.
        File broken = new File(UIPackageFileManager.getUIDir(RuntimeEnvironment.getApplication()), "2");
        assertTrue(broken.mkdirs());

        AppHarness app = AppHarness.start();
        assertFalse(broken.exists());
        assertTrue(app.appView().getUrl().endsWith("/1/index.html"));
        app.stop();
    }
}
