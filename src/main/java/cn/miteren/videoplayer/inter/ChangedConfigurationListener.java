package cn.miteren.videoplayer.inter;

/**
 * Describe 横竖屏切换
 */
public interface ChangedConfigurationListener {
    /**
     * 配置发生变化时回调，横屏和竖屏切换时
     */
    void onConfigurationChanged();

}
