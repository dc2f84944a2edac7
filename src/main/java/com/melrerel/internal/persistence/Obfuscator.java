/*
 * A two-way transform between values of one type, clear and stored form.
 */
package com.melrerel.internal.persistence;

public interface Obfuscator<T> {
    T obfuscate(T clearData);

    T deobfuscate(T obfuscatedData);
}
