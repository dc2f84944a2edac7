package com.melrerel.internal.logger;

/**
 * The plain logger is for messages meant for the app developer; the dev logger for the SDK's own
 * tracing. Each writes under its own tag.
 */
public class LoggerFactory {
    /**
     * One shared instance per tag; a Logger holds no state but its tag.
     */
    private static final Logger LOGGER = new Logger("Melrerel");
    private static final Logger DEV_LOGGER = new Logger("Melrerel-dev");

    public static Logger getLogger() {
        return LOGGER;
    }

    public static Logger getDevLogger() {
        return DEV_LOGGER;
    }
}
