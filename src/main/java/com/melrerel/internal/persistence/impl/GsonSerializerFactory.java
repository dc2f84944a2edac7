/*
 * Builds the Gson instance used for persistence and adds handling for the abstract Command type.
 * On read, the concrete class is chosen at run time from the JSON's commandType field through the
 * CommandFactory, so every stored command needs that field.
 */
package com.melrerel.internal.persistence.impl;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.CommandFactory;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GsonSerializerFactory {

    private static final String COMMAND_TYPE_FIELD_NAME = "commandType";
	private static Logger log = LoggerFactory.getDevLogger();

    /**
     * Registers two adapters for Command.class, one for each direction; the deserializer holds the
     * CommandFactory and consults it on every read.
     */
    public static Gson getGson(CommandFactory commandFactory) {
        return new GsonBuilder()
                .registerTypeAdapter(Command.class, new CommandSerializer())
                .registerTypeAdapter(Command.class,
                        new CommandDeserializer(commandFactory))
                .create();
    }

    static class CommandSerializer implements JsonSerializer<Command> {
        @Override
        public JsonElement serialize(Command command, Type typeOfSrc,
                JsonSerializationContext context) {
            // Delegates back to the context, which serializes using the command's runtime class,
            // so the subclass's fields are written.
            return context.serialize(command);
        }
    }

    static class CommandDeserializer implements JsonDeserializer<Command> {

        private final CommandFactory commandFactory;

        CommandDeserializer(CommandFactory commandFactory) {
            this.commandFactory = commandFactory;
        }

        @Override
        public Command deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            // Example: {"commandType":"X", ...} asks the factory for the class registered under
            // "X" and deserializes the same object as that class. If the field is missing, get
            // returns null and the call chain throws.
            String commandTypeString = jsonObject.get(COMMAND_TYPE_FIELD_NAME)
                    .getAsString();
            Command command = context.deserialize(jsonObject,
                    commandFactory
                            .getCommandTypeForName(commandTypeString));
			if (command == null) {
				log.e("cannot find command type " + commandTypeString);
				throw new IllegalArgumentException("cannot find command type "
						+ commandTypeString);
			}
			return command;
        }
    }
}
