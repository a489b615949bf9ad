/*
 * Keeps values on disk in the app's cache directory, one file per key, each file holding an expiry
 * time in milliseconds followed by the serialized value. Strings, JSON and Serializable objects
 * all go through save, with JSON stored as its text. The typed getters go through read and convert
 * back, so getAsString also returns the text of a stored JSON value. Reading an expired or
 * unreadable entry deletes its file and yields null. get hands out one instance per directory, and
 * that instance's save, read and remove share its lock.
 */
package com.hyphenate.easeui.cache;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 按 key 存在磁盘上的缓存，可以带有效期（秒），过期后读取为 null
 */
public class ACache {

    /**
     * Keyed by directory path, so every Context of the app maps to the same ACache.
     */
    private static final Map<String, ACache> INSTANCES = new HashMap<>();

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = INSTANCES.get(dir.getPath());
        if (cache == null) {
            cache = new ACache(dir);
            INSTANCES.put(dir.getPath(), cache);
        }
        return cache;
    }

    private File file(String key) {
        // The file name is the decimal hashCode of the key; for example, key "a" gives a file
        // named "97".
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    // saveTime <= 0 表示不过期
    private synchronized void save(String key, Object value, int saveTime) {
        if (value == null) {
            remove(key);
            return;
        }
        // A positive saveTime becomes an absolute deadline: 60 gives now + 60000 ms. Zero or a
        // negative value gives Long.MAX_VALUE, which read's clock comparison never reaches.
        long deadline = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : Long.MAX_VALUE;
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            // The deadline is written first because read checks it before deserializing the value.
            out.writeLong(deadline);
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized Object read(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // When the deadline has passed, control falls out of the try, the stream closes and
            // the file is deleted below. The same happens after any read or deserialization error.
            if (System.currentTimeMillis() < in.readLong()) {
                return in.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        file.delete();
        return null;
    }

    public void put(String key, String value) {
        save(key, value, -1);
    }

    public void put(String key, String value, int saveTime) {
        save(key, value, saveTime);
    }

    public void put(String key, JSONObject value) {
        save(key, value == null ? null : value.toString(), -1);
    }

    public void put(String key, JSONArray value) {
        save(key, value == null ? null : value.toString(), -1);
    }

    public void put(String key, Serializable value) {
        save(key, value, -1);
    }

    public String getAsString(String key) {
        Object value = read(key);
        // A stored non-String, such as a Serializable object, reads as null here.
        return value instanceof String ? (String) value : null;
    }

    public JSONObject getAsJSONObject(String key) {
        String value = getAsString(key);
        try {
            return value == null ? null : new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        String value = getAsString(key);
        try {
            return value == null ? null : new JSONArray(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public Object getAsObject(String key) {
        return read(key);
    }

    public synchronized boolean remove(String key) {
        return file(key).delete();
    }
}
