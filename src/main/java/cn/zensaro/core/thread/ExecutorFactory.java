/*
 * Supplies Task's default executor, an unbounded cached pool, so submitted work gets a thread at
 * once instead of waiting in a queue.
 */
package cn.zensaro.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorFactory {

    /** A pool that grows with the work and lets idle threads go. */
    public static ExecutorService createExecutor() {
        return Executors.newCachedThreadPool();
    }
}
