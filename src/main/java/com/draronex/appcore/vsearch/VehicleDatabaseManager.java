package com.draronex.appcore.vsearch;

import android.text.TextUtils;
import android.util.Log;

import com.draronex.diagnostic.fs.Utils;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.MiscUtils;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The local vehicle database: which vehicle models (diagnostic package, category and names) a
 * vehicle of the VIN database stands for. It ships in the assets and is read from the files
 * folder ("&lt;files dir&gt;/Diagnosis/VehicleDatabase/VehicleDatabase.txt"), where the
 * upgrader may put a newer one. The file is plain text: its first line gives the version
 * ("version X"), '#' starts a comment, and the tab-separated table has a header line naming the
 * columns: vehicle, then VehicleModel fields.
 */
public class VehicleDatabaseManager {
    private static final String TAG = "VehicleDatabaseManager";
    static final String ASSET = "vsearch/VehicleDatabase.txt";
    static final String FILE_NAME = "VehicleDatabase.txt";
    private static final Pattern VERSION = Pattern.compile("version (\\d+(\\.\\d+)*)");

    private Searcher searcher;

    static File getDatabaseFile() {
        return new File(Utils.makeDiagnosisDir(ContextHolder.getContext().getFilesDir().getPath(), "VehicleDatabase"), FILE_NAME);
    }

    /** The version the first line of the text gives; "" when none. */
    static String versionOf(String text) {
        if (text == null) {
            return "";
        }
        int end = text.indexOf('\n');
        Matcher matcher = VERSION.matcher(end < 0 ? text : text.substring(0, end));
        return matcher.find() ? matcher.group(1) : "";
    }

    /** Copies the shipped database to the files folder unless a copy of its version or newer is there. */
    public synchronized void copyAssetDatabaseFileToReadableDirectory() {
        File file = getDatabaseFile();
        String shipped;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                ContextHolder.getContext().getAssets().open(ASSET), StandardCharsets.UTF_8))) {
            shipped = versionOf(reader.readLine());
        } catch (IOException e) {
            Log.w(TAG, "no vehicle database in the assets: " + e.getMessage());
            return;
        }
        if (file.isFile() && MiscUtils.numericVersionCompare(versionOf(FileUtils.readAllText(file, "UTF-8")), shipped) >= 0) {
            return;
        }
        FileUtils.copyAssetsFile(ContextHolder.getContext().getAssets(), ASSET, file.getParent(), FILE_NAME);
        searcher = null;
    }

    /** Puts a newer database file in place of the readable one. */
    synchronized boolean replace(File newer) {
        searcher = null;
        return FileUtils.copyFile(newer.getPath(), getDatabaseFile().getPath()) != null;
    }

    public synchronized Searcher getSearcher() {
        if (searcher == null) {
            searcher = new Searcher(getDatabaseFile());
        }
        return searcher;
    }

    /**
     * Queries the vehicle database.
     */
    public static class Searcher {
        private final Map<String, List<VehicleModel>> models = new HashMap<>();

        Searcher(File file) {
            String text = file.isFile() ? FileUtils.readAllText(file, "UTF-8") : null;
            String[] columns = null;
            for (String line : text == null ? new String[0] : text.split("\r?\n")) {
                if (line.startsWith("#") || line.trim().isEmpty()) {
                    continue;
                }
                String[] cells = line.split("\t", -1);
                if (columns == null) {
                    columns = cells;
                    continue;
                }
                VehicleModel model = new VehicleModel();
                String vehicle = null;
                for (int i = 0; i < columns.length && i < cells.length; i++) {
                    if (columns[i].equals("vehicle")) {
                        vehicle = cells[i].trim().toUpperCase(Locale.ENGLISH);
                    } else {
                        set(model, columns[i], cells[i]);
                    }
                }
                if (!TextUtils.isEmpty(vehicle)) {
                    List<VehicleModel> list = models.get(vehicle);
                    if (list == null) {
                        models.put(vehicle, list = new ArrayList<>());
                    }
                    list.add(model);
                }
            }
        }

        private static void set(VehicleModel model, String column, String value) {
            try {
                Field field = VehicleModel.class.getField(column);
                if (field.getType() == String.class) {
                    field.set(model, value);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // a column the model does not have is skipped
            }
        }

        /** The vehicle models of the vehicles, in their order, each diagnostic package once. */
        public List<VehicleModel> queryCodeNosByVehicles(String[] vehicles) {
            List<VehicleModel> result = new ArrayList<>();
            Set<String> codes = new HashSet<>();
            for (String vehicle : vehicles == null ? new String[0] : vehicles) {
                List<VehicleModel> list = vehicle == null ? null : models.get(vehicle.trim().toUpperCase(Locale.ENGLISH));
                for (VehicleModel model : list == null ? new ArrayList<VehicleModel>() : list) {
                    if (codes.add(model.codeNo)) {
                        result.add(model);
                    }
                }
            }
            return result;
        }
    }
}
