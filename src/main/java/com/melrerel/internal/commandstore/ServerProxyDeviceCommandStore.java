/*
 * Keeps the device state in step with the server by queuing device commands and sending them one
 * at a time through NetworkManager. applyCommand runs NoNetworkOpCommand instances against the
 * server snapshot at once and queues the rest. A CommandProcessingWorker sends the head of the
 * queue only when the Status bit mask reads ready and the server snapshot is registered. Responses
 * and errors arrive on the EventBus under a key built from the request id. That id finds the
 * command in the in-flight list, which is handed to ServerProxyDeviceCommandStoreUtils before the
 * next pass starts.
 */
package com.melrerel.internal.commandstore;

import android.content.Context;

import com.melrerel.GetAliasCallback;
import com.melrerel.GetCustomAttributesCallback;
import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.NoNetworkOpCommand;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.BadRequestException;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.network.retry.ResolutionStrategiesFactory;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.service.AppExecutors;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLSocketFactory;

/**
 * Implement all the logic needed by a proxy to the server state in the server. This class holds a DeviceCommandQueue
 * of all the requests that should be send to the server in order to make our state consistent with the server state.
 *
 *  - Each network command is sent through the {@link NetworkManager} once the store is ready (queues loaded,
 *    network available and device registered).
 *  - When a command completes successfully, it is applied to the server {@link DevicePersistentSnapshot}.
 *  - Init commands that can run without the server {@link com.melrerel.internal.command.NoNetworkOpCommand} are
 *    executed locally.
 */

public class ServerProxyDeviceCommandStore implements SnapshotCommandStore<Device> {
    private static final String PAYLOAD_JSON_KEY = "payload";
    /**
     * The key for persisting the values received from server.
     */
    public static final String PERSISTENCE_SERVER_STATE_KEY = "ServerProxyCommandStore";
    private final Logger log = LoggerFactory.getLogger();
    private final Logger devLog = LoggerFactory.getDevLogger();
    private final NetworkRequestFactoryProducer networkRequestFactoryProducer;
    private final EventBus eventBus;
    private final NetworkManager networkManager;
    /**
     * Receives what responses carry (alias, dmc user id) through the utils class; it is separate
     * from the server snapshot below.
     */
    private final DevicePersistentSnapshot persistentState;
    /**
     * The server snapshot: local and successful commands are applied here, and getSnapshot and the
     * readiness check read it.
     */
    private final DevicePersistentSnapshot persistentServerState;
    /**
     * Shared by listeners and worker threads; every change goes through setState or clearState.
     */
    protected Status readyState;
    private final Context context;
    private SSLSocketFactory sslSocketFactory;
    /**
     * Commands not yet sent; retried and restored commands go back to its head, so they run before
     * newer ones.
     */
    private DeviceCommandQueue commandsWaitingToSendQueue;
    /**
     * Commands sent but not answered, keyed by the id NetworkManager returned; the response and
     * error handlers remove entries by that id.
     */
    private DeviceNetworkCommandList currentRunningCommandsList;
    private final ExecutorService commandProcessingExecutor = AppExecutors.getInstance().getScheduledExecutorService();
    private GetAliasCallback getAliasCallback;
    private GetCustomAttributesCallback getCustomAttributesCallback;

    /**
     * Counts SetAlias requeues after non-BadRequest failures for the whole life of the store.
     */
    private int counterForSetAlias;

