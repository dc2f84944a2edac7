package com.melrerel.internal.persistence;

/**
 * Stores objects under a key. Saving null erases the key.
 */
public interface Persistence {
    /**
     * After saving null under a key, a later load of that key gets null.
     */
    void save(String key, Object obj);

    <T> void load(String key, Class<T> typeToken, PersistenceLoadListener<T> listener);

    interface PersistenceLoadListener<T> {
        /**
         * Gets null when nothing usable is stored under the key.
         */
        void onLoadFinished(T result);

        void onLoadFailed(Exception e);
    }
}
