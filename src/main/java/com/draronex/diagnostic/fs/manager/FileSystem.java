package com.draronex.diagnostic.fs.manager;

import android.text.TextUtils;

import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * File operations of the page's storage view, around one working directory: relative paths are
 * taken from it and listNodes() lists it. Hidden entries (names starting with ".") are the
 * "senseless" ones.
 */
public class FileSystem {
    /** A diagnostic package directory sits this deep under the package root (Vehicles/area/id). */
    private static final int PACKAGE_DEPTH = 3;

    private final File root;

    public FileSystem(String rootPath) {
        this.root = new File(rootPath);
    }

    private File resolve(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(root, path);
    }

    /**
     * The entries of the working directory, hidden ones only when asked; null when it is not a
     * directory.
     */
    public iNode[] listNodes(boolean includeSenseless) {
        File[] files = root.listFiles();
        if (files == null) {
            return null;
        }
        List<iNode> nodes = new ArrayList<>();
        for (File file : files) {
            if (!includeSenseless && file.getName().startsWith(".")) {
                continue;
            }
            iNode node = new iNode();
            node.name = file.getName();
            node.path = file.getAbsolutePath();
            node.isFile = file.isFile();
            if (node.isFile) {
                node.size = file.length();
            } else {
                String[] children = file.list();
                node.size = children == null ? 0 : children.length;
            }
            node.lastModified = file.lastModified();
            nodes.add(node);
        }
        return nodes.toArray(new iNode[0]);
    }

    /**
     * Creates an empty file or a directory (with missing parents). False when the path exists
     * already or cannot be created.
     */
    public boolean createNode(String path, boolean isFile) throws IOException {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File node = resolve(path);
        if (node.exists()) {
            return false;
        }
        if (!isFile) {
            return node.mkdirs();
        }
        File parent = node.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        return node.createNewFile();
    }

    /**
     * Deletes a file or a directory tree; false when it does not exist or is not all gone.
     */
    public boolean removeNode(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File node = resolve(path);
        if (!node.exists()) {
            return false;
        }
        return FileUtils.delete(node.getPath()) && !node.exists();
    }

    /**
     * Copies a file or a directory tree. Into an existing directory the copy keeps its name;
     * otherwise it gets the destination path, replacing a file there. False when the source is
     * missing, the destination is the source or inside it, or any part fails.
     */
    public boolean copyNode(String sourcePath, String destPath) throws IOException {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(destPath)) {
            return false;
        }
        File source = resolve(sourcePath);
        if (!source.exists()) {
            return false;
        }
        File dest = resolve(destPath);
        if (dest.isDirectory()) {
            dest = new File(dest, source.getName());
        }
        String sourceCanonical = source.getCanonicalPath();
        String destCanonical = dest.getCanonicalPath();
        if (destCanonical.equals(sourceCanonical) || destCanonical.startsWith(sourceCanonical + File.separator)) {
            return false;
        }
        return copy(source, dest);
    }

    private static boolean copy(File source, File dest) {
        if (source.isFile()) {
            return FileUtils.copyFile(source.getPath(), dest.getPath()) != null;
        }
        if (!dest.isDirectory() && !dest.mkdirs()) {
            return false;
        }
        File[] children = source.listFiles();
        if (children == null) {
            return false;
        }
        boolean ok = true;
        for (File child : children) {
            ok &= copy(child, new File(dest, child.getName()));
        }
        return ok;
    }

    /**
     * The ids (directory names) of the diagnostic packages that the path holds or lies in, for a
     * path under the installed package root, where packages sit three levels deep
     * (e.g. "Vehicles/Europe/BENZ"). Empty for paths elsewhere.
     */
    public List<String> formFileDirFindPackageID(String installedPackageDir, String filePath) throws IOException {
        List<String> ids = new ArrayList<>();
        if (TextUtils.isEmpty(installedPackageDir) || TextUtils.isEmpty(filePath)) {
            return ids;
        }
        String packageRoot = new File(installedPackageDir).getCanonicalPath();
        File target = resolve(filePath);
        String targetPath = target.getCanonicalPath();
        if (!targetPath.startsWith(packageRoot + File.separator)) {
            return ids;
        }
        String[] segments = targetPath.substring(packageRoot.length() + 1).split(java.util.regex.Pattern.quote(File.separator));
        if (segments.length >= PACKAGE_DEPTH) {
            ids.add(segments[PACKAGE_DEPTH - 1]);
        } else if (target.isDirectory()) {
            collectPackageDirs(target, PACKAGE_DEPTH - segments.length, ids);
        }
        return ids;
    }

    private static void collectPackageDirs(File dir, int levelsLeft, List<String> ids) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (!child.isDirectory()) {
                continue;
            }
            if (levelsLeft == 1) {
                ids.add(child.getName());
            } else {
                collectPackageDirs(child, levelsLeft - 1, ids);
            }
        }
    }

    /**
     * Orders nodes for display.
     */
    public static class iNodeSorter {
        private static final Comparator<iNode> ORDER = new Comparator<iNode>() {
            @Override
            public int compare(iNode left, iNode right) {
                if (left.isFile != right.isFile) {
                    return left.isFile ? 1 : -1;
                }
                String l = left.name == null ? "" : left.name.toLowerCase(Locale.ENGLISH);
                String r = right.name == null ? "" : right.name.toLowerCase(Locale.ENGLISH);
                return l.compareTo(r);
            }
        };

        /**
         * Sorts in place and returns the array: directories first, then by name ignoring case.
         */
        public static iNode[] sort(iNode[] nodes) {
            Arrays.sort(nodes, ORDER);
            return nodes;
        }
    }
}
