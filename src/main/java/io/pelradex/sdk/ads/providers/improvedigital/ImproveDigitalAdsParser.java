/*
 * Turns an ad server body into AdData, or throws PelradexAdsException with an error code. The
 * checks run in order: a null or blank body is no fill, a body Gson cannot parse is a bad
 * response, and an answer with a missing or empty adm is no fill.
 */
package io.pelradex.sdk.ads.providers.improvedigital;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.pelradex.sdk.ads.core.base.AdData;
import io.pelradex.sdk.ads.core.parser.PelradexAdsParser;
import io.pelradex.sdk.ads.core.request.AdType;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.ads.utils.error.PelradexAdsException;

public class ImproveDigitalAdsParser implements PelradexAdsParser {

    private final Gson gson = new Gson();

    /**
     * An empty body, or an answer without adm, is no fill; a body that is not a JSON object is a
     * bad response.
     */
    @Override
    public AdData parseResponse(String response, AdType adType) throws PelradexAdsException {
        // trim makes a body of only whitespace count as empty, so it is reported as no fill rather
        // than a bad response.
        if (response == null || response.trim().isEmpty()) {
            throw new PelradexAdsException(ErrorCodes.NoFill);
        }
        ImproveDigitalResponse improveDigitalResponse;
        try {
            // Gson maps JSON keys to the fields of ImproveDigitalResponse by name. Keys it does
            // not know are ignored, and missing keys leave their fields at default values.
            improveDigitalResponse = gson.fromJson(response, ImproveDigitalResponse.class);
        } catch (JsonParseException e) {
            throw new PelradexAdsException(ErrorCodes.BadResponse);
        }
        if (improveDigitalResponse.getAdm() == null || improveDigitalResponse.getAdm().isEmpty()) {
            throw new PelradexAdsException(ErrorCodes.NoFill);
        }
        // The answer has passed every check, so AdData receives a response with a non-empty adm.
        return new AdData(improveDigitalResponse);
    }
}
