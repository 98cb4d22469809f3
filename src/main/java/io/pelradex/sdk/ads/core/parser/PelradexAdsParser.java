package io.pelradex.sdk.ads.core.parser;

import io.pelradex.sdk.ads.core.base.AdData;
import io.pelradex.sdk.ads.core.request.AdType;
import io.pelradex.sdk.ads.utils.error.PelradexAdsException;

public interface PelradexAdsParser {

    /**
     * Turns a raw response string for the given ad type into AdData, or throws
     * PelradexAdsException if it cannot.
     */
    AdData parseResponse(String response, AdType adType) throws PelradexAdsException;

}
