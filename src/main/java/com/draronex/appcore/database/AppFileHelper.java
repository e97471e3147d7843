package com.draronex.appcore.database;

import android.content.Context;

import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fs.ProfileFileManager;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers around the app's own data: a text note into the profile folder and a copy of the
 * app database where the user can reach it.
 */
public final class AppFileHelper {
    static final String PROFILE_NOTE_FILE = "ProfileNotes.txt";

    private AppFileHelper() {
    }

    /** Appends the text, dated, to ProfileNotes.txt beside the application profile. */
    public static void saveProfileFile(String text) {
        Context context = ContextHolder.getContext();
        File note = new File(new File(ProfileFileManager.getProfileFile(context)).getParentFile(), PROFILE_NOTE_FILE);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        FileUtils.writeFile(note.getPath(), time + " " + text + "\n", true, "UTF-8");
    }

    /** Copies main.db into the DRARONEX folder the user browses (the installed package root). */
    public static void copyDataBase() {
        Context context = ContextHolder.getContext();
        File database = context.getDatabasePath(ApplicationDatabase.DATABASE_NAME);
        synchronized (DatabaseManager.class) {
            FileUtils.copyFile(database.getPath(),
                    DiagnosticPackageFileManager.getInstalledPackageRoot(context) + File.separator + ApplicationDatabase.DATABASE_NAME);
        }
    }
}
