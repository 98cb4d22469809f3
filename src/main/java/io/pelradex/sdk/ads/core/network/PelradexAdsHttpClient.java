/*
 * Runs HTTPS GET requests and exposes each one as an RxJava Observable. loadRequest wraps
 * makeRequestCall, which logs through the NetworkLogInterceptor before and after the call. A 200
 * body is read by readInputStreamToString. Other statuses either give an empty string or throw a
 * ConnectException, and any exception thrown goes to the emitter's onError.
 */
package io.pelradex.sdk.ads.core.network;

import io.pelradex.sdk.ads.core.request.BaseRequest;
import io.pelradex.sdk.ads.utils.logging.LoggingUtilAds;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

public class PelradexAdsHttpClient {

    /**
     * Receives onRequest before each call, then either onResponse or onError with the status code.
     */
    private NetworkLogInterceptor networkLogInterceptor;

    public PelradexAdsHttpClient(NetworkLogInterceptor networkLogInterceptor) {
        this.networkLogInterceptor = networkLogInterceptor;
    }

    private String makeRequestCall(BaseRequest request) throws IOException {
        HttpsURLConnection urlConnection = null;

        try {
            this.networkLogInterceptor.onRequest(request);

            String requestUrl = request.getUrl();
            // A null or empty url is logged as a 400 and raises NullPointerException before any
            // connection is opened; loadRequest passes that exception on to onError.
            if(requestUrl == null || requestUrl.isEmpty()) {
                this.networkLogInterceptor.onError(HttpsURLConnection.HTTP_BAD_REQUEST, "Request url is null or empty. Canceling request", request);
                throw new NullPointerException();
            }

            // Make request
            URL url = new URL(requestUrl);
            urlConnection = (HttpsURLConnection)url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(8000); // 8 seconds
            urlConnection.setConnectTimeout(4000); // 4 seconds
            urlConnection.setDoInput(true);
            // getResponseCode sends the request and blocks until a status arrives. Timeouts and
            // connect failures throw IOException here.
            int statusCode = urlConnection.getResponseCode();

            // 200 represents HTTP OK
            if (statusCode == HttpsURLConnection.HTTP_OK) {
                String result = readInputStreamToString(urlConnection);
                this.networkLogInterceptor.onResponse(statusCode, result, request);
                return result;
            } else {
                InputStream errorStream = urlConnection.getErrorStream();
                // The "\\Z" delimiter makes next() return the rest of the stream as a single
                // token. A status without a body, such as 204, has no error stream, and an empty
                // body has no token: both give an empty message.
                Scanner s = new Scanner(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])).useDelimiter("\\Z");
                String errorMessage = s.hasNext() ? s.next() : "";

                this.networkLogInterceptor.onError(statusCode, errorMessage, request);

                // Only 502, 503 and 504 become errors, as a ConnectException carrying the body
                // after a newline. A 401 and any unlisted status, such as 404, return an empty
                // string.
                switch (statusCode) {
                    case HttpsURLConnection.HTTP_UNAUTHORIZED:
                        return "";
                    case HttpsURLConnection.HTTP_BAD_GATEWAY:
                    case HttpsURLConnection.HTTP_UNAVAILABLE:
                    case HttpsURLConnection.HTTP_GATEWAY_TIMEOUT:
                        throw new ConnectException("\n" + errorMessage);
                }
            }

            // Callers cannot tell a handled non-200 status apart from a 200 with an empty body,
            // since both give an empty string.
            return "";
        } finally {
            // Close connection if it is opened
            if (urlConnection != null) {
                try {
                    // Disconnect runs on every path, including thrown ones. Its own exceptions are
                    // printed and dropped so they do not replace the result or the original
                    // exception.
                    urlConnection.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Lines are joined without separators, so a body "a\nb" becomes "ab". Any read failure returns
     * null instead of throwing, so a 200 response can give a null result.
     */
    private String readInputStreamToString(HttpURLConnection connection) {
        String result = null;
        StringBuilder sb = new StringBuilder();
        InputStream is = null;

        try {
            is = new BufferedInputStream(connection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine = "";
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }
            result = sb.toString();
        } catch (Exception e) {
            LoggingUtilAds.i("Error reading InputStream");
            result = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LoggingUtilAds.i("Error closing InputStream");
                }
            }
        }
        return result;
    }

    public Observable<String> loadRequest(BaseRequest request) {

        // The request runs only when a subscriber subscribes, once per subscription, on whatever
        // thread subscribeOn selects.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    // Call http request
                    String response = makeRequestCall(request);
                    // Emit response as result
                    emitter.onNext(response);
                    // A successful call emits exactly one value and then completes.
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        });
    }
}