    /**
     * Runs when the waiting queue has been restored from persistence; the list argument is not
     * used, only the QUEUE_LOADED bit is set.
     */
    private PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>> queuePersistenceLoadListener = new PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>>() {
        @Override public void onPersistedStateLoadingFinished(LinkedList<Command<Device>> deviceCommandsList) {
            devLog.d("Queue loading finished");
            readyState.setState(Status.QUEUE_LOADED);
            processCommands();
        }
    };
    /**
     * Runs when commands that were in flight when state was last persisted have been restored;
     * they were never answered, so they go back ahead of the waiting ones.
     */
    private final PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>> requestListPersistenceLoadListener = new PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>>() {
        @Override
        public void onPersistedStateLoadingFinished(LinkedList<Command<Device>> deviceNetworkCommandList) {
            devLog.d("Requests loading finished");
            if (deviceNetworkCommandList != null)
                addCommandsToQueueInReverseOrder(deviceNetworkCommandList);

            // Set even when the list is null or empty, so readiness never waits on restored
            // requests existing.
            readyState.setState(Status.NETWORK_COMMAND_QUEUED);
            processCommands();
        }

        private void addCommandsToQueueInReverseOrder(LinkedList<Command<Device>> deviceCommandsList) {
            // Walking backwards with addTop keeps the saved order: for [A, B], addTop(B) then
            // addTop(A) leaves A, B at the head, followed by the older entries.
            for( int i = deviceCommandsList.size() - 1 ; i >= 0 ; i-- ) {
                Command<Device> command = deviceCommandsList.get(i);
                commandsWaitingToSendQueue.addTop(command);
            }
        }
    };

    private final EventListener<NetworkResponse> responseEventListener = new EventListener<NetworkResponse>() {
        @Override public void onEvent(String key, NetworkResponse networkResponse) {
            long commandKey = NetworkManager.EventKeyBuilder.extractId(key);
            // Removing here means the list only ever holds unanswered requests.
            Command<Device> command = currentRunningCommandsList.getAndRemove(commandKey);

            ServerProxyDeviceCommandStoreUtils.processCommands(context, networkResponse, command, persistentState, getAliasCallback,
                    getCustomAttributesCallback);

            devLog.d("Command completed", command, commandKey);
            // Applies the completed command to the server snapshot; the processCommands call
            // inside runs while bit 8 is still set, so it starts nothing.
            processNoNetworkCommand(command);

            // Clearing bit 8 takes the mask from 15 back to 7, so the processCommands below can
            // start the next worker.
            readyState.clearState(Status.CURRENTLY_HANDLING_NETWORK_REQUEST);
            processCommands();
        }

        @Override public void onException(String key, Exception e) {
            long requestId = NetworkManager.EventKeyBuilder.extractId(key);
            Command<Device> command = currentRunningCommandsList.getAndRemove(requestId);

            ServerProxyDeviceCommandStoreUtils.processCommandErrors(e, command, getAliasCallback, getCustomAttributesCallback);

            devLog.e("Command failed", command, requestId);
            // BadRequestException drops the command. Any other failure returns it to the head of
            // the queue, so the order of the remaining commands is kept.
            processError(e, command);

            readyState.clearState(Status.CURRENTLY_HANDLING_NETWORK_REQUEST);
            processCommands();
        }

        private void processError(Exception e, Command<Device> command) {
            if (e instanceof BadRequestException){
                log.d("Network error while executing", command, e.getMessage());
                devLog.e(e);
            }else {

                // The counter is never reset here. Requeues happen at values 0 through 10, so
                // across the store's lifetime SetAlias failures are retried 11 times in total, and
                // later failures drop the command.
                if (command.getCommandTypeForError().equals("SetAlias") && counterForSetAlias <= 10) {
                    commandsWaitingToSendQueue.addTop(command);
                    counterForSetAlias++;
                } else if (!command.getCommandTypeForError().equals("SetAlias")){
                    commandsWaitingToSendQueue.addTop(command);
                }
            }
        }
    };

    private final EventListener<Boolean> networkStatusEventListener = new EventListener<Boolean>() {
        @Override
        public void onEvent(String key, Boolean isConnected) {
            devLog.d("network connectivity: ", isConnected);
            if (isConnected) {
                // Only a connected event restarts processing; a disconnect just clears the bit,
                // and queued work waits.
                readyState.setState(Status.NETWORK_AVAILABLE);
                processCommands();
            } else {
                readyState.clearState(Status.NETWORK_AVAILABLE);
            }
        }

        @Override
        public void onException(String key, Exception e) {
            // Connectivity events are not expected to carry exceptions; one is turned into a
            // RuntimeException on the delivering thread.
            throw new RuntimeException("this should never happen");
        }
    };

