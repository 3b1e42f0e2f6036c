// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Results of @LocalCache methods, per method and arguments.
 */
public class MemoryCache {

    static class Entry {
        final int methodId;
        final long time = System.currentTimeMillis();
        final Object value;

        Entry(int methodId, Object value) {
            this.methodId = methodId;
            this.value = value;
        }
    }

    protected final Map<String, Entry> entries = new HashMap<>();

    public synchronized void clearCache() {
        entries.clear();
    }

    /**
     * Drops the entries of the methods whose @RequestMethod id is methodId.
     */
    public synchronized void clearCache(int methodId) {
        for (Iterator<Entry> i = entries.values().iterator(); i.hasNext(); ) {
            if (i.next().methodId == methodId) {
                i.remove();
            }
        }
    }

    synchronized void put(String key, int methodId, Object value) {
        entries.put(key, new Entry(methodId, value));
    }

    synchronized Entry get(String key, long lifeTime) {
        Entry entry = entries.get(key);
        return entry != null && System.currentTimeMillis() - entry.time < lifeTime ? entry : null;
    }
}
