/*
 * Turns live data-stream frames into one CSV file. start opens the file as UTF-8, first creating
 * any missing parent folders. export writes one row per frame, and the header only with the first
 * frame. stop closes the file. All three are synchronized on the instance, so rows from different
 * threads never interleave. export does nothing before start or after stop.
 */
package com.draronex.appcore.datastreamplay;

import com.draronex.appcore.diagnosis.DiagnosticMessage.CDSMessage;
import com.draronex.appcore.recyclerview.csv.CsvFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Writes data-stream frames to a CSV file: the first frame's items make the columns ("Time" then
 * each item's name and unit), and each frame is a row of the time and the item values, matched by
 * item id.
 */
public class DataStreamExporter {
    private final File file;
    /**
     * Holds the item ids of the first frame, in column order. While it is empty the header has not
     * been written yet.
     */
    private final List<String> columnIds = new ArrayList<>();
    /**
     * The writer is null before start and after stop.
     */
    private Writer writer;

    public DataStreamExporter(File file) {
        this.file = file;
    }

    public String getPath() {
        return file.getPath();
    }

    public synchronized boolean start() {
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // Any existing file at this path is overwritten, not appended to.
            writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized void export(CDSMessage frame) {
        if (writer == null || frame == null || frame.items == null) {
            return;
        }
        try {
            if (columnIds.isEmpty()) {
                List<String> header = new ArrayList<>();
                header.add("Time");
                for (CDSMessage.CDSItem item : frame.items) {
                    columnIds.add(item.id);
                    // For example, name "Speed" with unit "km/h" gives "Speed (km/h)". A null or
                    // empty unit gives just "Speed".
                    header.add(item.unit == null || item.unit.isEmpty() ? item.name : item.name + " (" + item.unit + ")");
                }
                writer.write(CsvFileUtil.toCsvLine(header));
            }
            List<String> row = new ArrayList<>();
            // The row's time is the moment of export, not a time carried by the frame.
            row.add(new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(new Date()));
            for (String id : columnIds) {
                // A column whose id is missing from this frame stays an empty cell. Items not in
                // the first frame are dropped.
                String value = "";
                for (CDSMessage.CDSItem item : frame.items) {
                    if (id != null && id.equals(item.id)) {
                        value = item.value;
                        break;
                    }
                }
                row.add(value);
            }
            writer.write(CsvFileUtil.toCsvLine(row));
            // Each row is flushed so it is on disk even if stop is never called.
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void stop() {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Clearing the writer makes later exports and a second stop do nothing.
        writer = null;
    }
}
