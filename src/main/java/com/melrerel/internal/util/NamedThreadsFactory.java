package com.melrerel.internal.util;

import java.util.concurrent.ThreadFactory;

/**
 * Every thread it makes gets the same name.
 */
public class NamedThreadsFactory implements ThreadFactory {
    private final String name;

    public NamedThreadsFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Every thread gets the same name, so names cannot tell this factory's threads apart.
        return new Thread(runnable, name);
    }
}
