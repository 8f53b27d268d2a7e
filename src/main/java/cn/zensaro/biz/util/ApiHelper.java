/*
 * Shared helpers for the IM client calls: comparators that order messages, group members,
 * announcements, ids and blacklist entries, and guards that check initialization, login, user id
 * and arguments before an operation runs. A failed guard logs a warning and, in the callback
 * variants, reports a numeric error code through invokeCallback. Results and progress reach
 * callers through dispatchResult, which runs each callback on the UI or the default executor and
 * catches its exceptions. One lazily created HTTP client is shared by every caller. Log tags and
 * messages come from a string table filled when the class loads.
 */
package cn.zensaro.biz.util;

import android.text.TextUtils;

import cn.zensaro.biz.AppConfig;
import cn.zensaro.biz.ClientHolder;
import cn.zensaro.biz.conversation.GroupManager;
import cn.zensaro.biz.conversation.UserManager;
import cn.zensaro.biz.dao.ChatCache;
import cn.zensaro.biz.dao.ChatStore;
import cn.zensaro.biz.conversation.ConversationStore;
import cn.zensaro.biz.model.GroupInfo;
import cn.zensaro.biz.model.GroupMember;
import cn.zensaro.biz.model.UserEntity;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.common.task.Task;
import cn.zensaro.common.log.Logger;
import cn.zensaro.network.nativehttp.response.HttpDownloader;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.GroupAnnouncement;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * API 帮助类
 *
 */
public final class ApiHelper {

    /**
     * Orders messages by creation time, oldest first; equal times compare as 0, so a stable sort
     * keeps their input order.
     */
    public final static class MessageTimeComparator implements Comparator {
        @Override
        public final int compare(Object arg0, Object arg1) {
            Message l = (Message) arg0;
            Message r = (Message) arg1;
            if (l.getCreateTime() > r.getCreateTime()) {
                return 1;
            } else if (l.getCreateTime() < r.getCreateTime()) {
                return -1;
            }

            return 0;
        }
    }

    /**
     * Orders group members by join time, earliest first, then by ascending uid when the times are
     * equal. The tie-break casts both arguments to GroupMember, so two members with the same join
     * time must be GroupMember instances or a ClassCastException is thrown.
     */
    public final static class GroupMemberComparator implements Comparator {
        @Override
        public final int compare(Object arg0, Object arg1) {
            GroupMemberInfo l = (GroupMemberInfo) arg0;
            GroupMemberInfo r = (GroupMemberInfo) arg1;
            if (l.getJoinGroupTime() > r.getJoinGroupTime()) {
                return 1;
            } else if (l.getJoinGroupTime() < r.getJoinGroupTime()) {
                return -1;
            } else {
                if (((GroupMember) l).getUid() > ((GroupMember) r).getUid()) {
                    return 1;
                } else if (((GroupMember) l).getUid() < ((GroupMember) r)
                        .getUid()) {
                    return -1;
                }
            }
            return 0;
        }
    }

