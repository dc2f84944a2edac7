/*
 * Turns an object into form T and reads it back as a class.
 */
package com.melrerel.internal.persistence;

public interface Serializer<T> {
    T serialize(Object object);

    <O> O deSerialize(T serialized, Class<O> typeToken);
}
