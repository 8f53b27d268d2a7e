/*
 * Runs GroupManager's group info lookup on Task's default executor. It then calls the callback on
 * that same worker thread, not on the main thread.
 */
package cn.zensaro.biz.util;

import cn.zensaro.biz.conversation.GroupManager;
import cn.zensaro.common.task.Task;

import java.util.concurrent.Callable;

/**
 * Reads a group's info off the main thread, then calls back.
 */
public final class GroupInfoHelper {
    public interface Callback {
        void onFinished();
    }

    public static void fetchGroupInfo(final long groupId, final Callback callback) {
        Task.execute(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    GroupManager.getInstance().getGroupInfo(groupId);
                } finally {
                    // The callback is in finally, so it runs even when the lookup throws; Task
                    // then logs that exception.
                    callback.onFinished();
                }
                return null;
            }
        });
    }
}
