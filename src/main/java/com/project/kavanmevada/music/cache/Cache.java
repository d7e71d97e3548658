/*
 * Holds bitmaps in memory in an LruCache behind a lazily created singleton, with static helpers to
 * store, fetch and remove a bitmap by string key. Another helper deletes the app's cache directory
 * through PlayerUtils and ignores any exception.
 */
package com.project.kavanmevada.music.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.project.kavanmevada.music.PlayerUtils;

import java.io.File;

public class Cache {

    private static Cache instance;

    /**
     * The instance is created on the first call, and later calls return that same instance.
     */
    public static Cache getInstance() {
        if (instance == null) {
            instance = new Cache();
        }
        return instance;
    }


    private LruCache<Object, Object> lru;

    private Cache() {
        // The limit is an eighth of the heap ceiling in kibibytes, and a bitmap counts its size in
        // kibibytes; a 256 MiB heap holds 32 MiB of bitmaps.
        lru = new LruCache<Object, Object>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(Object key, Object value) {
                // Entries that are not bitmaps count as one unit. For example, a 500×500 ARGB_8888
                // bitmap is 1,000,000 bytes, which counts as 976.
                return value instanceof Bitmap ? ((Bitmap) value).getByteCount() / 1024 : 1;
            }
        };
    }

    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            PlayerUtils.DeleteRecursive(dir);
        } catch (Exception e) {
        }
    }

    public static void saveBitmapToCahche(Bitmap bitmap, String key) {
        Cache.getInstance().getLru().put(key, bitmap);
    }

    public static void removeBitmapFromCache(String key) {
        Cache.getInstance().getLru().remove(key);
    }

    public static Bitmap retrieveBitmapFromCache(String key) {
        // Returns null when the key was never stored or has been evicted or removed.
        return (Bitmap) Cache.getInstance().getLru().get(key);
    }

    public LruCache<Object, Object> getLru() {
        return lru;
    }
}
