package com.melrerel.internal.command;

/**
 * Marks a command that sets the first state of a store.
 */
public interface InitCommand {
}
