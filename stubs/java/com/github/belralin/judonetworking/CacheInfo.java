// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking;

/**
 * Given to Callback.onStart: whether the result comes from the memory cache, and when it was got.
 */
public class CacheInfo {

    public final boolean fromCache;
    public final long time;

    public CacheInfo(boolean fromCache, long time) {
        this.fromCache = fromCache;
        this.time = time;
    }
}
