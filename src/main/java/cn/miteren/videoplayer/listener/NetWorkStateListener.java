/*
 * Single callback that delivers the current NetWorkState to a listener.
 */
package cn.miteren.videoplayer.listener;

import cn.miteren.common.networkUtil.NetWorkState;

/**
 * Describe  网络状态监听（WIFI、手机、无网络)
 */
public interface NetWorkStateListener {
    void onNetWorkState(NetWorkState networkType);
}
