/*
 * Events an MraidView reports to its owner: load finished, load error, and link navigation, whose
 * boolean return decides whether the view skips loading the URL.
 */
package io.pelradex.sdk.ads.mraid;

import io.pelradex.sdk.ads.utils.error.PelradexAdsException;

public interface MraidViewListener {
    void onMraidViewFinishLoading();
    void onMraidViewError(PelradexAdsException e);
    boolean shouldOverrideUrlLoading(String url);
}
