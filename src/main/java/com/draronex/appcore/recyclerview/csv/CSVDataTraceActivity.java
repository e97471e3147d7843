/*
 * Opens from any context through start, which puts the file path and a preview flag into the
 * intent with a new-task flag; onCreate then reads the file once. The first CSV row is taken as
 * the column names, and every later row becomes one list entry with a "name: value" line per
 * field. The preview flag is only kept and exposed through isPreviewEnter.
 */
package com.draronex.appcore.recyclerview.csv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.draronex.diagnostic.fwcom.ContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The native screen that traces a recorded data-stream CSV file (intent extra "csvFilePath"):
 * the file's name as the title and one line per frame, each value under its column name.
 */
public class CSVDataTraceActivity extends Activity {

    static final String EXTRA_CSV_FILE_PATH = "csvFilePath";
    static final String EXTRA_PREVIEW_ENTER = "previewEnter";

    private String csvFilePath;
    private boolean previewEnter;

    public static void start(String csvFilePath, boolean previewEnter) {
        Context context = ContextHolder.getContext();
        Intent intent = new Intent(context, CSVDataTraceActivity.class);
        intent.putExtra(EXTRA_CSV_FILE_PATH, csvFilePath);
        intent.putExtra(EXTRA_PREVIEW_ENTER, previewEnter);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        csvFilePath = getIntent().getStringExtra(EXTRA_CSV_FILE_PATH);
        previewEnter = getIntent().getBooleanExtra(EXTRA_PREVIEW_ENTER, false);
        // A null or empty path leaves the title empty; readCsv then returns no rows and the list
        // shows nothing.
        setTitle(TextUtils.isEmpty(csvFilePath) ? "" : new File(csvFilePath).getName());
        List<List<String>> rows = CsvFileUtil.readCsv(csvFilePath);
        List<String> lines = new ArrayList<>();
        List<String> header = rows.isEmpty() ? new ArrayList<String>() : rows.get(0);
        // Starting at min(1, size) skips the header row and still gives an empty sublist when the
        // file has no rows at all.
        for (List<String> row : rows.subList(Math.min(1, rows.size()), rows.size())) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < row.size(); i++) {
                // Fields beyond the header's width show their value without a name, e.g. header
                // [rpm] and row [800, 12] give "rpm: 800" then "12".
                line.append(i == 0 ? "" : "\n").append(i < header.size() ? header.get(i) + ": " : "").append(row.get(i));
            }
            lines.add(line.toString());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        setContentView(list);
    }

    public String getCsvFilePath() {
        return csvFilePath;
    }

    public boolean isPreviewEnter() {
        return previewEnter;
    }
}
