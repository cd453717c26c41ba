/*
 * Converts AVInfo records to typed JSON text and back, so they can be saved and reloaded through
 * SharedPreferences. saveAVInfo flattens a record with AVInfo.saveToBundle and toJson, and
 * loadCache reverses this with toBundle and AVInfo.readFromBundle. Writes go through apply, so
 * they are committed in the background.
 */
package com.alvovan.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;

import com.alvovan.AlvovanApplication;
import com.alvovan.videokit.AVInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Persists AVInfo records across runs: one SharedPreferences file per cache name, one entry per
 * media id. An entry holds the record's bundle (AVInfo.saveToBundle) as JSON, each value stored
 * with its type, e.g. {"AVInfo.m_Duration":["I",4500]}.
 */
public class AVInfoStorage {

    /**
     * Reads every stored record of the cache into the array, by media id.
     */
    public static void loadCache(Activity activity, String cacheName, SparseArray<AVInfo> infoById) {
        // Keys are media ids written as decimal text by saveAVInfo, so Integer.parseInt turns them
        // back into the array index.
        Map<String, ?> entries = activity.getSharedPreferences(cacheName, Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            // A bad entry (a non-numeric key, a non-string value or malformed JSON) is logged and
            // skipped, and the other entries still load.
            try {
                AVInfo info = new AVInfo();
                info.readFromBundle(toBundle(new JSONObject((String) entry.getValue())));
                // SparseArray.put replaces any record the caller already held under the same id.
                infoById.put(Integer.parseInt(entry.getKey()), info);
            } catch (Exception e) {
                AppLog.error("AVInfoStorage.loadCache, " + cacheName + " " + entry.getKey() + ": " + e.toString());
            }
        }
    }

    public static void saveAVInfo(String cacheName, int id, AVInfo info) {
        Bundle bundle = new Bundle();
        info.saveToBundle(bundle);
        try {
            // Saving again under an id overwrites its earlier entry, and a failed conversion is
            // logged rather than thrown.
            preferences(cacheName).edit().putString(String.valueOf(id), toJson(bundle).toString()).apply();
        } catch (Exception e) {
            AppLog.error("AVInfoStorage.saveAVInfo, " + cacheName + " " + id + ": " + e.toString());
        }
    }

    public static void removeAVInfo(String cacheName, int id) {
        preferences(cacheName).edit().remove(String.valueOf(id)).apply();
    }

    private static SharedPreferences preferences(String cacheName) {
        return AlvovanApplication.getAppContext().getSharedPreferences(cacheName, Context.MODE_PRIVATE);
    }

    private static JSONObject toJson(Bundle bundle) throws Exception {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only Integer, Long, Double and String values are written, each as a [type tag,
            // value] pair; values of any other type are left out.
            if (value instanceof Integer) {
                json.put(key, new JSONArray().put("I").put(value));
            } else if (value instanceof Long) {
                json.put(key, new JSONArray().put("L").put(value));
            } else if (value instanceof Double) {
                json.put(key, new JSONArray().put("D").put(value));
            } else if (value instanceof String) {
                json.put(key, new JSONArray().put("S").put(value));
            }
        }
        return json;
    }

    private static Bundle toBundle(JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        JSONArray names = json.names();
        // An empty object has null names, so the loop is skipped and an empty bundle comes back.
        for (int i = 0; names != null && i < names.length(); i++) {
            String key = names.getString(i);
            JSONArray typed = json.getJSONArray(key);
            String type = typed.getString(0);
            if (type.equals("I")) {
                bundle.putInt(key, typed.getInt(1));
            } else if (type.equals("L")) {
                bundle.putLong(key, typed.getLong(1));
            } else if (type.equals("D")) {
                bundle.putDouble(key, typed.getDouble(1));
            } else {
                bundle.putString(key, typed.getString(1));
            }
        }
        return bundle;
    }
}
