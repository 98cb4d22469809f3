/*
 * Callbacks an MRAID ad owner receives: loaded with its view, clicked, or failed.
 */
package io.pelradex.sdk.ads.mraid;

import io.pelradex.sdk.ads.utils.error.PelradexAdsException;

public interface MraidAdListener {
    void onMraidAdLoaded(MraidView mraidView);

    void onMraidAdClicked();

    void onMraidAdError(PelradexAdsException e);
}
