/*
 * Builds the GET URL for one ad request to the ad server. The base URL comes from a system
 * property or the default. It appends placement, ad type and request type, the banner's pixel size
 * when there is one, device details from DeviceInfo, and the consent, GDPR and test flags from the
 * SDK settings. Uri.Builder encodes every value as a query parameter.
 */
package io.pelradex.sdk.ads.providers.improvedigital;

import android.content.Context;
import android.net.Uri;

import io.pelradex.sdk.ads.PelradexAds;
import io.pelradex.sdk.ads.core.banner.BannerAdSize;
import io.pelradex.sdk.ads.core.request.AdType;
import io.pelradex.sdk.ads.core.request.BaseRequest;
import io.pelradex.sdk.ads.core.request.RequestListener;
import io.pelradex.sdk.ads.core.request.RequestType;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.device.DeviceInfo;
import io.pelradex.sdk.ads.utils.settings.Settings;

/**
 * An ad request to the ad server. The system property pelradex.adserver.url points it at another
 * server, such as the stand-in in stubs/ad-server.
 */
public class ImproveDigitalRequest extends BaseRequest {

    /**
     * Used only when the system property is not set.
     */
    static final String AD_SERVER_URL = "https://ad.360yield.com/ad";

    private final String placementId;
    private final BannerAdSize bannerAdSize;

    public ImproveDigitalRequest(Context context, String placementId, AdType adType, RequestType requestType,
                                 RequestListener requestListener, BannerAdSize bannerAdSize) {
        super(context, adType, requestType, requestListener, AdProvider.IMPROVE_DIGITAL);
        this.placementId = placementId;
        this.bannerAdSize = bannerAdSize;
    }

    @Override
    public String getUrl() {
        // The property is read on each call, so changing it affects every later request. The types
        // are sent by enum name, for example adType=INTERSTITIAL and requestType=STATIC.
        Uri.Builder builder = Uri.parse(System.getProperty("pelradex.adserver.url", AD_SERVER_URL)).buildUpon()
                .appendQueryParameter("pid", placementId)
                .appendQueryParameter("adType", adType.name())
                .appendQueryParameter("requestType", requestType.name());
        // Only requests given a BannerAdSize send w and h. For a SMART_BANNER on a screen 640dp
        // high, h is 50dp converted to pixels, while w is the full screen width in pixels.
        if (bannerAdSize != null) {
            builder.appendQueryParameter("w", String.valueOf(bannerAdSize.getWidthInPixels(context)))
                   .appendQueryParameter("h", String.valueOf(bannerAdSize.getHeightInPixels(context)));
        }
        // Device and app details are sent on every request, whatever the ad type.
        builder.appendQueryParameter("ref", DeviceInfo.getRefererUrl())
               .appendQueryParameter("ifa", DeviceInfo.getAdvertisingId())
               .appendQueryParameter("sw", String.valueOf(DeviceInfo.getScreenWidth()))
               .appendQueryParameter("sh", String.valueOf(DeviceInfo.getScreenHeight()))
               .appendQueryParameter("bundle", DeviceInfo.getPackageName())
               .appendQueryParameter("make", DeviceInfo.getManufacturer())
               .appendQueryParameter("model", DeviceInfo.getModel())
               .appendQueryParameter("os", "android")
               .appendQueryParameter("osv", DeviceInfo.getOsVersion());
        Settings settings = PelradexAds.getInstance().getSettings();
        // Consent is always sent, as "1" or "0".
        builder.appendQueryParameter("consent", settings.isWithUserConsent() ? "1" : "0");
        // The gdpr parameter is added only when the settings hold a consent string.
        if (settings.getGdprConsentString() != null) {
            builder.appendQueryParameter("gdpr", settings.getGdprConsentString());
        }
        // Always sent, as "1" in test mode and "0" otherwise.
        builder.appendQueryParameter("test", settings.isTestModeEnabled() ? "1" : "0");
        return builder.build().toString();
    }
}
