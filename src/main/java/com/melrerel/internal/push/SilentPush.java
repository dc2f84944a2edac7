/*
 * Applies a silent push command. For the system opt-in type, push is enabled only when silentData
 * reads "true" in any letter case, and disabled for any other text. For the alias type, silentData
 * becomes the alias. A null type or null data changes nothing.
 */
package com.melrerel.internal.push;

import com.melrerel.Melrerel;
import com.melrerel.push.PushData;

public class SilentPush {

    public static void silentMessage(PushData pushData) {
        if (pushData.silentType != null) {
            if (pushData.silentType.equals(SilentType.SYS_OPT_IN.getValue())) {
                if (pushData.silentData != null) {
                    Boolean optIn = Boolean.parseBoolean(pushData.silentData);
                    Melrerel.instance().setPushEnabled(optIn);
                }
            } else if(pushData.silentType.equals(SilentType.SYS_SET_ALIAS.getValue())){
                if (pushData.silentData != null) {
                    Melrerel.instance().setAlias(pushData.silentData);
                }
            }
        }
    }
}
