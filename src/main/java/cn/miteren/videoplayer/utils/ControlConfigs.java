package cn.miteren.videoplayer.utils;

/**
 * 播放控制的配置，由 VideoPlayerView 交给全屏窗口
 */
public class ControlConfigs {
}
