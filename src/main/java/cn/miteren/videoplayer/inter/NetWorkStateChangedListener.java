/*
 * Callbacks fired when the network switches to WIFI, mobile data or none.
 */
package cn.miteren.videoplayer.inter;

/**
 * Describe 网络状态改变
 */
public interface NetWorkStateChangedListener {
    void networkStateWIFI();

    void networkStateNONE();

    void networkStateGPRS();
}
