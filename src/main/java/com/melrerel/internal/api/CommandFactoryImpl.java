/*
 * Fills the command factory's registry with one entry per device command type, pairing the name
 * each command returns from getCommandType with its class. Through this mapping, a stored type
 * name can be turned back into an instance of the right class. A type left out here has no class
 * to map its name to, so each command type that may be persisted needs its own entry.
 */
package com.melrerel.internal.api;

import com.melrerel.internal.api.command.AppConfig;
import com.melrerel.internal.api.command.DeviceInfo;
import com.melrerel.internal.api.command.FieldsUpdate;
import com.melrerel.internal.api.command.GetAlias;
import com.melrerel.internal.api.command.GetCustomAttributes;
import com.melrerel.internal.api.command.InitDevice;
import com.melrerel.internal.api.command.PushOptInOut;
import com.melrerel.internal.api.command.RegionStatus;
import com.melrerel.internal.api.command.Regions;
import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.api.command.SetAlias;
import com.melrerel.internal.api.command.SetCustom;
import com.melrerel.internal.api.command.SetDeviceRegistrationState;
import com.melrerel.internal.api.command.SetDmcUserId;
import com.melrerel.internal.api.command.SetPushToken;
import com.melrerel.internal.api.command.Statistic;
import com.melrerel.internal.api.command.Tags;
import com.melrerel.internal.command.CommandFactory;
import com.melrerel.internal.di.ServicesComponent;

/**
 * Maps the type name every device command reports to its class, so persisted commands can be read
 * back.
 */
public class CommandFactoryImpl extends CommandFactory {

	/**
	 * Each NAME constant is the string the class returns from getCommandType; for example,
	 * "SetCustomDate" maps to SetCustom.DateAttribute.
	 */
	@Override
	protected void registerCommands() {
		addCommandType(InitDevice.NAME, InitDevice.class);
		addCommandType(Register.NAME, Register.class);
		addCommandType(FieldsUpdate.NAME, FieldsUpdate.class);
		addCommandType(SetPushToken.NAME, SetPushToken.class);
		addCommandType(PushOptInOut.NAME, PushOptInOut.class);
		addCommandType(SetAlias.NAME, SetAlias.class);
		addCommandType(GetAlias.NAME, GetAlias.class);
		addCommandType(GetCustomAttributes.NAME, GetCustomAttributes.class);
		// Tags.Add and Tags.Remove are separate nested types with their own names, so each one is
		// registered on its own.
		addCommandType(Tags.Add.NAME, Tags.Add.class);
		addCommandType(Tags.Remove.NAME, Tags.Remove.class);
		// Each SetCustom subclass reports its own type name, so a stored attribute change maps
		// back to the subclass that holds its value type.
		addCommandType(SetCustom.StringAttribute.NAME, SetCustom.StringAttribute.class);
		addCommandType(SetCustom.NumericAttribute.NAME, SetCustom.NumericAttribute.class);
		addCommandType(SetCustom.BooleanAttribute.NAME, SetCustom.BooleanAttribute.class);
		addCommandType(SetCustom.DateAttribute.NAME, SetCustom.DateAttribute.class);
		addCommandType(SetDmcUserId.NAME, SetDmcUserId.class);
		addCommandType(SetDeviceRegistrationState.NAME, SetDeviceRegistrationState.class);
		addCommandType(Regions.NAME, Regions.class);
		addCommandType(RegionStatus.NAME, RegionStatus.class);
		// These AppConfig and DeviceInfo are the command classes from api.command, not the public
		// com.melrerel.DeviceInfo; both return the device unchanged when applied.
		addCommandType(AppConfig.NAME, AppConfig.class);
		addCommandType(DeviceInfo.NAME, DeviceInfo.class);
		addCommandType(Statistic.NAME, Statistic.class);
		// The store-cleaning command is declared in ServicesComponent and is registered under its
		// COMMAND_TYPE constant rather than a NAME field.
		addCommandType(ServicesComponent.CleanCommandStoreCommand.COMMAND_TYPE, ServicesComponent.CleanCommandStoreCommand.class);
	}
}
