/*
 * Presenter base that keeps the view passed to its constructor and a list of request Disposables;
 * detachView disposes each live entry, then sets mView to null, so callbacks arriving later must
 * not assume a view.
 */
package cn.miteren.common.base;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAbstractPresenter<T extends BaseView> implements BasePresenter<T> {
    public T mView;
    //通过Disposable  管理请求事务  以达到在生命周期结束的时候  销毁请求
    protected List<Disposable> mSubList = new ArrayList<>();

    //在这里先获取View层实例,方便取用
    public BaseAbstractPresenter(T t) {
        mView = t;
    }


    @Override
    public void attachView(BaseView view) {

    }

    @Override
    public void detachView() {
        //解除绑定时,取消请求,释放资源.
        disposeNetWork(mSubList);
        mView =  null;
    }
    public void disposeNetWork(List<Disposable> mSubList){
        // Null and empty lists are skipped, null or already disposed entries are passed over, and
        // the list itself is not cleared.
        if(mSubList != null && mSubList.size()>0){
            for (int i=0;i<mSubList.size();i++){
                Disposable disposable = mSubList.get(i);
                if(disposable != null){
                    if(!disposable.isDisposed()){
                        disposable.dispose();
                    }
                }
            }
        }
    }
}
