/*
 * Stores strings, or objects as Gson JSON, one file per key in a directory per cache name, with
 * one shared instance per name. get(name) creates that instance on first use. put and getObject go
 * through putString and getString, which lock on the instance so reads and writes of one cache do
 * not interleave. Failures come back as null or a silent no-op instead of an exception.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.util.cache;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 磁盘缓存：每个名字一个目录(在应用的缓存目录java.io.tmpdir下)，每个key一个文件，对象以json保存
 */
public class DiskCache {
    /**
     * Guarded by the class lock in get; maps each name to one instance for the life of the
     * process.
     */
    private static final Map<String, DiskCache> CACHES = new HashMap<>();
    private final File dir;
    private final Gson gson = new Gson();

    private DiskCache(File dir) {
        this.dir = dir;
    }

    public static synchronized DiskCache get(String name) {
        DiskCache cache = CACHES.get(name);
        if (cache == null) {
            // The directory is not created here; putString creates it on the first write.
            cache = new DiskCache(new File(System.getProperty("java.io.tmpdir"), "DiskCache/" + name));
            CACHES.put(name, cache);
        }
        return cache;
    }

    public void put(String key, Object value, Type type) {
        putString(key, gson.toJson(value, type));
    }

    public Object getObject(String key, Type type) {
        String json = getString(key);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public synchronized void putString(String key, String value) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            // On a write error the file is deleted, so a half-written value is not read back
            // later.
            file(key).delete();
        }
    }

    public synchronized String getString(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // Reads until the file's byte length is filled or the stream ends early; after a short
            // read only the bytes read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void remove(String key) {
        file(key).delete();
    }

    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File file(String key) {
        try {
            // URL-encoding turns any key into a valid file name: "a/b c" becomes "a%2Fb+c".
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (IOException e) {
            // Fallback name taken from the key's hash code.
            return new File(dir, String.valueOf(key.hashCode()));
        }
    }
}
