/*
 * Stored in RequestRegistry under the id of the request it waits on.
 */
package cn.zensaro.biz.protocol.model;

/**
 * Waits on a request: its response, then its end, or its failure.
 */
public interface RequestCallback {
    void onResponse(ProtocolMessage message);

    void onComplete();

    void onFailure();
}
