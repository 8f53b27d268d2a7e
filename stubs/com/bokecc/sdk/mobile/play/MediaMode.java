/* Stand-in for the CC SDK's MediaMode (the SDK is not served here). */
package com.bokecc.sdk.mobile.play;

public enum MediaMode {
    VIDEO, AUDIO
}
