/*
 * Looks up the mapping row for a diagnosis IDM request and reports it to every application-context
 * listener. The JSON body's data object supplies idm and packName, which are matched against the
 * IBM table. The listeners get the row as an IDMMappingModel, or null when no row matches or the
 * request fails.
 */
package com.draronex.appcore.ibm;

import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.IApplicationContextCallback;
import com.draronex.appcore.database.ApplicationDatabase;
import com.draronex.appcore.database.DatabaseFactory;
import com.draronex.appcore.database.IDMMappingModel;

/**
 * Maps a diagnosis IDM request (the control message {msgType, data: {idm, packName}}) to its row
 * of the _IBM mapping table; reports the row, or null when there is none, through onCallback.
 */
public class IBMManager {

    public void selectIBMURI(String body) {
        IDMMappingModel model = null;
        try {
            // A malformed body or a missing data object throws a RuntimeException, which the catch
            // below logs, leaving model null.
            JSONObject data = JSON.parseObject(body).getJSONObject("data");
            String idm = data.getString("idm");
            String packid = data.getString("packName");
            try (Cursor cursor = DatabaseFactory.getInstance().getReadableDatabase().rawQuery(
                    "SELECT idm, packid FROM " + ApplicationDatabase.Tables.IBM + " WHERE idm = ? AND packid = ?",
                    new String[]{idm, packid})) {
                // Only the first matching row is used; any duplicates are ignored.
                if (cursor.moveToFirst()) {
                    model = new IDMMappingModel();
                    model.idm = cursor.getString(0);
                    model.packid = cursor.getString(1);
                }
            }
        } catch (RuntimeException e) {
            Log.w("IBMManager", "IDM request not mapped: " + e);
        }
        // Listeners are told even after a failure, so they always get an answer, possibly null.
        for (IApplicationContextCallback listener : ApplicationContext.getApplicationContext().getApplicationContextListeners()) {
            listener.onCallback(model);
        }
    }
}
