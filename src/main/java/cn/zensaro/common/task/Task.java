/*
 * A small completion primitive. Continuations added before a task completes are queued and run on
 * the thread that completes it; those added afterwards run at once on the caller's thread. execute
 * completes its task with the callable's value, or with null after logging when the callable
 * throws, so failures reach continuations only as null results. uiExecutor posts to the main
 * looper, defaultExecutor is a cached pool, and backgroundExecutor is one thread that runs work in
 * submission order.
 */
package cn.zensaro.common.task;

import android.os.Handler;
import android.os.Looper;

import cn.zensaro.common.log.Logger;
import cn.zensaro.core.thread.ExecutorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The result of a piece of work that runs on an executor, and what runs when it is done.
 */
public class Task<T> {
    private static final String TAG = "Task";
    public static final Executor uiExecutor = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };
    public static final Executor defaultExecutor = ExecutorFactory.createExecutor();
    public static final Executor backgroundExecutor = Executors.newSingleThreadExecutor();

    /**
     * Guarded by the task's monitor, together with result and continuations.
     */
    private boolean completed;
    private T result;
    private final List<Runnable> continuations = new ArrayList<Runnable>();

    public static <T> Task<T> forResult(T result) {
        Task<T> task = new Task<T>();
        task.complete(result);
        return task;
    }

    public static <T> Task<T> execute(Callable<T> callable) {
        return execute(callable, defaultExecutor);
    }

    public static <T> Task<T> execute(final Callable<T> callable, Executor executor) {
        final Task<T> task = new Task<T>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.complete(callable.call());
                } catch (Exception e) {
                    Logger.error(TAG, "task failed", e);
                    // The task still completes, so waiting continuations run; they can't tell this
                    // null from a real null result.
                    task.complete(null);
                }
            }
        });
        return task;
    }

    public static <T> Task<T> submit(Callable<T> callable, Executor executor) {
        return execute(callable, executor);
    }

    public synchronized T getResult() {
        return result;
    }

    /** Runs the continuation once this task is done; its result completes the returned task (null if it throws). */
    public <R> Task<R> continueWith(final Continuation2<T, R> continuation) {
        final Task<R> next = new Task<R>();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    next.complete(continuation.then(Task.this));
                } catch (Exception e) {
                    Logger.error(TAG, "continuation failed", e);
                    next.complete(null);
                }
            }
        };
        // The check and the queuing share one lock. A continuation therefore can't be added after
        // complete has taken its copy and then be lost.
        synchronized (this) {
            if (!completed) {
                continuations.add(run);
                return next;
            }
        }
        // Already done: runs now, on the calling thread.
        run.run();
        return next;
    }

    private void complete(T result) {
        List<Runnable> waiting;
        synchronized (this) {
            this.result = result;
            completed = true;
            // The queue is copied and cleared under the lock, then run outside it. This keeps the
            // lock free while continuations run, and each queued runnable runs only once.
            waiting = new ArrayList<Runnable>(continuations);
            continuations.clear();
        }
        for (Runnable run : waiting) {
            run.run();
        }
    }
}
