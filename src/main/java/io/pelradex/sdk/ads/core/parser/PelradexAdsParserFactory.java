/*
 * Returns the parser registered for an ad provider in a map supplied at construction. A provider
 * with no key raises PelradexAdsException with NoAdsParserFound rather than returning null, but a
 * key mapped to null still returns null.
 */
package io.pelradex.sdk.ads.core.parser;

import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.ads.utils.error.PelradexAdsException;

import java.util.Map;

public class PelradexAdsParserFactory {

    private Map<AdProvider, PelradexAdsParser> pelradexAdsParserMap;

    public PelradexAdsParserFactory(Map<AdProvider, PelradexAdsParser> pelradexAdsParserMap) {
        this.pelradexAdsParserMap = pelradexAdsParserMap;
    }

    public PelradexAdsParser getPelradexAdParser(AdProvider adProvider) throws PelradexAdsException {
        if (!pelradexAdsParserMap.containsKey(adProvider)) {
            throw new PelradexAdsException(ErrorCodes.NoAdsParserFound);
        }
        return pelradexAdsParserMap.get(adProvider);
    }
}
