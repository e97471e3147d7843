package com.draronex.appcore.recyclerview.csv;

import java.util.List;

/**
 * The data-stream CSV files on the device.
 */
public final class CsvFileUtil {

    private CsvFileUtil() {
    }

    public static List<String> getCsvFiles() {
        throw new UnsupportedOperationException();
    }
}
