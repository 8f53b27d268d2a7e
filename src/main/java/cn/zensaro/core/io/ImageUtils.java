/*
 * Picks a BitmapFactory inSampleSize from the bounds already read into options.
 */
package cn.zensaro.core.io;

import android.graphics.BitmapFactory;

public final class ImageUtils {

    /**
     * The largest power of two by which the image in options (outWidth x outHeight) can be divided
     * and still be at least reqWidth x reqHeight; 1 when it is smaller already.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // E.g. a 4000x3000 image for 1000x700: 2 gives 2000x1500, 4 gives 1000x750, 8 would give
        // 500 wide, so the result is 4.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
