/*
 * Stand-in for the JMessage SDK's BasicCallback (the SDK is not served here): the result of an
 * IM call, delivered on the main thread unless the caller asks for a worker thread.
 */
package cn.jpush.im.api;

public abstract class BasicCallback {
    private final boolean runInUIThread;

    public BasicCallback() {
        this(true);
    }

    public BasicCallback(boolean runInUIThread) {
        this.runInUIThread = runInUIThread;
    }

    public boolean isRunInUIThread() {
        return runInUIThread;
    }

    public abstract void gotResult(int responseCode, String responseMessage, Object... result);
}
