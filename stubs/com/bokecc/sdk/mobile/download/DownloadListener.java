/* Stand-in for the CC SDK's DownloadListener (the SDK is not served here). */
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.HuodeException;

public abstract class DownloadListener {
    public abstract void handleProcess(long downloaded, long total, String videoId);

    public abstract void handleException(HuodeException exception, int status);

    public abstract void handleStatus(String videoId, int status);

    public abstract void handleCancel(String videoId);

    public abstract void getFormat(String format);
}