    /**
     * Orders announcements newest first: a higher top time comes first, and when top times are
     * equal a higher ctime comes first. For example, (top 0, ctime 9) sorts after (top 5, ctime
     * 1).
     */
    public final static class AnnouncementComparator implements Comparator {
        @Override
        public final int compare(Object arg0, Object arg1) {
            GroupAnnouncement l = (GroupAnnouncement) arg0;
            GroupAnnouncement r = (GroupAnnouncement) arg1;
            if (l.getTopTime() > r.getTopTime()) {
                return -1;
            } else if (l.getTopTime() < r.getTopTime()) {
                return 1;
            }
            if (l.getCtime() > r.getCtime()) {
                return -1;
            } else if (l.getCtime() < r.getCtime()) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Ascending order of boxed longs. Both values are unboxed, so a null element throws
     * NullPointerException.
     */
    public final static class LongComparator implements Comparator {
        @Override
        public final int compare(Object arg0, Object arg1) {
            Long l = (Long) arg0;
            Long r = (Long) arg1;
            if (l > r) {
                return 1;
            } else if (l < r) {
                return -1;
            }

            return 0;
        }
    }

    /**
     * Orders users by ascending user id.
     */
    public final static class UserIdComparator implements Comparator {
        @Override
        public final int compare(Object arg0, Object arg1) {
            UserInfo l = (UserInfo) arg0;
            UserInfo r = (UserInfo) arg1;
            if (l.getUserID() > r.getUserID()) {
                return 1;
            } else if (l.getUserID() < r.getUserID()) {
                return -1;
            }

            return 0;
        }
    }

    /**
     * Orders blacklist entries newest ctime first, then by ascending user id of the attached
     * userInfo; userInfo must be non-null whenever two ctimes are equal.
     */
    public final static class BlacklistComparator implements Comparator {
        @Override
        public final int compare(Object arg0, Object arg1) {
            JsonModels.BlacklistEntity l = (JsonModels.BlacklistEntity) arg0;
            JsonModels.BlacklistEntity r = (JsonModels.BlacklistEntity) arg1;
            if (l.ctime > r.ctime) {
                return -1;
            } else if (l.ctime < r.ctime) {
                return 1;
            }

            if (l.userInfo.getUserID() > r.userInfo.getUserID()) {
                return 1;
            } else if (l.userInfo.getUserID() < r.userInfo.getUserID()) {
                return -1;
            }

            return 0;
        }
    }

    /**
     * Creates the shared client on the first call and returns that same instance afterwards; the
     * class-level lock stops two threads from each building one.
     */
    public static synchronized HttpDownloader getHttpClient() {
        if (null == httpClient) {
            httpClient = new HttpDownloader(AppConfig.getContext());
        }

        return httpClient;
    }

    /**
     * Makes the HTTP client ready before a request.
     */
    public static void prepareRequest() {
        // The returned client is ignored; the call only forces the lazy creation to happen now
        // rather than during a later request.
        getHttpClient();
    }

    /**
     * 判断client 是否可用
     */
    public static boolean checkInitialized(String methodName) {

        // The builder is only used on the failure path, where it joins the method name with a
        // fixed message for the warning log.
        StringBuilder stringBuilder = new StringBuilder();
        if (null == ClientHolder.client) {
            stringBuilder.append(methodName).append(strings[8]);
            Logger.warn(strings[0], stringBuilder.toString());
            return false;
        }
        return true;
    }

    public static boolean checkInitializedWithCallback(String methodName,
            BasicCallback callback) {
        // Initialization is checked before the uid, so an uninitialized client reports 871308 even
        // when the uid is also missing; a failure notifies the callback asynchronously and returns
        // false.
        if (!checkInitialized(methodName)) {
            invokeCallback(callback, 871308, strings[11]);
            return false;
        } else if (!checkUid(methodName)) {
            invokeCallback(callback, 871300, strings[12]);
            return false;
        }
        return true;

    }

    /**
     * 检查预先条件都满足(初始化成功&&登录成功)
     */
    public static boolean checkPrecondition(String methodName,
            BasicCallback callback) {
        // The checks run in order initialized (871308), logged in (871310), uid set (871300), and
        // only the first failure is reported. The callback may be null, in which case
        // dispatchResult just logs.
        if (!checkInitialized(methodName)) {
            invokeCallback(callback, 871308, strings[11]);
            return false;
        }

        if (!AppConfig.isLoggedIn()) {
            invokeCallback(callback, 871310, strings[13]);
            return false;
        }

        if (!checkUid(methodName)) {
            invokeCallback(callback, 871300, strings[12]);
            return false;
        }
        return true;
    }

    public static boolean checkParams(String methodName, Object... objs) {
        // only the first argument is checked
        for (int i = 0; i <= 0; i++) {
            // A null first argument is logged and rejected; a Collection first argument gets the
            // further empty, null-element and size checks of checkCollection.
            if (objs[i] == null) {
                StringBuilder sb = new StringBuilder();
                sb.append(methodName).append(strings[14]);
                Logger.warn(strings[0], sb.toString());
                return false;
            } else if (objs[i] instanceof Collection
                    && !checkCollection(methodName, (Collection) objs[i])) {
                return false;
            }
        }

        return true;
    }

    public static boolean checkNotBlank(String methodName, String... objs) {
        // With no strings at all the call fails with its own warning rather than passing.
        // Otherwise each string must be non-null and contain a non-space character; the warning
        // names the index of the first bad one. For example, ("abc", "  ") fails at index 1 and
        // returns false.
        if (objs.length > 0) {
            for (int i = 0; i <= objs.length - 1; i++) {
                if (TextUtils.isEmpty(objs[i])
                        || TextUtils.isEmpty(objs[i].trim())) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(methodName).append(strings[19]).append(i)
                            .append(strings[17]);
                    Logger.warn(strings[0], sb.toString());
                    return false;
                }
            }
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(methodName).append(strings[18]);
            Logger.warn(strings[0], sb.toString());
            return false;
        }

        return true;
    }

