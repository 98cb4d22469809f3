/*
 * Every ad request carries a context, ad type, request type, listener and provider, all set once
 * by the constructor. Subclasses supply the endpoint through getUrl(). Only the ad type, request
 * type and provider have public getters, so the context and listener are reached only from
 * subclasses.
 */
package io.pelradex.sdk.ads.core.request;

import android.content.Context;

import io.pelradex.sdk.ads.providers.AdProvider;

public abstract class BaseRequest {

    protected Context context;
    protected AdType adType;
    protected RequestType requestType;
    protected RequestListener requestListener;
    protected AdProvider adProvider;


    public BaseRequest(Context context, AdType adType, RequestType requestType, RequestListener requestListener, AdProvider adProvider) {
        this.context = context;
        this.adType = adType;
        this.requestType = requestType;
        this.requestListener = requestListener;
        this.adProvider = adProvider;
    }

    public AdProvider getAdProvider() {
        return adProvider;
    }

    public AdType getAdType() {
        return adType;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public abstract String getUrl();
}
