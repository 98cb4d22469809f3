/*
 * Maps an ad type string to a new view: "image" gives an ImageAdView, "html" gives an
 * MraidViewImpl, and anything else gives null. The presenter factory casts the result to match.
 */
package io.pelradex.sdk.ads.core.banner.presenter;

import android.content.Context;
import android.view.View;

import io.pelradex.sdk.ads.core.ui.ImageAdView;
import io.pelradex.sdk.ads.mraid.MraidViewImpl;

public class BannerAdViewFactory {

    public View createBannerAdView(Context context, String type) {
        // Switching on a null type throws NullPointerException instead of returning null.
        switch (type) {
            case "image":
                return new ImageAdView(context);
            case "html":
                return new MraidViewImpl(context);
            default:
                return null;
        }
    }
}