    private static boolean checkCollection(String methodName,
            Collection... collections) {
        // only the first collection is checked
        for (int i = 0; i <= 0; i++) {
            // An empty collection and one with more than 500 elements both fail with a logged
            // warning; a collection holding a null element fails with no log. Exactly 500 elements
            // pass.
            if (collections[i].isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append(methodName).append(strings[16]);
                Logger.warn(strings[0], sb.toString());
                return false;
            } else if (collections[i].contains(null)) {
                return false;
            } else if (collections[i].size() > 500) {
                StringBuilder sb = new StringBuilder();
                sb.append(methodName).append(strings[15]);
                Logger.warn(strings[0], sb.toString());
                return false;
            }
        }
        return true;
    }

    public static boolean checkUid(String methodName) {
        // A uid of 0 counts as having no user set.
        if (0 == AppConfig.getUid()) {
            StringBuilder sb = new StringBuilder();
            sb.append(methodName).append(strings[9]);
            Logger.warn(strings[0], sb.toString());
            return false;
        }
        return true;
    }

    public synchronized static long getUserId() {
        // Reads the id from AppConfig and logs it; the lock serializes callers of this method
        // only.
        long userid = AppConfig.getUserId();
        Logger.info(strings[0], new StringBuilder().append(strings[1])
                .append(userid).toString());
        return userid;
    }

    public static long getServerTime() {
        long serverTime = AppConfig.getServerTime();
        long localTime = AppConfig.getLocalTime();
        Logger.info(
                strings[0],
                new StringBuilder().append(strings[7]).append(serverTime)
                        .append(strings[6]).append(localTime).toString());
        // Projects the last known server time forward by the local time elapsed since it was
        // recorded. Example: serverTime 1,000,000 recorded at localTime 900,000, with the clock
        // now at 905,000, gives 1,005,000.
        return serverTime + (System.currentTimeMillis() - localTime);
    }

    /**
     * userIds is modified in place and must be a mutable set; nothing happens while it holds 500
     * or fewer ids.
     */
    public static void trimUserIds(Set<Long> userIds, String targetId) {

        if (500 < userIds.size()) {
            Logger.info(strings[0],
                    new StringBuilder().append(strings[2]).append(userIds.size()).toString());

            // The copy follows the set's iteration order, and only elements from position 300
            // onward are kept. With 600 ids, subList(300, 600) leaves 300, so which ids survive
            // depends on that order.
            List<Long> userIdList = new ArrayList<Long>(userIds);
            userIds.retainAll(userIdList.subList(300, userIdList.size()));
            // After trimming, the stored messages for targetId are removed from ChatStore or
            // ChatCache depending on its prefix; a target with neither prefix keeps its messages.
            // targetId must be non-null.
            if (targetId.startsWith(strings[4])) {
                ChatStore.deleteMessages(targetId);
            } else if (targetId.startsWith(strings[3])) {
                ChatCache.removeMessages(targetId);
            }

            Logger.info(strings[0],
                    new StringBuilder().append(strings[5]).append(userIds.size()).toString());
        }
    }

