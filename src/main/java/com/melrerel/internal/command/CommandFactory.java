/*
 * Maps command names to command classes; subclasses fill the map in registerCommands, which the
 * constructor calls once.
 */
package com.melrerel.internal.command;

import java.util.HashMap;
import java.util.Map;

public abstract class CommandFactory {

    private final Map<String, Class<? extends Command>> commandMap = new HashMap<String, Class<? extends Command>>();

    public CommandFactory() {
        registerCommands();
    }

    /**
     * Returns null for a name that was never registered.
     */
    public Class<? extends Command> getCommandTypeForName(String commandName) {
        return commandMap.get(commandName);
    }

    /**
     * A repeated name replaces the class registered earlier.
     */
    protected void addCommandType(String commandName, Class<? extends Command> command) {
        commandMap.put(commandName, command);
    }

    protected abstract void registerCommands();

}
