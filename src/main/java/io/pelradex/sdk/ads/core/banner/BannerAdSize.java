package io.pelradex.sdk.ads.core.banner;

import android.content.Context;
import android.util.DisplayMetrics;

import io.pelradex.sdk.ads.utils.device.DensityUtil;

public enum BannerAdSize {
    /**
     * As wide as the screen; 32dp high on screens up to 400dp high, 50dp up to 720dp, else 90dp.
     */
    SMART_BANNER;

    public int getWidthInPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenHeightDp = metrics.heightPixels / metrics.density;
        int heightDp = screenHeightDp <= 400 ? 32 : screenHeightDp <= 720 ? 50 : 90;
        return DensityUtil.dpToPx(context, heightDp);
    }
}
