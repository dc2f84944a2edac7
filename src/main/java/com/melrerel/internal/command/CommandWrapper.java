package com.melrerel.internal.command;

/**
 * A command that only changes an in-memory store and is never sent or persisted, so its type is
 * simply its class name.
 */
public abstract class CommandWrapper<T> extends Command<T> {

    @Override
    protected String getCommandType() {
        // Renaming a subclass changes its type string.
        return getClass().getSimpleName();
    }
}
