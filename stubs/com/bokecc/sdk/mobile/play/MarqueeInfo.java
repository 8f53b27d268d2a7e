/* Stand-in for the CC SDK's MarqueeInfo (the SDK is not served here); the code only passes it on. */
package com.bokecc.sdk.mobile.play;

public class MarqueeInfo {
}
