/* Stand-in for the CC SDK's OnVisitMsgListener. */
package com.bokecc.sdk.mobile.play;

import org.json.JSONArray;

public interface OnVisitMsgListener {
    void onVisitMsg(int visitType, String visitValue, int visitWord, String visitFreq, String visitTimes,
                    String nextPlayTime, JSONArray msges);
}