    /**
     * 分发回调结果
     *
     * @param syncMode              同步异步标识
     * @param callback              the callback
     * @param errCode               the err code
     * @param errMsg                the err msg
     * @param result                the result
     */
    public static void dispatchResult(final boolean syncMode,
            final BasicCallback callback, final int errCode,
            final String errMsg, final Object... result) {

        if (null != callback) {
            // Asynchronous mode picks the UI executor when the callback asks for the UI thread and
            // the default executor otherwise; synchronous mode calls back on the current thread
            // before returning.
            if (!syncMode) {
                Executor executor = callback.isRunInUIThread() ? Task.uiExecutor : Task.defaultExecutor;
                Task.execute(new Callable<Void>() {

                    @Override
                    public Void call() throws Exception {
                        callbackSafely(callback, errCode, errMsg, result);
                        return null;
                    }
                }, executor);
            } else {
                callbackSafely(callback, errCode, errMsg, result);
            }
        } else {
            // A null callback is not an error; the result is dropped and only logged.
            Logger.info(strings[0], strings[20]);
        }
    }

    private static void callbackSafely(final BasicCallback callback,
            final int errCode, final String errMsg, final Object... result) {
        // Exceptions thrown by callback code are logged and swallowed so they never reach the
        // dispatching thread or executor task. Only Exception is caught, so an Error still
        // propagates.
        try {
            callback.gotResult(errCode, errMsg, result);
        } catch (Exception e) {
            Logger.error(strings[0], new StringBuilder().append(strings[10]).append(e.getMessage()).toString());
            e.printStackTrace();
        }
    }

    public static void invokeCallback(final BasicCallback callback,
            final int errCode, final String errMsg, final Object... result) {
        // Always asynchronous, so the caller returns before the callback runs.
        dispatchResult(false, callback, errCode, errMsg, result);
    }

    /**
     * 给指定的UpdateCallback整理进度更新
     *
     * @param messageId        对应message的id
     */
    public static void dispatchProgress(String conversationId, String draftId,
            final int messageId, final double totalProgress) {
        // Callbacks are looked up per conversation, draft and message id; a null collection means
        // no one listens and nothing is scheduled.
        Collection<ProgressUpdateCallback> mProgresscallbacks = CallbackRegistry
                .getProgressCallbacks(conversationId, draftId, messageId);
        if (mProgresscallbacks != null) {
            for (final ProgressUpdateCallback callback : mProgresscallbacks) {
                final Executor executor = callback.isRunInUIThread() ? Task.uiExecutor
                        : Task.defaultExecutor;
                // Each callback gets its own task on its chosen executor, and invokeCallback
                // inside it schedules the delivery again, so progress reaches the callback after
                // two executor hops. The progress value is passed as the single result object with
                // error code 0.
                Task.execute(new Callable<Void>() {

                    @Override
                    public Void call() throws Exception {
                        try {
                            invokeCallback(callback, 0, ProgressStrings.strings[1],
                                    totalProgress);
                        } catch (Throwable e) {
                            Logger.error(ProgressStrings.strings[2], ProgressStrings.strings[0], e);
                        }
                        return null;
                    }
                }, executor);
            }

        }
    }

    public static void notifyCallbacks(String mConversationId,
            String mWriteDraftId, ConversationType mType,
            final int messageId, final int errorCode, final String errorDescription) {
        // The callbacks are fetched before they are removed from the registry, so each registered
        // callback is notified once and the registry no longer holds it afterwards. The
        // conversation record is dropped before any callback runs.
        Collection<BasicCallback> bCallbacks = CallbackRegistry.getCallbacks(
                mConversationId, mWriteDraftId, messageId);
        CallbackRegistry
                .removeCallbacks(mConversationId, mWriteDraftId, messageId);
        ConversationStore.removeConversation(mConversationId,
                mWriteDraftId, mType, messageId);
        if (bCallbacks != null) {
            for (BasicCallback callback : bCallbacks) {
                // Each callback gets the same error code and description with no result objects,
                // delivered asynchronously.
                ApiHelper.invokeCallback(callback, errorCode, errorDescription);
            }
        }
    }

