/* Stand-in for the JMessage SDK's ProgressUpdateCallback (the SDK is not served here): result[0] is the progress, 0..1. */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.api.BasicCallback;

public abstract class ProgressUpdateCallback extends BasicCallback {
}
