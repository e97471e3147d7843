/*
 * Checks PtFileFilter.accept on real files in a temporary folder: a pattern matches file names as
 * a wildcard, folders pass whatever the pattern, and a null or "*" pattern passes any file.
 */
package com.draronex.appcore.diagnosis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** The file page's pattern: folders always, "*" and "?" as wildcards, case ignored, regex characters literal. */
public class PtFileFilterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void patternsMatchNamesAsWildcards() throws Exception {
        File bin = folder.newFile("ECU.BIN");
        File other = folder.newFile("ecuXbin");
        File sub = folder.newFolder("logs");
        PtFileFilter filter = new PtFileFilter("*.bin");
        // ECU.BIN matches "*.bin" although its case differs.
        assertTrue(filter.accept(bin));
        // "ecuXbin" fails because the "." in the pattern matches only a dot, not any character.
        assertFalse(filter.accept(other));
        // A folder passes even though its name doesn't match.
        assertTrue(filter.accept(sub));
        // "?" matches exactly one character, here the B.
        assertTrue(new PtFileFilter("ECU.?IN").accept(bin));
        assertTrue(new PtFileFilter(null).accept(other));
        assertTrue(new PtFileFilter("*").accept(other));
    }
}
