package com.draronex.diagnostic.fs.manager;

/**
 * One file or directory as the page sees it.
 */
public class iNode {
    public String name;
    public String path;
    public boolean isFile;
    /** Bytes of a file; entries of a directory. */
    public long size;
    /** Milliseconds since the epoch. */
    public long lastModified;
}
