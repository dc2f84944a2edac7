/*
 * Base for state-changing commands: each instance gets a random UUID id and records its type
 * string, and subclasses implement apply to turn one state into the next.
 */
package com.melrerel.internal.command;

import com.melrerel.internal.network.Networkable;

import java.util.UUID;

public abstract class Command<T> implements Networkable {

    protected final String commandType;
    private final String id;

    public Command() {
        id = UUID.randomUUID().toString();
        // This runs the subclass override before the subclass's own fields are set, so the
        // override must not read them.
        commandType = getCommandType();
    }

    protected abstract String getCommandType();

    public String getId() {
        return id;
    }

    public String getCommandTypeForError() {
        return commandType;
    }

    @Override
    public String toString() {
        return "Command{" +
                "commandType='" + commandType + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    public boolean alreadyAppliedToState(T state) {
        return false;
    }

    public abstract T apply(T state);

}
