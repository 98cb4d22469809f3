package io.pelradex.sdk.ads.mraid.internal;

import io.pelradex.sdk.ads.core.base.web.AdHtmlProcessor;

public class MraidHtmlProcessor {

    /**
     * MRAID creatives go into the same page as other html ads.
     */
    public static String processAdHtml(String adHtml) {
        return AdHtmlProcessor.processAdHtml(adHtml);
    }
}
