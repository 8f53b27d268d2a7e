/*
 * Subscribes to a Retrofit Result stream and routes it to onSuccessData and onErrorData, while
 * showing and hiding a loading indicator and caching successful responses. In onStart, a
 * CacheRequestData with a non-empty URL is checked first: a fresh cache entry is delivered and the
 * subscription disposed before any request, while a stale or forced-refresh entry may be delivered
 * and the request then proceeds unless the device is offline. After that, a non-null view shows
 * loading only when showLoadView is set; otherwise a DialogLoad is shown. onNext, onError and
 * onComplete each hide both indicators before passing results on.
 */
package cn.miteren.network;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.miteren.common.base.BaseView;
import cn.miteren.common.base.MyApplication;
import cn.miteren.common.networkUtil.NetStateUtils;
import cn.miteren.common.networkUtil.NetWorkState;
import cn.miteren.common.utils.LogUtils;
import cn.miteren.common.view.DialogLoad;
import cn.miteren.network.bean.BaseBean;
import cn.miteren.network.networkCache.CacheNetWorkUtil;
import cn.miteren.network.networkCache.CacheRequestData;
import cn.miteren.network.networkCache.CacheSaveData;

import io.reactivex.subscribers.DisposableSubscriber;

import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava2.Result;

/**
 * RxJAVA封装，统一处理加载框的显示和关闭以及缓存数据
 */
public abstract class BaseSubscriber<T> extends DisposableSubscriber<Result<T>> {

    private DialogLoad dialogLoad;
    private BaseView mView;
    /**
     * When true, even a fresh cache entry does not stop the network request.
     */
    private boolean isNeedRequest;//是否需要去访问网络，获取最新的界面数据

    private boolean showLoadView;//是否显示加载view
    private boolean showErrorView = true;//出现错误是否需要显示错误界面（一般是否可点击刷新状态）
    /**
     * Created in onStart only when cacheRequestData has a non-empty URL, the same test onNext uses
     * before saving, so it is set whenever a save runs.
     */
    private CacheNetWorkUtil<T> cacheNetWorkUtil;
    private CacheRequestData cacheRequestData;

    public BaseSubscriber() {

    }

    /**
     * Defaults to no loading view and, through the next overload, an error view.
     */
    public BaseSubscriber(BaseView mView) {
        this(mView, false);
    }

    public BaseSubscriber(BaseView mView, boolean showLoad) {
        this(mView, showLoad, true);
    }

    public BaseSubscriber(BaseView mView, boolean showLoadView, boolean showErrorView) {
        this.mView = mView;
        this.showLoadView = showLoadView;
        this.showErrorView = showErrorView;
    }

    /**
     * Dialog-only form: no view, no cache, so loading is shown through the dialog.
     */
    public BaseSubscriber(DialogLoad dialogLoad) {
        this(null, dialogLoad, null, false);
    }

    public BaseSubscriber(BaseView mView, CacheRequestData cacheRequestData) {
        this(mView, cacheRequestData, false);
    }

    public BaseSubscriber(BaseView mView, CacheRequestData cacheRequestData, boolean showLoad) {
        this(mView, null, cacheRequestData, showLoad);
    }

    /**
     * Same types as the overload above in a different order; the boolean first means
     * isNeedRequest, and showLoad stays false.
     */
    public BaseSubscriber(BaseView mView, boolean isNeedRequest, CacheRequestData cacheRequestData) {
        this(mView, null, cacheRequestData, false, isNeedRequest);
    }

    public BaseSubscriber(BaseView mView, boolean isNeedRequest, CacheRequestData cacheRequestData, boolean showLoad) {
        this(mView, null, cacheRequestData, showLoad, isNeedRequest);
    }

    public BaseSubscriber(BaseView mView, DialogLoad dialogLoad, CacheRequestData cacheRequestData, boolean showLoad) {
        this(mView, dialogLoad, cacheRequestData, showLoad, false);
    }

