/*
 * Checks TempFile's resumable download state. createOrLoad restores the current size recorded by
 * the last sync for the same URL and target, and writes made after that sync are overwritten on
 * resume. Once the whole total has been written and the file closed, a new load starts from zero.
 * A different URL for the same target path also starts from zero.
 */
package com.draronex.diagnostic.fwcom.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TempFileTest {
    private static final String URL = "https://downloads.test/packs/ui_1.2.zip?sign=1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a new TempFileInfo on every call with total size 8 (the length of "ABCDEFGH") and
     * current size 0, so any nonzero size after createOrLoad must come from stored state.
     */
    private TempFileInfo info(String target, String url) {
        TempFileInfo info = new TempFileInfo();
        info.setUrl(url);
        info.setTargetPath(target);
        info.setTotalSize(8);
        info.setCurrentSize(0);
        return info;
    }

    @Test
    public void aNewDownloadResumesFromTheSizeItsLastSyncStored() throws Exception {
        String target = new File(folder.getRoot(), TempFile.getUrlFileNameEx(URL)).getPath();
        TempFile first = TempFile.createOrLoad(info(target, URL));
        assertTrue(first.open());
        first.write("ABCDE".getBytes("US-ASCII"), 0, 5);
        first.sync();
        first.write("zz".getBytes("US-ASCII"), 0, 2); // lost: never synced

        // The resumed size is 5, the size at the last sync, not the 7 bytes written in total.
        TempFile resumed = TempFile.createOrLoad(info(target, URL));
        assertEquals(5, resumed.getFileInfo().getCurrentSize());
        assertTrue(resumed.open());
        // Writing resumes at offset 5, over the unsynced "zz", so the file ends up as ABCDEFGH.
        resumed.write("FGH".getBytes("US-ASCII"), 0, 3);
        resumed.close();

        assertArrayEquals("ABCDEFGH".getBytes("US-ASCII"), Files.readAllBytes(new File(target).toPath()));
        // After all 8 of 8 bytes are written and closed, a new load reports 0 again.
        assertEquals(0, TempFile.createOrLoad(info(target, URL)).getFileInfo().getCurrentSize());
    }

    @Test
    public void anotherUrlForTheSameTargetStartsOver() throws Exception {
        String target = new File(folder.getRoot(), "ui_1.2.zip").getPath();
        TempFile first = TempFile.createOrLoad(info(target, URL));
        assertTrue(first.open());
        first.write(new byte[4], 0, 4);
        first.sync();

        // Four bytes were synced, but a different URL for the same target reports 0, so stored
        // progress is tied to the URL.
        assertEquals(0, TempFile.createOrLoad(info(target, "https://other.test/ui_1.2.zip")).getFileInfo().getCurrentSize());
    }
}
