/*
 * Builds the request parameters for each ApiService call and returns the call with network work on
 * the io scheduler and delivery on the Android main thread. Every method goes through
 * getApiService, which keeps one ApiService in a static field. The base URL property is therefore
 * read only when that field is first filled, and changing it later has no effect.
 */
package cn.miteren.network.apiHelper;

import android.text.TextUtils;

import cn.miteren.common.utils.LogUtils;
import cn.miteren.network.RetrofitURL;
import cn.miteren.network.bean.BaseBean;
import cn.miteren.network.bean.videoPlayer.CourseListBean;
import cn.miteren.network.bean.videoPlayer.LearnDetailBean;
import cn.miteren.network.bean.videoPlayer.ProductCodeBean;
import cn.miteren.network.bean.videoPlayer.ProductDetailBean;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.adapter.rxjava2.Result;

public class NetworkHelper {
    private static ApiService apiService;

    /**
     * Creates the shared service on first use and reuses it afterwards. The system property
     * miteren.api.baseUrl, when set, points it at another server.
     */
    public static ApiService getApiService() {
        if (null == apiService) {
            apiService = RetrofitURL.setURLRetrofit(System.getProperty("miteren.api.baseUrl", "https://api.example/")).create(ApiService.class);
        }
        return apiService;
    }

    /**
     * This is the generic form of the scheduler pair that each request method here applies inline;
     * passing any Flowable gives it the same threading.
     */
    public static <T> Flowable<T> getObservable(Flowable<T> flowable) {
        return flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //获取播放码
    public static Flowable<Result<BaseBean<ProductCodeBean>>>
    getProductCode(String productId, String unitId) {
        // Both ids become query parameters, and Retrofit rejects a null QueryMap value, so neither
        // id may be null.
        Map<String, Object> params = new HashMap<>();
        params.put("productId",productId);
        params.put("unitId", unitId);

        return getApiService().getProductCode(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Flowable<Result<BaseBean<ProductDetailBean>>>
    getProductDetail(String code) {
        Map<String, Object> params = new HashMap<>();
        // Query values are turned into strings, so the boolean goes out as flag=true.
        params.put("flag", true);
        params.put("code", code);

        return getApiService().getProductDetail(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //requestCourseList
    public static Flowable<Result<BaseBean<List<CourseListBean>>>>
    getCourseList(String commodityId , String depth, String nodeType, String skuId, String nodeId, String nodeName, String supplierId) {
        Map<String, Object> params = new HashMap<>();

        params.put("commodityId", commodityId);
        // depth, nodeId and nodeName are added only when non-empty, so the body omits them
        // otherwise; commodityId, nodeType and supplierId are always put, even when null.
        if (!TextUtils.isEmpty(depth)){
            params.put("depth", depth);
        }
        if (!TextUtils.isEmpty(nodeId)){
            params.put("nodeId", nodeId);
        }
        if (!TextUtils.isEmpty(nodeName)){
            params.put("nodeName", nodeName);
        }

        params.put("nodeType", nodeType);

        //skuId 为空时传 -1
        params.put("skuId", TextUtils.isEmpty(skuId)? "-1" : skuId);
        params.put("supplierId", supplierId);
        // Logs the full parameter map at error level on every call.
        LogUtils.e("testLog--- requestCourseList:shelves/commodity/getProductTreeNodes---" + params.toString());

        return getApiService().getCourseList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //获取节点学习进度统计
    public static Flowable<Result<BaseBean<List<LearnDetailBean>>>>
    getLearnDetail(List<CourseListBean> productTreeNodes) {
        Map<String, Object> params = new HashMap<>();
        // The node list, such as one returned by getCourseList, is nested whole under one key, so
        // its JSON shape follows the fields of CourseListBean.
        params.put("productTreeNodes", productTreeNodes);

        return getApiService().getLearnDetail(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