    public BaseSubscriber(BaseView mView, DialogLoad dialogLoad, CacheRequestData cacheRequestData, boolean showLoad, boolean isNeedRequest) {
        this.mView = mView;
        this.dialogLoad = dialogLoad;
        this.cacheRequestData = cacheRequestData;
        this.showLoadView = showLoad;
        this.isNeedRequest = isNeedRequest;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (cacheRequestData != null && !TextUtils.isEmpty(cacheRequestData.getHttpUrl())) {
            cacheNetWorkUtil = new CacheNetWorkUtil<>();
            CacheSaveData<T> cacheData = cacheNetWorkUtil.getUrlCacheData(cacheRequestData);
            if (cacheData.data != null) {
                // With isUseExpireCache, stale data reaches onSuccessData first and may be
                // delivered again when the request returns.
                if (cacheData.isExpire || isNeedRequest) {//如果缓存数据过期，或者是需要刷新数据
                    if (cacheRequestData.isUseExpireCache())
                        onSuccessData(cacheData.data);
                    // Offline, the stale path ends here; dispose cancels the upstream
                    // subscription, so no request is made.
                    if (NetStateUtils.getNetWorkState() == NetWorkState.NONE) {
                        onComplete();
                        dispose();
                        return;
                    }
                } else {//如果不需要去服务端刷新且有近期的缓存数据
                    onSuccessData(cacheData.data);
                    onComplete();
                    dispose();
                    return;
                }
            }
        }

        // The view takes precedence: with a view and showLoadView false, no indicator shows even
        // if a dialog was given.
        if (mView != null) {
            if (showLoadView) {
                mView.showLoading();
            }
        } else if (dialogLoad != null) {
            dialogLoad.showDialog();
        }
    }

    @Override
    public void onComplete() {
        cancelShowDialog();
    }

    @Override
    public void onError(Throwable e) {
        cancelShowDialog();
        onErrorData(e);
    }

    @Override
    public void onNext(Result<T> result) {
        Log.i("threadName", "onNext----->onSuccessData:" + Thread.currentThread().getName());
        cancelShowDialog();
        //请求失败
        if (result.isError()) {
            onErrorData(result.error());
            return;
        }
        // Any code other than 200 is passed as onErrorData(null), which the default implementation
        // ignores; the toast appears only when LogUtils.isTrue.
        if (result.response().code() != 200) {
            onErrorData(null);
            if (LogUtils.isTrue)
                Toast.makeText(MyApplication.getContext(), "网络错误码:" + result.response().code() + ";" + result.response().toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        // Non-BaseBean bodies are delivered but never cached.
        T data = result.response().body();
        if (data instanceof BaseBean) {
            BaseBean baseBean = (BaseBean) data;

            onSuccessData(data);
            // Only a successful BaseBean is cached. The callback above still receives beans with
            // failing codes.
            if (baseBean.isSuccess() && data != null) {//只有接口成功的才需要添加缓存
                if (cacheRequestData != null && !TextUtils.isEmpty(cacheRequestData.getHttpUrl())) {
                    cacheNetWorkUtil.saveUrlData(cacheRequestData, data);
                }
            }
        } else {
            onSuccessData(data);
        }
    }

    public abstract void onSuccessData(T t);

    /**
     * Subclasses may override; the default only logs and shows a toast for a missing host or
     * refused connection.
     */
    public void onErrorData(Throwable e) {
        if (e == null) return;
        try {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // The surrounding try keeps any exception from showToast, including one raised when no
            // view was given, from escaping onError.
            if (e != null && (e instanceof UnknownHostException || e instanceof ConnectException)) {
                mView.showToast("网络未连接~");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void cancelShowDialog() {
        if (dialogLoad != null) {
            dialogLoad.cancelDialog();
        }
        if (mView != null) {
            mView.hideLoading();
        }
    }

}
