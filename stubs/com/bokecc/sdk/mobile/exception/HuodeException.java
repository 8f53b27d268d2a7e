/* Stand-in for the CC SDK's HuodeException (the SDK is not served here). */
package com.bokecc.sdk.mobile.exception;

public class HuodeException extends Exception {
    private final int errorCode;

    public HuodeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getIntErrorCode() {
        return errorCode;
    }
}
