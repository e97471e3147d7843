/*
 * Exercises FileSystem's listing, copying, removal and package-ID search, plus
 * UIPackageFileManager's version-directory lookup, against a JUnit temporary folder. Before each
 * test, setUp builds a fixed tree in the folder root: the file b.txt, the directories Apps and
 * Apps/sub, the dot-named file .Cert, and a four-byte file under Apps/sub. Each test then makes
 * its own FileSystem over that root and checks results through plain java.io.File and NIO calls.
 * The tests run under Robolectric with a bare Application.
 */
package com.draronex.diagnostic.fs.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draronex.diagnostic.fs.UIPackageFileManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileSystemTest {
    /**
     * TemporaryFolder makes a new directory before each test and deletes it afterwards, so no test
     * sees another's changes to the tree.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File root;

    @Before
    public void setUp() throws Exception {
        root = folder.getRoot();
        FileSystem fs = new FileSystem(root.getPath());
        // The flag picks a file (true) or a directory (false). The second call has to create both
        // Apps and Apps/sub, because the write below needs Apps/sub to exist.
        assertTrue(fs.createNode("b.txt", true));
        assertTrue(fs.createNode("Apps/sub", false));
        assertTrue(fs.createNode(".Cert", true));
        // Files.write does not create parent directories, so this line only works if createNode
        // has already made Apps/sub.
        Files.write(new File(root, "Apps/sub/a.bin").toPath(), "data".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Maps the nodes to their names in the same order, so a sorted listing can be checked as one
     * array.
     */
    private static String[] names(iNode[] nodes) {
        String[] names = new String[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            names[i] = nodes[i].name;
        }
        return names;
    }

    @Test
    public void listShowsDirectoriesFirstAndHiddenEntriesOnlyWhenAsked() {
        FileSystem fs = new FileSystem(root.getPath());

        // Without hidden entries, .Cert is left out, and the sorter puts the directory Apps ahead
        // of the file b.txt.
        assertArrayEquals(new String[]{"Apps", "b.txt"}, names(FileSystem.iNodeSorter.sort(fs.listNodes(false))));
        // With hidden entries, .Cert sits among the files ahead of b.txt. Apps still leads even
        // though '.' sorts before 'A', so directories come first and names are compared only after
        // that.
        assertArrayEquals(new String[]{"Apps", ".Cert", "b.txt"}, names(FileSystem.iNodeSorter.sort(fs.listNodes(true))));
        // Listing a directory that does not exist gives null, not an empty array.
        assertNull(new FileSystem(new File(root, "missing").getPath()).listNodes(true));
    }

    @Test
    public void copyPutsATreeIntoAnExistingDirectoryAndNeverIntoItself() throws Exception {
        FileSystem fs = new FileSystem(root.getPath());
        File dest = folder.newFolder("dest");

        // The whole tree lands under dest as dest/Apps/sub/a.bin with its bytes intact, and the
        // source file stays where it was.
        assertTrue(fs.copyNode(new File(root, "Apps").getPath(), dest.getPath()));
        assertEquals("data", new String(Files.readAllBytes(new File(dest, "Apps/sub/a.bin").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(root, "Apps/sub/a.bin").exists());
        // Copying a tree into one of its own subdirectories returns false; copying from a missing
        // source also returns false.
        assertFalse(fs.copyNode(new File(root, "Apps").getPath(), new File(root, "Apps/sub").getPath()));
        assertFalse(fs.copyNode(new File(root, "none").getPath(), dest.getPath()));
    }

    @Test
    public void removeDeletesAWholeTreeAndFailsOnAMissingPath() {
        FileSystem fs = new FileSystem(root.getPath());

        // A non-empty directory is removed with everything under it. Removing the same path again
        // returns false because it no longer exists.
        assertTrue(fs.removeNode(new File(root, "Apps").getPath()));
        assertFalse(new File(root, "Apps").exists());
        assertFalse(fs.removeNode(new File(root, "Apps").getPath()));
    }

    @Test
    public void packageIdsAreTheDirectoriesThreeLevelsUnderThePackageRoot() throws Exception {
        // Package IDs are the directory names at the third level under this root; here that level
        // holds two directories.
        File packageRoot = folder.newFolder("DRARONEX");
        new File(packageRoot, "Vehicles/Europe/BENZ/V1.0").mkdirs();
        new File(packageRoot, "Vehicles/Europe/BMW").mkdirs();
        FileSystem fs = new FileSystem(packageRoot.getPath());

        // Starting below the ID level still yields only the ID directory that contains the start
        // path. Starting at the first level collects both third-level directories.
        assertEquals(Collections.singletonList("BENZ"),
                fs.formFileDirFindPackageID(packageRoot.getPath(), new File(packageRoot, "Vehicles/Europe/BENZ/V1.0").getPath()));
        assertEquals(2, fs.formFileDirFindPackageID(packageRoot.getPath(), new File(packageRoot, "Vehicles").getPath()).size());
        // A start path outside the package root yields an empty list rather than null.
        assertTrue(fs.formFileDirFindPackageID(packageRoot.getPath(), root.getPath()).isEmpty());
    }

    @Test
    public void aUIPackageIsFoundByItsWholeVersionCode() throws Exception {
        // A directory named 12 exists before 2 does, so the null result shows that version 2 is
        // not matched as part of 12. Once the directory 2 exists, its path is returned.
        folder.newFolder("ui", "12");
        assertNull(UIPackageFileManager.getUIPackageDirByVersionCode(new File(root, "ui").getPath(), 2));
        File two = folder.newFolder("ui", "2");
        assertEquals(two.getPath(), UIPackageFileManager.getUIPackageDirByVersionCode(new File(root, "ui").getPath(), 2));
    }
}
