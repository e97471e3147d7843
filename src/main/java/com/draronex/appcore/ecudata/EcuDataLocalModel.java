package com.draronex.appcore.ecudata;

import java.util.ArrayList;
import java.util.List;

/**
 * A listing of local ECU data backups: the folder listed, its folders and its files.
 */
public class EcuDataLocalModel {
    public String parentPath;
    public List<Dir> dirs = new ArrayList<>();
    public List<EcuFile> files = new ArrayList<>();

    public static class Dir {
        public String dirName;
        public String path;
    }

    public static class EcuFile {
        public String fileName;
        public String filePath;
        public long size;
    }
}
