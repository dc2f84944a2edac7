package com.melrerel.internal.commandstore;

import com.melrerel.internal.command.Command;

/**
 * Holds a state of type T that changes only by applying commands.
 */
public interface SnapshotCommandStore<T> {
    /**
     * The only way to change the state, since there is no setter.
     */
    void applyCommand(Command<T> command);

    T getSnapshot();
}
