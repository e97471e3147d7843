package com.draronex.settings;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.draronex.diagnostic.fs.UIPackageFileManager;

import java.io.File;

/**
 * The settings of the running app: the application profile (model and user profile), read from
 * the profile file on first use and written back by {@link #persist()}, and the installed UI.
 */
public class ApplicationSettings {
    private static ApplicationSettings instance;

    private final Context context;
    private ApplicationProfile profile;

    ApplicationSettings(Context context) {
        Context application = context.getApplicationContext();
        this.context = application != null ? application : context;
    }

    /**
     * The settings of the environment last built, or settings of their own when none was built.
     */
    public static synchronized ApplicationSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ApplicationSettings(context);
        }
        return instance;
    }

    static synchronized void setInstance(ApplicationSettings settings) {
        instance = settings;
    }

    /**
     * The profile in memory; reload (or the first call) reads it again from the profile file,
     * dropping changes not yet persisted. Without a profile file the defaults are used.
     */
    public synchronized ApplicationProfile getApplicationProfile(boolean reload) {
        if (reload || profile == null) {
            ApplicationProfile stored = ApplicationProfileStorage.load(context, false);
            profile = stored != null ? stored : ApplicationProfileDefaultValueParser.parse(context, null);
        }
        return profile;
    }

    public ModelProfile getModelProfile() {
        return getApplicationProfile(false).getModelProfile();
    }

    public UserProfile getUserProfile() {
        return getApplicationProfile(false).getUserProfile();
    }

    /**
     * The newest installed UI, or null when none is installed. Its version is the manifest's
     * versionName, else the name of its directory.
     */
    public UIPackage getUIPackage() {
        String dir = UIPackageFileManager.getNewestUIDir(context);
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        String versionName = new File(dir).getName();
        String manifest = ApplicationProfileStorage.readText(new File(dir, UIPackageFileManager.UI_MANIFEST_NAME));
        if (manifest != null) {
            try {
                JSONObject json = JSON.parseObject(manifest);
                if (json != null && !TextUtils.isEmpty(json.getString("versionName"))) {
                    versionName = json.getString("versionName");
                }
            } catch (JSONException | ClassCastException ignored) {
                // a manifest that is not a JSON object leaves the directory's version
            }
        }
        return new UIPackage(dir, versionName);
    }

    /**
     * Writes the profile to the profile file if its JSON differs from the file's (or the user
     * profile was marked changed). Returns false when the file could not be written.
     */
    public synchronized boolean persist() {
        ApplicationProfile current = getApplicationProfile(false);
        UserProfile user = current.getUserProfile();
        boolean saved = ApplicationProfileStorage.save(context, current, user != null && user.isChanged());
        if (saved && user != null) {
            user.setChanged(false);
        }
        return saved;
    }
}
