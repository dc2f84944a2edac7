/*
 * Keeps analytics events in a FIFO held by a snapshot command store under the key "EventQueue".
 * add and poll each wrap their change in a command that the store applies, while peek reads the
 * store's current snapshot directly. Both commands start from an empty queue when the store has no
 * state yet, so the first add needs no setup. The store's typed load listener is adapted to a
 * plain Runnable, so callers only learn that loading finished and then read through peek.
 */
package com.melrerel.internal.analytics;

import com.melrerel.analytics.Event;
import com.melrerel.internal.command.CommandWrapper;
import com.melrerel.internal.commandstore.Model;
import com.melrerel.internal.commandstore.PersistentSnapshotCommandStore;
import com.melrerel.internal.persistence.Persistence;

import java.util.LinkedList;

/**
 * A persisted FIFO of events in which every change is itself a command applied to a snapshot
 * store, so events survive a restart until they are sent.
 */
public class PersistedCommandWrapperEventQueue implements EventQueue {

    private static final String PERSISTENCE_KEY = "EventQueue";
    private final PersistentSnapshotCommandStore<EventQueueWrapper> eventDeque;

    public PersistedCommandWrapperEventQueue(Persistence persistence) {
        eventDeque = new PersistentSnapshotCommandStore<EventQueueWrapper>(persistence, PERSISTENCE_KEY, EventQueueWrapper.class);
    }

    @Override
    public void add(Event event) {
        eventDeque.applyCommand(new AddCommand(event));
    }

    @Override
    public Event peek() {
        EventQueueWrapper wrapper = eventDeque.getSnapshot();
        // The snapshot can be null before any command has been applied or any state has loaded;
        // peek then reports an empty queue instead of failing.
        return wrapper != null ? wrapper.queue.peek() : null;
    }

    @Override
    public void poll() {
        // On an empty queue this is harmless: LinkedList.poll returns null and leaves the list
        // unchanged.
        eventDeque.applyCommand(new PollCommand());
    }

    @Override
    public void setOnLoadListener(final Runnable listener) {
        eventDeque.setOnLoadListener(new PersistentSnapshotCommandStore.LoadListener<EventQueueWrapper>() {
            @Override
            public void onPersistedStateLoadingFinished(EventQueueWrapper result) {
                // The loaded state is ignored here; the caller reads it afterwards through peek.
                listener.run();
            }
        });
    }

    /**
     * Treats a missing state as an empty queue, so add or poll applied before any state exists
     * still yields a usable wrapper.
     */
    private static EventQueueWrapper verifyInitialization(EventQueueWrapper wrapper) {
        return wrapper != null ? wrapper : new EventQueueWrapper();
    }

    private static class EventQueueWrapper implements Model {

        private LinkedList<Event> queue = new LinkedList<Event>();

        /**
         * The copy gets a new list holding the same Event objects, so changing one wrapper's list
         * leaves the other's order and size alone.
         */
        @Override
        public Model copy() {
            EventQueueWrapper result = new EventQueueWrapper();
            result.queue.addAll(queue);
            return result;
        }
    }

    private static class AddCommand extends CommandWrapper<EventQueueWrapper> {

        private final Event event;

        AddCommand(Event event) {
            this.event = event;
        }

        @Override
        public EventQueueWrapper apply(EventQueueWrapper state) {
            EventQueueWrapper wrapper = verifyInitialization(state);
            // New events go to the tail and poll takes from the head, which keeps the order first
            // in, first out.
            wrapper.queue.add(event);
            return wrapper;
        }
    }

    private static class PollCommand extends CommandWrapper<EventQueueWrapper> {

        @Override
        public EventQueueWrapper apply(EventQueueWrapper state) {
            EventQueueWrapper wrapper = verifyInitialization(state);
            wrapper.queue.poll();
            return wrapper;
        }
    }
}
