package io.pelradex.sdk.ads.utils.error;

/**
 * Why an ad could not be loaded or shown; handed to the ad listeners.
 */
public enum ErrorCodes {
    ConnectionError,
    NotInitialized,
    NullContext,
    ViewDestroyed,
    NullPlacementId,
    UnknownProvider,
    PlayerError,
    NotLoaded,
    InvalidAdType,
    AssetDownload,
    AdHtmlNotLoaded,
    NoAdsParserFound,
    /**
     * The ad server answered with no ad for the placement.
     */
    NoFill,
    /**
     * The ad server's answer could not be read.
     */
    BadResponse
}
