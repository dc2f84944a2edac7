/*
 * A one-method callback that hands a result of type T back to the caller.
 */
package com.melrerel.internal.util;

public interface ResultCallback<T> {
    void onResult(T result);
}
