/*
 * A singleton that posts each SyncNotify unchanged through EventCenter, so only subscribers of the
 * SyncNotify class receive it.
 */
package cn.zensaro.biz.dispatch;

import cn.zensaro.base.event.EventCenter;
import cn.zensaro.biz.protocol.proto.SyncProtos;

/**
 * Hands a sync notice to its subscribers.
 */
public final class SyncNotifyHandler {
    private static final SyncNotifyHandler INSTANCE = new SyncNotifyHandler();

    public static SyncNotifyHandler getInstance() {
        return INSTANCE;
    }

    public void handle(SyncProtos.SyncNotify notify) {
        EventCenter.getInstance().post(notify);
    }
}
