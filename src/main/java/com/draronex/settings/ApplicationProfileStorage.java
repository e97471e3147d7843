package com.draronex.settings;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.draronex.diagnostic.fs.ProfileFileManager;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the profile JSON file that ProfileFileManager names. The settings files of
 * the other storages of this package lie beside it.
 */
public final class ApplicationProfileStorage {
    private static final String TAG = "ApplicationProfileStorage";

    /** The profile last read or written in this process. */
    private static ApplicationProfile cache;

    private ApplicationProfileStorage() {
    }

    /**
     * The stored profile over the default values, or null when no profile file exists or it is
     * not JSON. With useCache, the profile last read or written in this process is returned.
     */
    public static synchronized ApplicationProfile load(Context context, boolean useCache) {
        if (useCache && cache != null) {
            return cache;
        }
        String json = readText(profileFile(context));
        if (json == null) {
            return null;
        }
        try {
            cache = ApplicationProfileDefaultValueParser.parse(context, json);
        } catch (JSONException | ClassCastException e) {
            Log.w(TAG, "profile file is not JSON, defaults are used: " + e.getMessage());
            return null;
        }
        return cache;
    }

    /**
     * Writes the profile's JSON unless the file already holds exactly that JSON (force writes
     * anyway). Returns false when the file could not be written.
     */
    static synchronized boolean save(Context context, ApplicationProfile profile, boolean force) {
        String json = JSON.toJSONString(profile, SerializerFeature.DisableCircularReferenceDetect);
        File file = profileFile(context);
        if (force || !json.equals(readText(file))) {
            if (!writeText(file, json)) {
                return false;
            }
        }
        cache = profile;
        return true;
    }

    static File profileFile(Context context) {
        return new File(ProfileFileManager.getProfileFile(context));
    }

    /** A settings file of this package, in the directory of the profile file. */
    static File settingsFile(Context context, String name) {
        return new File(profileFile(context).getParentFile(), name);
    }

    /** The file's text, or null when it does not exist or cannot be read. */
    static String readText(File file) {
        return file.isFile() ? FileUtils.readAllText(file, "UTF-8") : null;
    }

    /** Writes through a temporary file, so a reader never sees half a file. */
    static boolean writeText(File file, String text) {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return false;
        }
        File temp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + temp + ": " + e.getMessage());
            temp.delete();
            return false;
        }
        if (!temp.renameTo(file)) {
            Log.w(TAG, "cannot replace " + file);
            temp.delete();
            return false;
        }
        return true;
    }
}