    public static List<String> getGroupMemberNames(final long groupId,
            final List<Long> members) {
        // When members is null or the group is not known locally, names come from the user records
        // instead; a null members list then yields an empty list.
        GroupInfo groupInfo = GroupManager.getInstance()
                .getGroupInfo(groupId);
        if (members == null || groupInfo == null) {
            return getUserDisplayNames(members);
        }

        List<String> memberNames = new ArrayList<String>();
        // A group member's display name is preferred; a uid that is not a member falls back to the
        // user's display name, and a uid known to neither is skipped. The result can therefore be
        // shorter than members and is not aligned with it by index.
        for (long uid : members) {
            GroupMemberInfo gmi = groupInfo.getMemberInfo(uid);
            UserEntity ue = null;
            String displayName = null;
            if (gmi != null) {
                displayName = gmi.getDisplayName();
            } else {
                ue = UserManager.getInstance().getUser(uid);
                if (ue != null) {
                    displayName = ue.getDisplayName(true);
                } else {
                    continue;
                }
            }
            memberNames.add(displayName);
        }
        return memberNames;
    }

    private static List<String> getUserDisplayNames(final List<Long> users) {
        List<String> userNames = new ArrayList<String>();
        if (users != null) {
            // Every returned UserInfo is cast to UserEntity to read its display name.
            for (UserInfo ui : UserManager.getInstance().getUsers(users)) {
                userNames.add(((UserEntity) ui).getDisplayName(true));
            }
        }
        return userNames;
    }

    /**
     * Created and read only through getHttpClient, which guards it with the class lock.
     */
    private static HttpDownloader httpClient;

