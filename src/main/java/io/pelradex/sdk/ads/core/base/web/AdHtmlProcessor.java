package io.pelradex.sdk.ads.core.base.web;

public class AdHtmlProcessor {

    /**
     * Puts the ad markup in a page sized to the screen, without margins.
     */
    public static String processAdHtml(String adHtml) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>html,body{margin:0;padding:0;}</style></head><body>"
                + adHtml
                + "</body></html>";
    }
}
