/*
 * Reads values from org.json objects and arrays without letting exceptions escape. Each failure is
 * printed and replaced by a default: "" for strings, null for objects, 0 for ints and an empty
 * array for arrays. A single shared instance is reached through getInstance, and the methods keep
 * no state of their own.
 */
package com.peldatix;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtils {


    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialisation makes that thread-safe without locking.
     */
    private static class ParseUtilsrHolder{
        private static final ParseUtils INSTANCE = new ParseUtils();
    }

    public static ParseUtils getInstance() {
        return ParseUtilsrHolder.INSTANCE;
    }

    public String safeJSONArray2String(JSONArray array, int position){
        String out = "";
        try {
            if (array != null) {
                // isNull is true for an index past the end as well as for JSON null, so both give
                // "".
                if (!array.isNull(position) && position < array.length()) {
                    out = array.getString(position);
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    public JSONObject safeJSONArray2JSONObject(JSONArray array, int position){
        JSONObject out = null;
        try {
            if (array != null) {
                // An element that exists but is not an object makes getJSONObject throw, which
                // yields null.
                if (!array.isNull(position) && position < array.length()) {
                    out = array.getJSONObject(position);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    public JSONObject safeJSONArray2JSONObject(JSONArray array){
        try {
            return safeJSONArray2JSONObject(array, 0);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String safeJSONObject2String(JSONObject jsonObject, String key){
        if (jsonObject == null){
            return "";
        }
        if (TextUtils.isEmpty(key)){
            return "";
        }
        try {
            return !jsonObject.isNull(key) ? jsonObject.getString(key) : "";
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String safeString2JSONObject(String jsonString, String key){
        if (TextUtils.isEmpty(key)){
            return "";
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // jsonString is parsed again on every call; malformed or null text ends in the catch
            // and returns "".
            return !jsonObject.isNull(key) ? jsonObject.optString(key) : "";
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public int safeJSONObject2Int(JSONObject jsonObject, String key){
        try {
            // A null object or missing key also ends in 0, so the result can't be told apart from
            // a stored 0.
            return jsonObject.getInt(key);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String[] safeJSONObject2ArrString(JSONObject jsonObject, String key){
        try {
            JSONArray array = jsonObject.getJSONArray(key);
            int len = array.length();
            String[] out = new String[len];
            for (int i = 0; i < len; i++){
                // One element that can't be read discards the whole array: the catch returns an
                // empty one rather than the part filled so far.
                out[i] = array.getString(i);
            }
            return out;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return new String[0];
    }

    public int[] safeJSONObject2ArrInt(JSONObject jsonObject, String key){
        try {
            JSONArray array = jsonObject.getJSONArray(key);
            int len = array.length();
            int[] out = new int[len];
            for (int i = 0; i < len; i++){
                out[i] = array.getInt(i);
            }
            return out;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return new int[0];
    }
}