    /**
     * Field initializers have already created the load listeners, so both lists start loading with
     * them here; sending stays blocked until each has reported. The mask starts with only
     * NETWORK_AVAILABLE set, so the network counts as up until an event says otherwise.
     */
    public ServerProxyDeviceCommandStore(Context context, NetworkManager networkManager, EventBus eventBus,
                                         NetworkRequestFactoryProducer networkRequestFactoryProducer,
                                         Persistence persistence, DevicePersistentSnapshot persistentServerState,
                                         DevicePersistentSnapshot persistentState,
                                         SSLSocketFactory sslSocketFactory) {
        this.networkManager = networkManager;
        this.eventBus = eventBus;
        this.networkRequestFactoryProducer = networkRequestFactoryProducer;
        this.persistentServerState = persistentServerState;
        this.persistentState = persistentState;
        this.readyState = new Status();
        this.context = context;
        commandsWaitingToSendQueue = new DeviceCommandQueue(persistence, queuePersistenceLoadListener);
        currentRunningCommandsList = new DeviceNetworkCommandList(persistence, requestListPersistenceLoadListener);
        this.sslSocketFactory = sslSocketFactory;
        eventBus.subscribe(networkStatusEventListener, NetworkConnectivityListener.NETWORK_CONNECTIVITY_EVENT_KEY, Boolean.class);
    }

    private void subscribeToNetworkResponse(long requestId) {
        // One listener serves every request; only the key differs per request id.
        eventBus.subscribe(responseEventListener, NetworkManager.EventKeyBuilder.getKey(requestId), NetworkResponse.class);
    }

    /**
     * Synchronized on the store, the same monitor setState and clearState use, so the check does
     * not interleave with a bit update. The work is handed to the executor instead of running on
     * the caller's thread.
     */
    private synchronized void processCommands() {
        devLog.d("ready state: " + readyState);
        if (isReady()) {
            commandProcessingExecutor.execute(new CommandProcessingWorker());
        }
    }

    @Override
    public void applyCommand(Command<Device> command) {
        devLog.d(command);
        if (isInitCommand(command)) {
            //execute init command locally
            processNoNetworkCommand(command);
        } else {
            commandsWaitingToSendQueue.add(command);
            // Setting both bits makes a new command enough to pass those two checks, even before
            // persistence loading has reported.
            readyState.setState(Status.QUEUE_LOADED | Status.NETWORK_COMMAND_QUEUED);
            processCommands();
        }
    }

    private boolean isInitCommand(Command<Device> command) {
        return command instanceof NoNetworkOpCommand;
    }

    private void processNoNetworkCommand(final Command<Device> command){
        // Goes to the server snapshot, not to persistentState.
        persistentServerState.applyCommand(command);
        processCommands();
    }

    @Override
    public Device getSnapshot() {
        return persistentServerState.getSnapshot();
    }

    /**
     * Protected so a subclass can change what counts as ready.
     */
    protected boolean isReady() {
        return readyState.isReady();
    }

    public void setGetAliasCallback(GetAliasCallback getAliasCallback) {
        this.getAliasCallback = getAliasCallback;
    }

    public void setGetCustomAttributesCallback(GetCustomAttributesCallback getCustomAttributesCallback) {
        this.getCustomAttributesCallback = getCustomAttributesCallback;
    }

    /**
     * Each run handles at most one command. The next pass is triggered by a response, an error, a
     * local or skipped command or a new command.
     */
    private class CommandProcessingWorker implements Runnable {
        @Override
        public void run() {
            // Several workers may be queued before the first one sends. Those that run while a
            // request is in flight leave the queue to the pass its response starts.
            if (!isReady()) {
                return;
            }
            if (commandsWaitingToSendQueue.isEmpty()){
                devLog.d("No commands in the queue");
                return;
            }

            // A null result ends the pass without a request.
            Command<Device> command = commandsWaitingToSendQueue.poll();
            if (command != null) {
                if (command instanceof NoNetworkOpCommand) {
                    devLog.d("Don't send command to server, process locally", command);
                    // processNoNetworkCommand itself triggers the next pass.
                    processNoNetworkCommand(command);
                    return;
                }
                // Commands that would not change the server snapshot are dropped without a
                // request, and the next command is taken at once.
                if (command.alreadyAppliedToState(persistentServerState.getSnapshot())) {
                    devLog.d("Command", command, "will not change state, ignore it");
                    processCommands();
                    return;
                }
                // The request is built before bit 8 is set, so a factory failure leaves the mask
                // unchanged.
                NetworkRequest networkRequest = getNetworkRequest(command);
                try {
                    sendNetworkRequest(command, networkRequest);
                    devLog.d("Sending command", command);
                } catch (NoNetworkException e) {
                    devLog.e(e);
                    //command will not be sent, return it to the head of the queue
                    returnCommandToQueueTop(command);
                    // sendNetworkRequest set bit 8 before the throw, so it is cleared here.
                    // returnCommandToQueueTop has also cleared NETWORK_AVAILABLE, so nothing is
                    // sent until a connected event arrives.
                    readyState.clearState(Status.CURRENTLY_HANDLING_NETWORK_REQUEST);
                }

            }
        }

