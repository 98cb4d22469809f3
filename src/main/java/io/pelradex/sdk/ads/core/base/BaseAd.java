/*
 * Common state for an ad format: the provider and placement IDs given at construction, the AdData
 * once a subclass has one, and loading and loaded flags. Subclasses implement load and show. This
 * class never sets the flags itself; they change only through the setters, which other classes
 * such as a web view client also call.
 */
package io.pelradex.sdk.ads.core.base;

import io.pelradex.sdk.ads.providers.AdProvider;

public abstract class BaseAd {

    protected boolean isLoaded;

    protected boolean isLoading;

    protected String[] placementIds;

    protected AdProvider provider;

    /**
     * Null until a subclass assigns it, since no setter exists here.
     */
    protected AdData adData;

    public BaseAd(AdProvider provider, String[] placementIds) {
        this.placementIds = placementIds;
        this.provider = provider;
    }

    public abstract void load();

    public abstract void show();

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public AdData getAdData() {
        return adData;
    }

    public String[] getPlacementIds() {
        return placementIds;
    }

    public AdProvider getProvider() {
        return provider;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setPlacementIds(String[] placementIds) {
        this.placementIds = placementIds;
    }
}
