/* Stand-in for the CC SDK's OnDreamWinErrorListener. */
package com.bokecc.sdk.mobile.play;

import com.bokecc.sdk.mobile.exception.HuodeException;

public interface OnDreamWinErrorListener {
    void onPlayError(HuodeException e);
}
