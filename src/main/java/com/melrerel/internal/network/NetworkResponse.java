/*
 * The part of a server answer the SDK reads: its body as text.
 */
package com.melrerel.internal.network;

public interface NetworkResponse {
    String getBody();
}
