package cn.miteren.common.base;

public interface BasePresenter<T extends BaseView>{
    //通过泛型T 来适配 抽取的Ui接口层 进行和绑定 (必须泛型 实现BaseView)
    void attachView(T view);
    void detachView();
}
