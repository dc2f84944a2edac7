package com.melrerel.internal.lifecycle;

import com.melrerel.internal.api.event.InternalEventFactory;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.persistence.Persistence;

/**
 * Turns the app's foreground and background changes into analytics events on the bus: an
 * activation when the app comes to the foreground and the decision engine finds one due since the
 * last (whose time is persisted), and a deactivation with the seconds spent each time the app goes
 * to the background.
 */
public class SdkLifecycleManager implements ApplicationLifecycleTracker.Listener {

    public static final String EVENT_KEY = "SdkLifecycleManager.event";
    private static final String PERSISTENCE_KEY = "SdkLifecycleManager.lastActivation";

    private final Logger devLog = LoggerFactory.getDevLogger();
    private final EventBus eventBus;
    private final UpdatesDecisionEngine updatesDecisionEngine;
    private final Persistence persistence;
    // null until the persisted time has loaded
    private Long lastActivation;
    /**
     * Set when the app came to the foreground before the load finished, so the activation check
     * runs once the time arrives.
     */
    private boolean foregroundBeforeLoad;

    public SdkLifecycleManager(ApplicationLifecycleTracker applicationLifecycleTracker, EventBus eventBus,
                               UpdatesDecisionEngine updatesDecisionEngine, Persistence persistence) {
        this.eventBus = eventBus;
        this.updatesDecisionEngine = updatesDecisionEngine;
        this.persistence = persistence;
        persistence.load(PERSISTENCE_KEY, Long.class, new Persistence.PersistenceLoadListener<Long>() {
            @Override
            public void onLoadFinished(Long result) {
                // No stored time counts as 0, so with the daily engine the first foreground ever
                // is due.
                onLastActivationLoaded(result != null ? result : 0L);
            }

            @Override
            public void onLoadFailed(Exception e) {
                // A failed load is treated like no stored time.
                onLastActivationLoaded(0L);
            }
        });
        // GeofenceComponent's module builds this without a tracker.
        if (applicationLifecycleTracker != null) {
            applicationLifecycleTracker.setListener(this);
        }
    }

    /**
     * Synchronized with onForeground, so a foreground that arrives during the load is handled
     * exactly once.
     */
    private synchronized void onLastActivationLoaded(long time) {
        lastActivation = time;
        if (foregroundBeforeLoad) {
            foregroundBeforeLoad = false;
            activateIfDue();
        }
    }

    @Override
    public synchronized void onForeground() {
        if (lastActivation == null) {
            foregroundBeforeLoad = true;
            return;
        }
        activateIfDue();
    }

    /**
     * Both callers hold the lock, and lastActivation is never null here.
     */
    private void activateIfDue() {
        long now = System.currentTimeMillis();
        if (updatesDecisionEngine.shouldUpdate(lastActivation, now)) {
            // Updated and saved before posting, so the next foreground compares against this
            // activation.
            lastActivation = now;
            persistence.save(PERSISTENCE_KEY, lastActivation);
            devLog.d("Activation");
            eventBus.postEvent(EVENT_KEY, InternalEventFactory.createActivationEvent());
        }
    }

    @Override
    public void onBackground(long foregroundMillis) {
        // Truncates, so 1999 ms gives 1 s.
        int seconds = (int) (foregroundMillis / 1000);
        devLog.d("Deactivation after", seconds, "s");
        eventBus.postEvent(EVENT_KEY, InternalEventFactory.createDeactivationEvent(seconds));
    }
}
