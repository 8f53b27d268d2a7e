package cn.miteren.common.networkUtil;

/**
 * 网络状态：无网络、WIFI、移动网络
 */
public enum NetWorkState {
    /**
     * GPRS covers any connected network that is not Wi-Fi.
     */
    NONE, WIFI, GPRS
}
