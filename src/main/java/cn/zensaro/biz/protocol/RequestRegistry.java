/*
 * Keeps the callbacks of pending requests in one process-wide concurrent map keyed by request id,
 * so any thread may add, look up or remove them.
 */
package cn.zensaro.biz.protocol;

import cn.zensaro.biz.protocol.model.RequestCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The callbacks of the requests that wait on a response, by request id.
 */
public final class RequestRegistry {
    public static final Map<Long, RequestCallback> callbacks = new ConcurrentHashMap<Long, RequestCallback>();
}
