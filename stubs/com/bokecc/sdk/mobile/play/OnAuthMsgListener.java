/* Stand-in for the CC SDK's OnAuthMsgListener: the free-watch allowance of a video. */
package com.bokecc.sdk.mobile.play;

public interface OnAuthMsgListener {
    void onAuthMsg(int enable, int freeWatchTime, String msg, MarqueeInfo marqueeInfo);
}
