/*
 * Keeps a persistent FIFO of device commands on top of a PersistentSnapshotCommandStore. Each
 * change (append, push to front, remove head) is written as a small command applied to a wrapper
 * holding a LinkedList, so the store saves the list after every change. Reads go through snapshot
 * copies. Once the stored queue has loaded, the caller's listener receives its list, or null when
 * nothing was stored.
 */
package com.melrerel.internal.commandstore;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.CommandWrapper;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.persistence.Persistence;

import java.util.LinkedList;

public class DeviceCommandQueue {

    /**
     * This is an instance field, not a static one; getPersistenceKey returns it and may be
     * overridden to store the queue under another key.
     */
    protected final String PERSISTENCE_KEY = "DeviceCommandQueue";
    PersistentSnapshotCommandStore<CommandQueueWrapper> commandDeque;

    @SuppressWarnings("unchecked")
    public DeviceCommandQueue(Persistence persistence, final PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>> listener) {
        commandDeque = new PersistentSnapshotCommandStore<CommandQueueWrapper>(persistence,
                getPersistenceKey(), CommandQueueWrapper.class,
                new PersistentSnapshotCommandStore.LoadListener<CommandQueueWrapper>() {
                    @Override
                    public void onPersistedStateLoadingFinished(CommandQueueWrapper state) {
                        if (listener != null) {
                            // Unwraps the list so callers never see the private wrapper type.
                            listener.onPersistedStateLoadingFinished(state != null ? state.queue : null);
                        }
                    }
                });
    }

    public void add(Command<Device> command) {
        AddCommand addCommand = new AddCommand(command);
        commandDeque.applyCommand(addCommand);
    }

    public void addTop(Command<Device> command) {
        AddTopCommand addCommand = new AddTopCommand(command);
        commandDeque.applyCommand(addCommand);
    }

    /**
     * Reads the head from a snapshot copy, then removes it through a PollCommand. On an empty
     * queue the head is null and the poll leaves the list unchanged. Returns null when no state
     * exists yet.
     */
    public Command<Device> poll() {
        CommandQueueWrapper wrapper = commandDeque.getSnapshot();
        if (wrapper == null) {
            return null;
        }
        Command<Device> firstCommand = wrapper.queue.peek();
        commandDeque.applyCommand(new PollCommand());
        return firstCommand;
    }

    /**
     * A missing stored state counts as empty.
     */
    public boolean isEmpty() {
        CommandQueueWrapper wrapper = commandDeque.getSnapshot();
        if (wrapper == null) {
            return true;
        }
        return wrapper.queue.isEmpty();
    }

    /**
     * Every command starts from this, so the first command applied to a null state creates an
     * empty queue.
     */
    private CommandQueueWrapper verifyInitialization(CommandQueueWrapper wrapper) {
        if (wrapper != null) {
            return wrapper;
        }
        return new CommandQueueWrapper();
    }

    protected String getPersistenceKey() {
        return PERSISTENCE_KEY;
    }

    /**
     * Serves as the persisted model. copy duplicates the list but shares the command objects, so
     * reordering one copy never changes another.
     */
    private class CommandQueueWrapper implements Model {

        private LinkedList<Command<Device>> queue = new LinkedList<Command<Device>>();

        @Override
        public Model copy() {
            CommandQueueWrapper result = new CommandQueueWrapper();
            result.queue.addAll(queue);
            return result;
        }
    }

    private class AddCommand extends CommandWrapper<CommandQueueWrapper> {

        private final Command<Device> command;

        AddCommand(Command<Device> command) {
            this.command = command;
        }

        @Override
        public CommandQueueWrapper apply(CommandQueueWrapper state) {
            CommandQueueWrapper wrapper = verifyInitialization(state);
            wrapper.queue.add(command);
            return wrapper;
        }
    }

    private class AddTopCommand extends CommandWrapper<CommandQueueWrapper> {

        private final Command<Device> command;

        AddTopCommand(Command<Device> command) {
            this.command = command;
        }

        @Override
        public CommandQueueWrapper apply(CommandQueueWrapper state) {
            CommandQueueWrapper wrapper = verifyInitialization(state);
            // Puts the command ahead of all queued ones, so it is polled next.
            wrapper.queue.addFirst(command);
            return wrapper;
        }
    }

    private class PollCommand extends CommandWrapper<CommandQueueWrapper> {

        @Override
        public CommandQueueWrapper apply(CommandQueueWrapper state) {
            CommandQueueWrapper wrapper = verifyInitialization(state);
            wrapper.queue.poll();
            return wrapper;
        }
    }
}
