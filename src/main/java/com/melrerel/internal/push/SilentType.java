package com.melrerel.internal.push;

/**
 * Values of the payload key "silent_type" that the SDK handles itself; they start with "sys".
 */
public enum SilentType {
    SYS_OPT_IN("sys_opt_in"),
    SYS_SET_ALIAS("sys_set_alias");

    /**
     * Matched against the payload's "silent_type"; any new value keeps the "sys" prefix.
     */
    private final String value;

    SilentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
