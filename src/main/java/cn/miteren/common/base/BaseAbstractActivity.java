/*
 * Adds BaseView's loading, toast and finish hooks to BaseActivity, and on destroy asks the
 * subclass for its presenter and detaches it, so the presenter's requests are disposed and its
 * view reference dropped.
 */
package cn.miteren.common.base;

import cn.miteren.common.utils.BaseUtil;
import cn.miteren.common.utils.CustomToast;

public abstract class BaseAbstractActivity extends BaseActivity implements BaseView {
    //子类提供相对应的P层实现
    public abstract BaseAbstractPresenter getPresenter();
    @Override
    public void showLoading() {
        try {
            if (dialogLoad!=null){
                dialogLoad.showDialog();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void hideLoading() {
        BaseUtil.isDismissDialog(dialogLoad);
    }

    @Override
    public void showToast(String s) {
        try {
            CustomToast.showBlackToast(mContext,s);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void finishThisActivity(int i) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A subclass may return null here, in which case nothing is detached.
        BaseAbstractPresenter presenter = getPresenter();
        if (presenter != null) {
            //在Activity执行onDestroy()时,执行mPresenter.detachView()，解绑View
            presenter.detachView();
        }
    }
}
