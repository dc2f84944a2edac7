package com.melrerel.internal.commandstore;

/**
 * A state held by a command store. copy must return an independent instance of the same class.
 */
public interface Model {
    /**
     * SynchronizedModelWrapper.getCopy casts the result to the wrapped type, so the classes must
     * match.
     */
    Model copy();
}
