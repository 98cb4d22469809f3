/*
 * Mutable holder for the caller's consent and mode options, read as a whole by the SDK. The
 * setters do no checks. A new instance has both consent flags and both modes false and the consent
 * string null.
 */
package io.pelradex.sdk.ads.utils.settings;

/**
 * The caller's choices that go with every ad request.
 */
public class Settings {

    /**
     * Whether the user gave consent; false until set.
     */
    private boolean withUserConsent;

    /**
     * Null until set, and kept exactly as given; its format is not checked.
     */
    private String gdprConsentString;

    private boolean testModeEnabled;

    private boolean debugModeEnabled;

    public boolean isWithUserConsent() {
        return withUserConsent;
    }

    public void setWithUserConsent(boolean withUserConsent) {
        this.withUserConsent = withUserConsent;
    }

    public String getGdprConsentString() {
        return gdprConsentString;
    }

    public void setGdprConsentString(String gdprConsentString) {
        this.gdprConsentString = gdprConsentString;
    }

    public boolean isTestModeEnabled() {
        return testModeEnabled;
    }

    public void setTestModeEnabled(boolean testModeEnabled) {
        this.testModeEnabled = testModeEnabled;
    }

    /**
     * When set before initialize, the HTTP client logs every request and response.
     */
    public boolean isDebugModeEnabled() {
        return debugModeEnabled;
    }

    public void setDebugModeEnabled(boolean debugModeEnabled) {
        this.debugModeEnabled = debugModeEnabled;
    }
}
