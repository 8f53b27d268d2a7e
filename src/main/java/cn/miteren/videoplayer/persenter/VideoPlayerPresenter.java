/*
 * Loads product and course data over the network and hands the results to a VideoPlayerView.
 * getProductCode resolves a code and then calls getProductDetail. Course lists go through
 * getCourseList, and getLearnDetail enriches the result before the view sees it. Each subscription
 * is added to the inherited mSubList. Any unsuccessful response or null body becomes a toast with
 * the server message instead of a view callback.
 */
package cn.miteren.videoplayer.persenter;

import cn.miteren.common.base.BaseAbstractPresenter;
import cn.miteren.network.BaseSubscriber;
import cn.miteren.network.apiHelper.NetworkHelper;
import cn.miteren.network.bean.BaseBean;
import cn.miteren.network.bean.videoPlayer.CourseListBean;
import cn.miteren.network.bean.videoPlayer.LearnDetailBean;
import cn.miteren.network.bean.videoPlayer.ProductCodeBean;
import cn.miteren.network.bean.videoPlayer.ProductDetailBean;
import cn.miteren.network.networkCache.NetworkCacheUtils;
import cn.miteren.videoplayer.inter.VideoPlayerView;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class VideoPlayerPresenter extends BaseAbstractPresenter<VideoPlayerView> {

    public VideoPlayerPresenter(VideoPlayerView videoPlayerView) {
        super(videoPlayerView);
    }

    /**
     * 获取课程详情code码
     */
    public void getProductCode(String id, String type) {
        mSubList.add(NetworkHelper.getProductCode(id, type).subscribeWith(new BaseSubscriber<BaseBean<ProductCodeBean>>(mView) {
            @Override
            public void onSuccessData(BaseBean<ProductCodeBean> data) {
                if (data.isSuccess() && data.body != null) {
                    // A successful lookup chains straight into the detail request with the
                    // returned code, so the view gets getDetailSuccess only after both calls
                    // succeed.
                    getProductDetail(data.body.getCode());
                } else {
                    mView.showToast(data.msg);
                }
            }
        }));
    }

    /**
     * 获取课程详情
     */
    public void getProductDetail(String productCode) {
        mSubList.add(NetworkHelper.getProductDetail(productCode).subscribeWith(new BaseSubscriber<BaseBean<ProductDetailBean>>() {
            @Override
            public void onSuccessData(BaseBean<ProductDetailBean> data) {
                if (data.isSuccess() && data.body != null) {
                    mView.getDetailSuccess(data.body);
                } else {
                    mView.showToast(data.msg);
                }
            }
        }));
    }

    /**
     * 第一次进来，加载一级课程列表
     */
    public void getCourseListFirst(String type, String productId, String nodeType, String action, String nodeId, String globalId) {
        // This is the top-level load: there is no parent node, and globalId fills both the nodeId
        // and globalId slots. nodeId is passed as classId, and nodeType as classType.
        getCourseList(null, productId, type, nodeType, action, globalId, globalId, nodeId, true);
    }

    /**
     * 课程列表-加载子节点
     *
     * @param node 父节点
     */
    public void getChildCourseList(final CourseListBean node, String productId, String action, String globalId) {
        String nodeId = node.getId();
        String nodeType = node.getNodeType();
        // This is the child load: type is empty, and the parent's id fills both the nodeId and
        // globalId slots. globalId becomes classId, and the parent node is carried through as
        // listBean to getCourseListSuccess.
        getCourseList(node, productId, "", nodeType, action, nodeId, nodeId, globalId, false);
    }

    /**
     * 课程包全部章节列表
     */
    public void getCourseList(final CourseListBean listBean, String productId, String type, String classType,
                               String nodeProperty, String nodeId, String globalId, final String classId, boolean first) {
        mSubList.add(NetworkHelper.getCourseList(productId, type, classType, nodeProperty, nodeId, globalId, classId).subscribeWith(new BaseSubscriber<BaseBean<List<CourseListBean>>>() {

            @Override
            public void onSuccessData(BaseBean<List<CourseListBean>> data) {
                if (data.isSuccess() && data.body != null) {
                    List<CourseListBean> courseBeans = data.body;
                    // Only the first-level load flags its items as outer layer; child lists keep
                    // whatever value they arrived with.
                    if (first) {
                        for (int i = 0; i < courseBeans.size(); i++) {
                            courseBeans.get(i).setOuterLayer(true);
                        }
                    }
                    // The list is not sent to the view here; it goes on to getLearnDetail, which
                    // delivers it after the merge.
                    getLearnDetail(courseBeans, listBean, first);
                } else {
                    mView.showToast(data.msg);
                }
            }
        }));
    }

    /**
     * 获取课程在个人学习中的详情
     */
    public void getLearnDetail(List<CourseListBean> courseBeans, CourseListBean listBean, boolean first) {
        Flowable observable = NetworkHelper.getLearnDetail(courseBeans);
        // The URL is the same for every list, so the nodes' ids tell their cache entries apart.
        StringBuilder nodeIds = new StringBuilder();
        // For course ids 12 and 34, the key part is "12,34,", with the trailing comma included.
        for (CourseListBean courseBean : courseBeans) nodeIds.append(courseBean.getId()).append(",");
        // The cache URL is built from the request plus the joined ids and handed to the subscriber
        // together with the view.
        mSubList.add((Disposable) observable.subscribeWith(new BaseSubscriber<BaseBean<List<LearnDetailBean>>>(mView, NetworkCacheUtils.getCacheUrl(false, observable, nodeIds.toString()), true) {
            @Override
            public void onSuccessData(BaseBean<List<LearnDetailBean>> data) {
                if (data.isSuccess() && data.body != null) {
                    List<LearnDetailBean> learnDetailBeans = data.body;
                    if (learnDetailBeans != null && learnDetailBeans.size() > 0) {
                        // Details are matched to courses by index, so entry i updates course i; a
                        // null or missing entry leaves that course as it was.
                        for (int i = 0; i < courseBeans.size() && i < learnDetailBeans.size(); i++) {
                            if (learnDetailBeans.get(i) != null) {
                                // For three courses and two details, courses one and two take the
                                // speed rate, count, total and status, and course three keeps its
                                // own values.
                                courseBeans.get(i).setSpeedRate(learnDetailBeans.get(i).getSpeedRate());
                                courseBeans.get(i).setSpnum(learnDetailBeans.get(i).getSpnum());
                                // The total is stored as text, so a detail total of 45 becomes
                                // "45".
                                courseBeans.get(i).setTotal(learnDetailBeans.get(i).getTotal() + "");
                                courseBeans.get(i).setStatus(learnDetailBeans.get(i).getStatus());
                            }
                        }
                    }
                    // An empty detail list still delivers the courses unchanged. Only an
                    // unsuccessful response stops delivery and shows a toast instead.
                    mView.getCourseListSuccess(courseBeans, listBean, first);
                } else {
                    mView.showToast(data.msg);
                }
            }
        }));
    }

}
