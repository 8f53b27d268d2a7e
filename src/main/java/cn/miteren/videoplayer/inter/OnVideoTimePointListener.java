/*
 * Reports reaching a time point with its position, data entry and x, y coordinates.
 */
package cn.miteren.videoplayer.inter;

import cn.miteren.videoplayer.bean.VideoPointBean;

/**
 * Describe 时间点
 */
public interface OnVideoTimePointListener {
    void arrivalTimeNode(int position, VideoPointBean.Data text, float x, float y);
}
