/*
 * Lists and parses the CSV files of the data-stream export folder and writes single CSV lines,
 * with no state of its own. getCsvFiles finds the files, readCsv turns one file's text into rows
 * of fields, and toCsvLine is the writing counterpart whose quoting readCsv undoes.
 */
package com.draronex.appcore.recyclerview.csv;

import com.draronex.diagnostic.fs.DataStreamRecordFileManager;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The data-stream CSV files on the device (the data-stream export folder).
 */
public final class CsvFileUtil {
    private CsvFileUtil() {
    }

    /** The paths of the exported CSV files, newest first. */
    public static List<String> getCsvFiles() {
        File dir = new File(DataStreamRecordFileManager.getExternalStorageDataStreamExportDir(ContextHolder.getContext()));
        // The extension test ignores case, so .CSV files are listed too. listFiles gives null when
        // the folder is missing or unreadable, and the next line turns that into an empty list.
        File[] files = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".csv"));
        List<File> sorted = new ArrayList<>(files == null ? Collections.<File>emptyList() : Arrays.asList(files));
        // Files with the same modification time fall back to descending file name, so their order
        // stays fixed.
        Collections.sort(sorted, (a, b) -> a.lastModified() != b.lastModified()
                ? Long.compare(b.lastModified(), a.lastModified()) : b.getName().compareTo(a.getName()));
        List<String> paths = new ArrayList<>();
        for (File file : sorted) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /** One CSV line; a field with a comma, quote or line break is quoted. */
    public static String toCsvLine(List<String> fields) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            String field = fields.get(i) == null ? "" : fields.get(i);
            if (field.contains(",") || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
                // Inner quotes are doubled and the field is then wrapped in quotes, e.g. a "b"
                // becomes "a ""b""". A null field is written as empty.
                field = "\"" + field.replace("\"", "\"\"") + "\"";
            }
            line.append(i == 0 ? "" : ",").append(field);
        }
        return line.append("\n").toString();
    }

    /** The rows of a CSV file (empty when it cannot be read). */
    public static List<List<String>> readCsv(String path) {
        List<List<String>> rows = new ArrayList<>();
        String text = path == null ? null : FileUtils.readAllText(new File(path), "UTF-8");
        if (text == null) {
            return rows;
        }
        List<String> row = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                // Inside quotes, a doubled quote is one literal quote and the index skips its
                // second half. A single quote ends the quoted part, and commas and line breaks
                // inside it are kept as text.
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                row.add(field.toString());
                field.setLength(0);
            } else if (c == '\n') {
                row.add(field.toString());
                field.setLength(0);
                rows.add(row);
                row = new ArrayList<>();
            } else if (c != '\r') {
                field.append(c);
            }
        }
        // A last line without a trailing newline still becomes a row, while text that ends in a
        // newline adds no empty row.
        if (field.length() > 0 || !row.isEmpty()) {
            row.add(field.toString());
            rows.add(row);
        }
        return rows;
    }
}
