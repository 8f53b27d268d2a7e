/*
 * String keys shared by RxBus posters and subscribers.
 */
package cn.miteren.common.utils.RxBus;

public class RxBusConstans {
    /**
     * 课程详情当前播放的视频ID
     */
    public static final String POSTCOURSEDETAILVIDEOID = "postCourseDetailVideoId";
}