    /**
     * Log tags and texts read by index in this class; index 0 is the tag of every log call here
     * except those in dispatchProgress.
     */
    private static final String[] strings;
    static {
        // Filled once at class load. Each pass of the outer loop produces one entry, and the n and
        // m counters store entries in slots 0 to 20 in order.
        String[] decoded = new String[21];
        int n = -1;
        int m = 0;
        String name = "";
        outer:
        while (true) {
            char[] chs = name.toCharArray();
            int len = chs.length;
            int k = 0;
            int i;
            if (len <= 1)
                i = 1;
            else {
                i = 0;
                k = 0;
            }
            while (true) {
                if (i != 0) {
                    int p = k;
                    while (true) {
                        char c = chs[k];
                        int b;
                        // The XOR value for each character is picked from five constants by its
                        // position modulo 5.
                        switch (p % 5) {
                        case 0:
                            b = 29;
                            break;
                        case 1:
                            b = 84;
                            break;
                        case 2:
                            b = 15;
                            break;
                        case 3:
                            b = 108;
                            break;
                        default:
                            b = 117;
                        }
                        chs[k] = (char) (c ^ b);
                        p++;
                        if (len != 0) {
                            break;
                        }
                        k = len;
                    }
                    k = p;
                    i = 0;
                    continue;
                }
                if (len <= k) {
                    String str = new String(chs).intern();
                    // n counts the entries stored so far. Each case stores at index m, resets name
                    // and advances both counters, and case 19 stores slot 20 and leaves the outer
                    // loop.
                    switch (n) {
                    default:
                        decoded[m] = str;
                        name = "";
                        n = 0;
                        m = 1;
                        break;
                    case 0:
                        decoded[m] = str;
                        name = "";
                        n = 1;
                        m = 2;
                        break;
                    case 1:
                        decoded[m] = str;
                        name = "";
                        n = 2;
                        m = 3;
                        break;
                    case 2:
                        decoded[m] = str;
                        name = "";
                        n = 3;
                        m = 4;
                        break;
                    case 3:
                        decoded[m] = str;
                        name = "";
                        n = 4;
                        m = 5;
                        break;
                    case 4:
                        decoded[m] = str;
                        name = "";
                        n = 5;
                        m = 6;
                        break;
                    case 5:
                        decoded[m] = str;
                        name = "";
                        n = 6;
                        m = 7;
                        break;
                    case 6:
                        decoded[m] = str;
                        name = "";
                        n = 7;
                        m = 8;
                        break;
                    case 7:
                        decoded[m] = str;
                        name = "";
                        n = 8;
                        m = 9;
                        break;
                    case 8:
                        decoded[m] = str;
                        name = "";
                        n = 9;
                        m = 10;
                        break;
                    case 9:
                        decoded[m] = str;
                        name = "";
                        n = 10;
                        m = 11;
                        break;
                    case 10:
                        decoded[m] = str;
                        name = "";
                        n = 11;
                        m = 12;
                        break;
                    case 11:
                        decoded[m] = str;
                        name = "";
                        n = 12;
                        m = 13;
                        break;
                    case 12:
                        decoded[m] = str;
                        name = "";
                        n = 13;
                        m = 14;
                        break;
                    case 13:
                        decoded[m] = str;
                        name = "";
                        n = 14;
                        m = 15;
                        break;
                    case 14:
                        decoded[m] = str;
                        name = "";
                        n = 15;
                        m = 16;
                        break;
                    case 15:
                        decoded[m] = str;
                        name = "";
                        n = 16;
                        m = 17;
                        break;
                    case 16:
                        decoded[m] = str;
                        name = "";
                        n = 17;
                        m = 18;
                        break;
                    case 17:
                        decoded[m] = str;
                        name = "";
                        n = 18;
                        m = 19;
                        break;
                    case 18:
                        decoded[m] = str;
                        name = "";
                        n = 19;
                        m = 20;
                        break;
                    case 19:
                        decoded[m] = str;
                        break outer;
                    }
                    break;
                }
                i = 1;
            }
        }
        strings = decoded;
    }

    // strings used by the progress dispatch task, decoded on first use
    private static final class ProgressStrings {
        /**
         * Read by dispatchProgress: index 1 is the message passed to each progress callback, index
         * 2 the log tag and index 0 the message logged when delivery throws.
         */
        private static final String[] strings;
        static {
            // Same scheme as the outer table, with its own five XOR constants and three slots,
            // stored at index 0, 1 and then 2 before the outer loop exits.
            String[] decoded = new String[3];
            int n = -1;
            int m = 0;
            String name = "";
            outer:
            while (true) {
                char[] chs = name.toCharArray();
                int len = chs.length;
                int k = 0;
                int i;
                if (len <= 1)
                    i = 1;
                else {
                    i = 0;
                    k = 0;
                }
                while (true) {
                    if (i != 0) {
                        int p = k;
                        while (true) {
                            char c = chs[k];
                            int b;
                            switch (p % 5) {
                            case 0:
                                b = 3;
                                break;
                            case 1:
                                b = 99;
                                break;
                            case 2:
                                b = 55;
                                break;
                            case 3:
                                b = 113;
                                break;
                            default:
                                b = 112;
                            }
                            chs[k] = (char) (c ^ b);
                            p++;
                            if (len != 0) {
                                break;
                            }
                            k = len;
                        }
                        k = p;
                        i = 0;
                        continue;
                    }
                    if (len <= k) {
                        String str = new String(chs).intern();
                        switch (n) {
                        default:
                            decoded[m] = str;
                            name = "";
                            n = 0;
                            m = 1;
                            break;
                        case 0:
                            decoded[m] = str;
                            name = "";
                            n = 1;
                            m = 2;
                            break;
                        case 1:
                            decoded[m] = str;
                            break outer;
                        }
                        break;
                    }
                    i = 1;
                }
            }
            strings = decoded;
        }
    }

}
