package com.melrerel.internal.commandstore;

/**
 * Holds one model, which may be null, behind a lock.
 */
public class SynchronizedModelWrapper<T extends Model> {

    private T model;

    public synchronized T get() {
        // Returns the held instance itself, so changes made through it bypass the lock; getCopy
        // avoids that.
        return model;
    }

    /**
     * Returns a copy of the model, or null when none is set.
     */
    @SuppressWarnings("unchecked")
    public synchronized T getCopy() {
        return model != null ? (T) model.copy() : null;
    }

    public synchronized void set(T model) {
        this.model = model;
    }

    @Override
    public synchronized String toString() {
        return "SynchronizedModelWrapper{" +
                "model=" + model +
                '}';
    }
}
