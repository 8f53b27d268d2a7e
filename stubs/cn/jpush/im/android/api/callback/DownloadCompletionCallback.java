/* Stand-in for the JMessage SDK's DownloadCompletionCallback (the SDK is not served here): result[0] is the downloaded File. */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.api.BasicCallback;

public abstract class DownloadCompletionCallback extends BasicCallback {
}
