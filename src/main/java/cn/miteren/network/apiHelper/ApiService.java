/*
 * Declares the Retrofit endpoints for the video course screens: the course tree, the playback
 * code, lesson detail, and per-node learning progress. Each method returns a Flowable of Result
 * wrapping BaseBean, so HTTP errors and network failures arrive as values rather than as stream
 * errors.
 */
package cn.miteren.network.apiHelper;

import cn.miteren.network.bean.BaseBean;
import cn.miteren.network.bean.videoPlayer.CourseListBean;
import cn.miteren.network.bean.videoPlayer.LearnDetailBean;
import cn.miteren.network.bean.videoPlayer.ProductCodeBean;
import cn.miteren.network.bean.videoPlayer.ProductDetailBean;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The POST methods send their map as the request body, while the GET methods turn each map entry
 * into a query parameter.
 */
public interface ApiService {

    //获取课程列表
    @POST("shelves/commodity/getProductTreeNodes")
    Flowable<Result<BaseBean<List<CourseListBean>>>> getCourseList(@Body Map<String, Object> params);

    //获取播放码
    @GET("shelves/my/v2/lesson/authorize")
    Flowable<Result<BaseBean<ProductCodeBean>>> getProductCode(@QueryMap Map<String, Object> params);

    //获取商品detail信息
    @GET("resource/lesson")
    Flowable<Result<BaseBean<ProductDetailBean>>> getProductDetail(@QueryMap Map<String, Object> params);

    //获取节点学习进度统计
    @POST("shelves/commodity/getProductTreeNodeSpeedStat")
    Flowable<Result<BaseBean<List<LearnDetailBean>>>> getLearnDetail(@Body Map<String, Object> params);

}
