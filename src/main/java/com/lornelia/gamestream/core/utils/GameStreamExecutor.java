/*
 * Gives every caller the same cached thread pool through a singleton that the holder class creates
 * on the first getInstance call. The JVM runs that static initialization once and thread-safely.
 * The pool starts threads on demand and reuses idle ones.
 */
package com.lornelia.gamestream.core.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GameStreamExecutor {

    private Executor mExecutor;

    private GameStreamExecutor() {
        ensureWorkerHandlerNotNull();
    }

    /**
     * Only the constructor calls this, so the pool is created exactly once per instance.
     */
    private void ensureWorkerHandlerNotNull() {
        if (mExecutor == null) {
            mExecutor = Executors.newCachedThreadPool();
        }
    }

    public static GameStreamExecutor getInstance() {
        return GameStreamExecutorHolder.INSTANCE;
    }

    public Executor getExecutor() {
        return mExecutor;
    }

    private static final class GameStreamExecutorHolder {
        private static final GameStreamExecutor INSTANCE = new GameStreamExecutor();
    }

}
