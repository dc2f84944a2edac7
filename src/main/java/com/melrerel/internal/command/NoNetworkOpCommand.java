package com.melrerel.internal.command;

/**
 * Marks a command that changes the server snapshot locally and is never sent to the server.
 */
public interface NoNetworkOpCommand {
}
