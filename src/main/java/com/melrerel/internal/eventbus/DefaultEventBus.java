package com.melrerel.internal.eventbus;

/**
 * The process-wide bus, shared by every part of the SDK and by the app, unlike the bus each
 * Dagger graph makes for itself.
 */
public class DefaultEventBus extends SimpleEventBus {
    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final DefaultEventBus INSTANCE = new DefaultEventBus();

    private DefaultEventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }
}
