/*
 * Holds a model in memory, changes it only through commands, and saves a copy to persistence after
 * each change. The constructor starts an asynchronous load. Until the load reports back,
 * applyCommand queues commands in an InitCommandsBuffer. The buffer then replays them in order on
 * the loaded state on its own thread, saves, marks the store finished and notifies the current
 * load listener. After that, each command is applied directly to a copy of the cached state.
 */
package com.melrerel.internal.commandstore;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.util.NamedThreadsFactory;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PersistentSnapshotCommandStore<T extends Model> implements SnapshotCommandStore<T> {

    private final Logger devLog;
    private Persistence persistence;
    private final String persistenceKey;
    private Class<T> typeToken;
    private SynchronizedModelWrapper<T> cachedStateWrapper;
    private LoadListener<T> loadListener;
    private final InitCommandsBuffer commandsBuffer;

    public PersistentSnapshotCommandStore(Persistence persistence, String persistenceKey, Class<T> typeToken,
                                          LoadListener<T> loadListener) {
        devLog = LoggerFactory.getDevLogger();
        cachedStateWrapper = new SynchronizedModelWrapper<T>();
        commandsBuffer = new InitCommandsBuffer();

        this.persistence = persistence;
        this.persistenceKey = persistenceKey;
        this.typeToken = typeToken;
        this.loadListener = loadListener;

        // Called last, once the buffer and listener exist, because the load reports back through
        // commandsBuffer.
        loadState();
    }

    public PersistentSnapshotCommandStore(Persistence persistence, String persistenceKey, Class<T> typeToken) {
        this(persistence, persistenceKey, typeToken, null);
    }

    /**
     * If loading has already finished, the new listener is notified at once; otherwise the
     * buffer's run notifies it.
     */
    public void setOnLoadListener(LoadListener<T> loadListener) {
        this.loadListener = loadListener;
        if (commandsBuffer.finished()) {
            devLog.d(" persistent command store has already finished when got here");
            notifyListener();
        }
    }

    @Override
    public void applyCommand(Command<T> command) {
        boolean shouldApply = addCommandToBufferIfNotFinishedInitialization(command);
        if (shouldApply) {
            applyCommandOnState(command);
        }
    }

    /**
     * Shares the store's lock with the replay in run, so a command either lands in the buffer
     * before the replay drains it or sees finished set; no command is left behind.
     */
    private synchronized boolean addCommandToBufferIfNotFinishedInitialization(Command<T> command) {
        boolean shouldApply = false;
        if (commandsBuffer.finished()) {
            shouldApply = true;
        } else {
            commandsBuffer.addCommand(command);
        }
        return shouldApply;
    }

    private synchronized void applyCommandOnState(Command<T> command) {
        devLog.d("apply", command);
        // Apply receives a copy, and the result replaces the cache before it is saved. Synchronized,
        // so commands applied from two threads (a queue's add and poll) don't lose each other.
        T model = command.apply(cachedStateWrapper.getCopy());
        cachedStateWrapper.set(model);
        save();
    }

    private void notifyListener() {
        LoadListener<T> l = popLoadListener();
        if (l != null) {
            l.onPersistedStateLoadingFinished(getSnapshot());
        }
    }

    /**
     * Takes the listener and clears it under the lock, so setOnLoadListener and the replay cannot
     * both deliver to the same listener.
     */
    private synchronized LoadListener<T> popLoadListener() {
        LoadListener<T> l = loadListener;
        loadListener = null;
        return l;
    }

    /**
     * Returns a copy of the state in the command store or null if not set.
     *
     * @return a copy of the current state
     */
    @Override
    public T getSnapshot() {
        // Null while nothing has been loaded or applied, and also when the load gave null and no
        // command has set a state yet.
        if (cachedStateWrapper.get() != null) {
            return cachedStateWrapper.getCopy();
        }
        return null;
    }

    private void loadState() {
        persistence.load(persistenceKey, typeToken, commandsBuffer);
    }

    private void save() {
        if (cachedStateWrapper.get() != null) {
            persistence.save(persistenceKey, cachedStateWrapper.getCopy());
        }
    }

    @Override
    public String toString() {
        return "PersistentSnapshotCommandStore{" +
                "persistence=" + persistence +
                ", persistenceKey='" + persistenceKey + '\'' +
                ", typeToken=" + typeToken +
                ", cachedStateWrapper=" + cachedStateWrapper +
                ", loadListener=" + loadListener +
                ", commandsBuffer=" + commandsBuffer +
                '}';
    }

    public interface LoadListener<T> {
        void onPersistedStateLoadingFinished(T result);
    }

    private class InitCommandsBuffer implements Persistence.PersistenceLoadListener<T>, Runnable {

        /**
         * A single thread used for the one replay run; its name carries the store's runtime class
         * name.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor(
                new NamedThreadsFactory("InitCommandsBuffer " + PersistentSnapshotCommandStore.this.getClass().getSimpleName() + " thread"));
        private Queue<Command<T>> preInitCommandQueue = new ConcurrentLinkedQueue<Command<T>>();

        /**
         * Set only inside the store's lock, at the end of run.
         */
        private boolean finished = false;

        @Override
        public void onLoadFinished(T result) {
            // The loaded state becomes the cache before the replay is queued, so the replay starts
            // from it.
            cachedStateWrapper.set(result);
            executor.execute(this);
        }

        @Override
        public void onLoadFailed(Exception e) {
            // A failed load counts as an empty one, so buffered and later commands still apply.
            devLog.e("Failed loading from persistence", e.getMessage());
            onLoadFinished(null);
        }

        private void addCommand(Command<T> command) {
            preInitCommandQueue.add(command);
        }

        private boolean finished() {
            return finished;
        }

        @Override
        public void run() {
            synchronized (PersistentSnapshotCommandStore.this) {
                T state = cachedStateWrapper.get();
                while (!preInitCommandQueue.isEmpty()) {
                    Command<T> applyCommand = preInitCommandQueue.poll();
                    // Buffered commands receive the state object itself rather than a copy, in the
                    // order they were added; e.g. add A, add B, poll on an empty loaded queue ends
                    // as [B].
                    state = applyCommand.apply(state);
                }
                cachedStateWrapper.set(state);
                // Saves once after the whole replay, and only if a state resulted.
                PersistentSnapshotCommandStore.this.save();
                finished = true;
            }
            // The replay runs once, so its thread is let go.
            executor.shutdown();
            // The listener is notified after the lock is released, with a snapshot copy of the
            // replayed state.
            notifyListener();
        }
    }
}
