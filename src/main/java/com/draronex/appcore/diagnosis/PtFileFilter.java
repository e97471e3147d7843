package com.draronex.appcore.diagnosis;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the files of a folder that the file page lists, by the VM's file pattern.
 */
public class PtFileFilter implements FileFilter {
    private final String pattern;

    public PtFileFilter(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean accept(File file) {
        throw new UnsupportedOperationException();
    }
}
