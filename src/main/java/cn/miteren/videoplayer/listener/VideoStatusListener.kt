package cn.miteren.videoplayer.listener

/**
 * 视频状态的监听
 */
interface VideoStatusListener {
    /**
     * 视频准备完成
     */
    fun onPrepared()
    /**
     * 视频播放完成
     */
    fun onComplete()

    /**
     * 播放器出现错误
     */
    fun onError()

    /**
     * 需要加载时的提示 加载完成时提示
     * @param status 状态值
     */
    fun onLoadInfo(status: Int)

    /**
     * 是否需要购买
     * @param isAllowPlayWholeVideo 是否改为全部播放
     * @param freeWatchTime 如果不是全部播放 要改的时间
     */
    fun freeWatch(isAllowPlayWholeVideo:Int, freeWatchTime: Int)

    /**
     * 清晰度改变事件
     */
    fun changedDefinition(definition: Int)


    /**
     * percent is a whole-number share of buffered content, for example 50 once half is buffered;
     * nothing here checks its range.
     */
    fun onBufferingUpdate(percent: Int)

    fun changedSpeed(videoSpeed: Float)

}
