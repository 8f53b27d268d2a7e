/* Stand-in for the CC SDK's PlayInfo (the SDK is not served here): what is being played. */
package com.bokecc.sdk.mobile.play;

public class PlayInfo {
    private final String playUrl;

    public PlayInfo(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }
}
