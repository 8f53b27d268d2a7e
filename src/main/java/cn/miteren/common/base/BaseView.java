/*
 * Contract that presenters call to drive a screen: loading, toasts, finishing and a context.
 */
package cn.miteren.common.base;

import android.content.Context;

public interface BaseView {
 //加載進度條
 void showLoading();
 //隱藏進度條
 void hideLoading();
 //展示toast
 void showToast(String msg);
 //結束當前活動
 void  finishThisActivity(int resultCode);

 Context getContext();
}
