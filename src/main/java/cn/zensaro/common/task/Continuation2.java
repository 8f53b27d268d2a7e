/*
 * Task.continueWith calls then; an exception thrown there completes the next task with null.
 */
package cn.zensaro.common.task;

/**
 * What runs when a task is done: gets the task, gives the result of the next one.
 */
public interface Continuation2<T, R> {
    R then(Task<T> task) throws Exception;
}
