/*
 * View contract for the video player screen: it receives product details, and it receives the
 * course list after learning details have been merged in.
 */
package cn.miteren.videoplayer.inter;

import cn.miteren.common.base.BaseView;
import cn.miteren.network.bean.videoPlayer.CourseListBean;
import cn.miteren.network.bean.videoPlayer.ProductDetailBean;

import java.util.List;

public interface VideoPlayerView extends BaseView {

    void getDetailSuccess(ProductDetailBean detailBean);

    /**
     * 本地数据 + 网络最新数据（学习状态，课程时长等）合并成功
     */
    void getCourseListSuccess(List<CourseListBean> data, CourseListBean listBean, boolean isFirst);

}
