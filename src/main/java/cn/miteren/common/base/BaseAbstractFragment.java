/*
 * Fragment counterpart of the activity base: it fills BaseView's loading and toast hooks using
 * BaseFragment's dialog and the application context, and detaches the subclass's presenter when
 * the fragment is destroyed.
 */
package cn.miteren.common.base;

import cn.miteren.common.utils.BaseUtil;
import cn.miteren.common.utils.CustomToast;

public abstract class BaseAbstractFragment extends BaseFragment implements BaseView {
    public abstract BaseAbstractPresenter getPresenter();
    @Override
    public void showLoading() {
        if (dialogLoad!=null){
            dialogLoad.showDialog();
        }
    }

    @Override
    public void hideLoading() {
        BaseUtil.isDismissDialog(dialogLoad);
    }

    @Override
    public void showToast(String s) {
        // The toast uses the static application context instead of the fragment's activity.
        CustomToast.showBlackToast(MyApplication.getContext(),s);
    }

    @Override
    public void finishThisActivity(int i) {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseAbstractPresenter presenter = getPresenter();
        if (presenter != null) {
            //在Fragment执行onDestroy()时,执行mPresenter.detachView()，解绑View
            presenter.detachView();
        }
    }
}
