package com.melrerel.internal.persistence.impl;

import com.melrerel.internal.command.CommandFactory;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.persistence.Obfuscator;
import com.melrerel.internal.persistence.Serializer;
import com.google.gson.Gson;

public class GsonSerializer implements Serializer<String> {
	private final Obfuscator<String> obfuscator;
	private final Gson gson;
	private final Logger devLog;
	

	public GsonSerializer(Obfuscator<String> obfuscator,
			CommandFactory commandFactory) {
		this.devLog = LoggerFactory.getDevLogger();
		this.obfuscator = obfuscator;
		this.gson = GsonSerializerFactory
				.getGson(commandFactory);
	}
	
	@Override
	public String serialize(Object object) {
		// Any failure, in Gson or in the encoding step, is logged and yields null rather than an
		// exception, so callers must treat null as failure.
		try {
			String jsonString = gson.toJson(object);
			return obfuscator.obfuscate(jsonString);
		} catch (Exception e) {
			devLog.e(e, "Serialization error", object);
			return null;
		}
	}

	@Override
	public <O> O deSerialize(String serialized, Class<O> typeToken) {
		try {
			String deObfuscated = obfuscator.deobfuscate(serialized);
			return gson.fromJson(deObfuscated, typeToken);
		} catch (Exception e) {
			devLog.e(e, "Deserialization error", serialized);
			return null;
		}
	}

}
