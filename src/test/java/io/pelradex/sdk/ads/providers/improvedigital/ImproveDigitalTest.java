package io.pelradex.sdk.ads.providers.improvedigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.pelradex.sdk.ads.TestSdk;
import io.pelradex.sdk.ads.core.banner.BannerAdSize;
import io.pelradex.sdk.ads.core.base.AdData;
import io.pelradex.sdk.ads.core.request.AdType;
import io.pelradex.sdk.ads.core.request.RequestType;
import io.pelradex.sdk.ads.utils.device.DeviceInfo;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.ads.utils.error.PelradexAdsException;
import io.pelradex.sdk.ads.utils.settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class ImproveDigitalTest {

    @Test
    public void theRequestUrlCarriesPlacementDeviceAndConsent() throws Exception {
        Settings settings = new Settings();
        settings.setWithUserConsent(true);
        settings.setGdprConsentString("CONSENT-STRING");
        settings.setTestModeEnabled(true);
        Activity activity = TestSdk.initialize(settings);

        Uri url = Uri.parse(new ImproveDigitalRequest(activity, "banner-image", AdType.BANNER, RequestType.STATIC, null,
                                                      BannerAdSize.SMART_BANNER).getUrl());

        assertEquals("https", url.getScheme());
        assertTrue(url.toString().startsWith(System.getProperty("pelradex.adserver.url") + "?"));
        assertEquals("banner-image", url.getQueryParameter("pid"));
        assertEquals("BANNER", url.getQueryParameter("adType"));
        assertEquals("STATIC", url.getQueryParameter("requestType"));
        assertEquals(String.valueOf(BannerAdSize.SMART_BANNER.getWidthInPixels(activity)), url.getQueryParameter("w"));
        assertEquals(String.valueOf(BannerAdSize.SMART_BANNER.getHeightInPixels(activity)), url.getQueryParameter("h"));
        assertEquals(activity.getPackageName(), url.getQueryParameter("bundle"));
        assertEquals(DeviceInfo.getRefererUrl(), url.getQueryParameter("ref"));
        assertEquals(DeviceInfo.UNKNOWN, url.getQueryParameter("ifa"));
        assertEquals(String.valueOf(DeviceInfo.getScreenWidth()), url.getQueryParameter("sw"));
        assertEquals("1", url.getQueryParameter("consent"));
        assertEquals("CONSENT-STRING", url.getQueryParameter("gdpr"));
        assertEquals("1", url.getQueryParameter("test"));

        Uri video = Uri.parse(new ImproveDigitalRequest(activity, "rewarded-video", AdType.REWARDED_VIDEO, RequestType.VAST,
                                                        null, null).getUrl());
        assertNull(video.getQueryParameter("w"));
        assertEquals("VAST", video.getQueryParameter("requestType"));

        String standIn = System.clearProperty("pelradex.adserver.url");
        try {
            assertTrue(new ImproveDigitalRequest(activity, "p", AdType.BANNER, RequestType.STATIC, null, null)
                               .getUrl().startsWith(ImproveDigitalRequest.AD_SERVER_URL + "?"));
        } finally {
            System.setProperty("pelradex.adserver.url", standIn);
        }
    }

    @Test
    public void theParserGivesAdDataOrTheFittingError() throws Exception {
        ImproveDigitalAdsParser parser = new ImproveDigitalAdsParser();

        AdData adData = parser.parseResponse("{\"type\":\"image\",\"adm\":\"https://a/b.png\",\"clickUrl\":\"https://c\","
                + "\"burl\":\"https://d\",\"width\":320,\"height\":50,\"price\":0.5,\"currency\":\"EUR\","
                + "\"withVideoCloseButton\":true}", AdType.BANNER);
        assertEquals("image", adData.getType());
        assertEquals("https://a/b.png", adData.getAdm());
        assertEquals("https://c", adData.getClickUrl());
        assertEquals("https://d", adData.getBurl());
        assertEquals(320, adData.getWidth());
        assertEquals(0.5f, adData.getPrice(), 0f);
        assertTrue(adData.isWithVideoCloseButton());

        assertError(parser, "", ErrorCodes.NoFill);
        assertError(parser, "{\"type\":\"image\"}", ErrorCodes.NoFill);
        assertError(parser, "<html>busy</html>", ErrorCodes.BadResponse);
    }

    private static void assertError(ImproveDigitalAdsParser parser, String body, ErrorCodes expected) {
        try {
            parser.parseResponse(body, AdType.BANNER);
            fail("parsed " + body);
        } catch (PelradexAdsException e) {
            assertEquals(expected, e.getErrorCodes());
        }
    }
}