        private void returnCommandToQueueTop(Command<Device> command) {
            readyState.clearState(Status.NETWORK_AVAILABLE);
            commandsWaitingToSendQueue.addTop(command);
        }

        private void sendNetworkRequest(Command<Device> command, NetworkRequest networkRequest) throws NoNetworkException {
            // Set before sending: the mask becomes 15 instead of 7, so any worker already queued
            // stops at its isReady check.
            readyState.setState(Status.CURRENTLY_HANDLING_NETWORK_REQUEST);

            long requestId = networkManager.sendRequest(networkRequest, ResolutionStrategiesFactory.getDefaultResolutionStrategy(), sslSocketFactory);
            // The subscription and the in-flight entry both use the returned id, which the
            // response handler later extracts from the event key.
            subscribeToNetworkResponse(requestId);
            currentRunningCommandsList.add(requestId, command);
            devLog.d("Sent command", requestId, command);
        }

        private NetworkRequest getNetworkRequest(Command<Device> command) {
            // The factory is chosen per command, so each command type decides the shape of its
            // request.
            return networkRequestFactoryProducer.getNetworkRequestFactory(command).createNetworkRequest(command);
        }
    }

    protected class Status {
        /**
         * Starts at 4, so network availability is assumed until a connectivity event clears it.
         */
        protected volatile int state = Status.NETWORK_AVAILABLE;
        private static final int QUEUE_LOADED = 1;
        private static final int NETWORK_COMMAND_QUEUED = 2;
        private static final int NETWORK_AVAILABLE = 4;
        private static final int CURRENTLY_HANDLING_NETWORK_REQUEST = 8;
        /**
         * Equals 7. isReady compares for equality, so bit 8 (in-flight request) makes the mask 15
         * and blocks sending.
         */
        protected static final int READY_STATE = QUEUE_LOADED | NETWORK_COMMAND_QUEUED | NETWORK_AVAILABLE;

        boolean isReady() {
            // A null or unregistered server snapshot also blocks sending, whatever the mask says.
            return (state == READY_STATE) && persistentServerState.getSnapshot() != null && persistentServerState.getSnapshot().isRegistered;
        }

        void setState(int mask) {
            // Uses the outer store's monitor so processCommands never reads a half-applied change;
            // logging happens outside the lock.
            synchronized (ServerProxyDeviceCommandStore.this) {
                state |= mask;
            }
            devLog.d(mask, state);
        }

        void clearState(int mask) {
            synchronized (ServerProxyDeviceCommandStore.this) {
                state &= ~mask;
            }
            devLog.d(mask, state);
        }

        @Override
        public String toString() {
            // Decodes each bit for logs and adds the registered flag, which is not part of the
            // mask.
            return "ServerProxyStatus: " +
                    "Queue loaded: " + ((state & QUEUE_LOADED) != 0) + '\n' +
                    "Network commands loaded: " + ((state & NETWORK_COMMAND_QUEUED) != 0) + '\n' +
                    "Network available: " + ((state & NETWORK_AVAILABLE) != 0) + '\n' +
                    "currently handling request: " + ((state & CURRENTLY_HANDLING_NETWORK_REQUEST) != 0) + '\n' +
                    "Registered: " + (persistentServerState.getSnapshot() != null ? persistentServerState.getSnapshot().isRegistered : false);

        }
    }
}
