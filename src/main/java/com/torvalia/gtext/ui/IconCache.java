/*
 * Keeps up to 128 application icons, keyed by package name, in one LRU cache shared by all
 * callers. peek reads only the cache, while get loads from PackageManager on a miss.
 */
package com.torvalia.gtext.ui;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/// Caches application icons by package name.
public final class IconCache {
    private static final LruCache<String, Drawable> cache = new LruCache<>(128);
    public static final IconCache INSTANCE = new IconCache();

    private IconCache() {
    }

    public Drawable peek(String packageName) {
        return cache.get(packageName);
    }

    public Drawable get(PackageManager packageManager, String packageName) {
        Drawable cached = cache.get(packageName);
        if (cached != null) return cached;

        try {
            Drawable iconDrawable = packageManager.getApplicationIcon(packageName);
            cache.put(packageName, iconDrawable);
            return iconDrawable;
        } catch (Exception e) {
            // A failed lookup, such as an unknown package, returns null and is not cached, so the
            // next call tries again.
            return null;
        }
    }
}
