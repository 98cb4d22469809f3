/*
 * Converts dp to pixels by screen density, rounded: 50 dp at density 1.5 gives 75.
 */
package io.pelradex.sdk.ads.utils.device;

import android.content.Context;

public class DensityUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
