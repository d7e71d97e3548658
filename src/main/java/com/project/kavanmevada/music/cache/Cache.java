package com.project.kavanmevada.music.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

public class Cache {

    private static Cache instance;

    public static Cache getInstance() {
        if (instance == null) {
            instance = new Cache();
        }
        return instance;
    }


    private LruCache<Object, Object> lru;

    private Cache() {
        // The limit is the heap ceiling in kibibytes. With the default per-entry size of 1, this
        // caps the entry count; a 256 MiB heap allows 262144 entries.
        lru = new LruCache<>((int) (Runtime.getRuntime().maxMemory() / 1024));
    }

    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            dir.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Bitmaps share one LRU with any other object stored under the same key space.
     */
    public static void saveBitmapToCahche(Bitmap bitmap, String key) {
        Cache.getInstance().getLru().put(key, bitmap);
    }

    public static void removeBitmapFromCache(String key) {
        Cache.getInstance().getLru().remove(key);
    }

    public static Bitmap retrieveBitmapFromCache(String key) {
        return (Bitmap) Cache.getInstance().getLru().get(key);
    }

    public LruCache<Object, Object> getLru() {
        return lru;
    }
}
