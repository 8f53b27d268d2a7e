/* Stand-in for the CC SDK's OnHotspotListener. */
package com.bokecc.sdk.mobile.play;

import java.util.LinkedHashMap;
import java.util.TreeMap;

public interface OnHotspotListener {
    void onHotspots(TreeMap<Integer, String> hotspots);

    void onHotSpotInfo(LinkedHashMap<Integer, HotSpotInfo> hotSpotInfos);
}
