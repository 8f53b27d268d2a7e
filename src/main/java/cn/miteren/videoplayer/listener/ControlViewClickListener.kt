package cn.miteren.videoplayer.listener

/**
 * Two-step pairs: the *BtnClick callbacks signal a button press, while definitionClick and
 * speedClick deliver the chosen value.
 */
interface ControlViewClickListener {
    /**
     * 播放按钮点击
     */
    fun playBtnClick()

    /**
     * 设置清晰度按钮点击
     */
    fun definitionBtnClick()

    /**
     * 全屏按钮点击
     * @param fullScreenStatus 当前的全屏状态
     */
    fun fullScreenBtnClick(fullScreenStatus: Boolean)

    /**
     * 设置清晰度选项点击
     * @param currentDefinitionCode 清晰度
     * @param currentDefinitionName 清晰度文字
     */
    fun definitionClick(currentDefinitionCode: Int, currentDefinitionName: String)

    /**
     * 返回按钮点击
     */
    fun backBtnClick()

    /**
     * 屏幕锁点击事件
     */
    fun onLockClick(isLockScreen: Boolean)

    fun speedBtnClick()

    fun speedClick(currentSpeed: Float)

    /**
     * 播放出错，点击重试
     */
    fun retryBtnClick()

    /**
     * 非WIFI环境，点击继续播放
     */
    fun continuePlayBtnClick()
}
