package io.pelradex.sdk.ads.utils.error;

/**
 * Carries an ErrorCodes value through the Rx chains to the ad listeners.
 */
public class PelradexAdsException extends Exception {

    private final ErrorCodes errorCodes;

    public PelradexAdsException(ErrorCodes errorCodes) {
        super(errorCodes.name());
        this.errorCodes = errorCodes;
    }

    public ErrorCodes getErrorCodes() {
        return errorCodes;
    }
}
