/*
 * Where a banner is placed on the screen: at the top or at the bottom.
 */
package io.pelradex.sdk.ads.core.banner;

public enum BannerAdPosition {
    TOP,
    BOTTOM
}
