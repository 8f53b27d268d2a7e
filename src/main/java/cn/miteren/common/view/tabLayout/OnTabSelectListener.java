package cn.miteren.common.view.tabLayout;

/**
 * 页卡选中监听
 */
public interface OnTabSelectListener {
    /**
     * 页卡选中监听
     * @param position
     */
    void onTabSelect(int position);

    /**
     * 页卡重复选中的监听
     * @param position
     */
    void onTabReselect(int position);

}
