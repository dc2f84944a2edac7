/*
 * Gives each new thread the prefix plus a number from one static counter. Alternating factories
 * "a" and "b" yield "a-1", "b-2", "a-3".
 */
package com.melrerel.internal.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names threads "prefix-1", "prefix-2" ..., counting across all factories with any prefix.
 */
public class PrefixNamedThreadsFactory implements ThreadFactory {
    private static final AtomicInteger counter = new AtomicInteger();
    private final String prefix;

    public PrefixNamedThreadsFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Numbers start at 1 and stay distinct under concurrency until the int counter overflows.
        return new Thread(runnable, prefix + "-" + counter.incrementAndGet());
    }
}
