package com.draronex.appcore.diagnosis;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Picks the files of a folder that the file page lists, by the VM's file pattern: folders always,
 * files whose name matches the pattern ("*" any run of characters, "?" one character, case
 * ignored). A null, empty or "*" pattern matches every file.
 */
public class PtFileFilter implements FileFilter {
    private final Pattern pattern;

    public PtFileFilter(String pattern) {
        this.pattern = pattern == null || pattern.isEmpty() || pattern.equals("*") ? null : toRegex(pattern);
    }

    private static Pattern toRegex(String glob) {
        StringBuilder regex = new StringBuilder();
        for (String part : glob.split("((?<=[*?])|(?=[*?]))")) {
            if (part.equals("*")) {
                regex.append(".*");
            } else if (part.equals("?")) {
                regex.append('.');
            } else if (!part.isEmpty()) {
                regex.append(Pattern.quote(part));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() || pattern == null || pattern.matcher(file.getName()).matches();
    }
}
