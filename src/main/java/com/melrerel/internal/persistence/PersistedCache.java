package com.melrerel.internal.persistence;

/**
 * State that is restored asynchronously. When restored it is initialized, and the event under
 * getInitEventKey() announces that.
 */
public interface PersistedCache {
    /**
     * Until this is true the state is not restored yet; wait for the event under
     * getInitEventKey().
     */
    boolean isInitialized();

    String getInitEventKey();
}
