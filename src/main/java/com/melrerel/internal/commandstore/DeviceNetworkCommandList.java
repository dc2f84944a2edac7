/*
 * Tracks device commands that have been sent and await a result, keyed by a network request id.
 * The command list is persisted through a PersistentSnapshotCommandStore, while the id-to-command
 * map lives only in memory and is filled as AddCommand is applied. When the stored list loads, the
 * listener receives it and a ClearCommand then drops those commands from storage. getAndRemove
 * looks a command up by id and removes it from both the map and the list.
 */
package com.melrerel.internal.commandstore;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.CommandWrapper;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.persistence.Persistence;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceNetworkCommandList {

    static final String PERSISTENCE_KEY = "NetworkCommandList";
    /**
     * Kept in memory only, so after a restart the loaded commands have no entry here.
     */
    private Map<Long, Command<Device>> networkRequestMap = new ConcurrentHashMap<Long, Command<Device>>();
    private PersistentSnapshotCommandStore<ListWrapper> networkCommandList;

    @SuppressWarnings("unchecked")
    public DeviceNetworkCommandList(Persistence persistence, final PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>> listener) {
        networkCommandList = new PersistentSnapshotCommandStore<ListWrapper>(persistence,
                PERSISTENCE_KEY, ListWrapper.class,
                new PersistentSnapshotCommandStore.LoadListener<ListWrapper>() {
                    @Override
                    public void onPersistedStateLoadingFinished(ListWrapper state) {
                        if (listener != null) {
                            listener.onPersistedStateLoadingFinished(state != null ? state.list : null);
                        }
                        // Once the persisted list is handed to the listener, its commands are
                        // cleared from the stored list, so they are delivered only once.
                        if (networkCommandList != null) {
                            networkCommandList.applyCommand(new ClearCommand());
                        }
                    }
                });
    }

    public void add(long networkCommandId, Command<Device> command) {
        AddCommand addCommand = new AddCommand(networkCommandId, command);
        networkCommandList.applyCommand(addCommand);
    }

    /**
     * The lookup must happen before the RemoveCommand is applied, because applying it removes the
     * map entry. An unknown id returns null.
     */
    public synchronized Command<Device> getAndRemove(long id) {
        Command<Device> command = networkRequestMap.get(id);
        RemoveCommand removeCommand = new RemoveCommand(id);
        networkCommandList.applyCommand(removeCommand);
        return command;
    }

    /**
     * Lets the first command on a missing state start from an empty list.
     */
    private ListWrapper verifyInitialization(ListWrapper state) {
        if (state != null) {
            return state;
        }
        return new ListWrapper();
    }

    /**
     * copy duplicates the list but shares the command objects.
     */
    private class ListWrapper implements Model {

        private LinkedList<Command<Device>> list = new LinkedList<Command<Device>>();

        @Override
        public Model copy() {
            ListWrapper result = new ListWrapper();
            result.list.addAll(list);
            return result;
        }
    }

    private class AddCommand extends CommandWrapper<ListWrapper> {

        private final long id;
        private final Command<Device> command;

        AddCommand(long id, Command<Device> command) {
            this.id = id;
            this.command = command;
        }

        @Override
        public ListWrapper apply(ListWrapper state) {
            ListWrapper wrapper = verifyInitialization(state);
            wrapper.list.add(command);
            // The map entry is written when the command is applied, which comes after loading if
            // the store is still buffering.
            networkRequestMap.put(id, command);
            return wrapper;
        }
    }

    private class RemoveCommand extends CommandWrapper<ListWrapper> {

        private final long id;

        RemoveCommand(long id) {
            this.id = id;
        }

        @Override
        public ListWrapper apply(ListWrapper state) {
            ListWrapper wrapper = verifyInitialization(state);
            // The command is found through the map, so only commands added in this run can be
            // taken off the list. For an unknown id the map gives null, and remove then looks for
            // a null element.
            Command<Device> command = networkRequestMap.remove(id);
            wrapper.list.remove(command);
            return wrapper;
        }

    }

    private class ClearCommand extends CommandWrapper<ListWrapper> {

        @Override
        public ListWrapper apply(ListWrapper state) {
            // Keeps only the commands sent in this run (those with an id), dropping the loaded ones.
            ListWrapper wrapper = verifyInitialization(state);
            wrapper.list.retainAll(networkRequestMap.values());
            return wrapper;
        }
    }

}
