package io.pelradex.sdk.ads.core.api;

import io.pelradex.sdk.ads.core.base.AdData;
import io.pelradex.sdk.ads.core.network.PelradexAdsHttpClient;
import io.pelradex.sdk.ads.core.parser.PelradexAdsParserFactory;
import io.pelradex.sdk.ads.core.request.BaseRequest;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.ads.utils.error.PelradexAdsException;
import io.reactivex.Observable;

public class PelradexAdsApiClient {

	private PelradexAdsHttpClient pelradexAdsHttpClient;
	private PelradexAdsParserFactory pelradexAdsParserFactory;

	public PelradexAdsApiClient(PelradexAdsHttpClient pelradexAdsHttpClient,
	                            PelradexAdsParserFactory pelradexAdsParserFactory) {
		this.pelradexAdsHttpClient = pelradexAdsHttpClient;
		this.pelradexAdsParserFactory = pelradexAdsParserFactory;
	}

	/**
	 * Parses the HTTP response with the parser for the request's provider and ad type. A
	 * PelradexAdsException passes through unchanged, so its error code reaches the caller. Any
	 * other failure becomes ConnectionError.
	 */
	public Observable<AdData> loadAd(BaseRequest baseRequest) {
		return pelradexAdsHttpClient
				.loadRequest(baseRequest)
				.map(response -> pelradexAdsParserFactory
						.getPelradexAdParser(baseRequest.getAdProvider())
						.parseResponse(response, baseRequest.getAdType()))
				.onErrorResumeNext(throwable -> {
					return (throwable instanceof PelradexAdsException) ?
							Observable.error(throwable) :
							Observable.error(new PelradexAdsException(ErrorCodes.ConnectionError));
				});
	}
}
