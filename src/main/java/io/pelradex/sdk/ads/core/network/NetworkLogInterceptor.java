package io.pelradex.sdk.ads.core.network;

import io.pelradex.sdk.ads.core.request.BaseRequest;
import io.pelradex.sdk.ads.utils.logging.LoggingUtilAds;

/**
 * Logs request, response and error details only when debug mode was enabled at construction.
 */
public class NetworkLogInterceptor {
    private LoggingUtilAds loggingUtilAds;
    private boolean isDebugModeEnabled;

    public NetworkLogInterceptor(LoggingUtilAds loggingUtilAds, boolean isDebugModeEnabled) {
        this.loggingUtilAds = loggingUtilAds;
        this.isDebugModeEnabled = isDebugModeEnabled;
    }

    String logMessageQueryParams(String[] urlParts) {
        // Check the query string parameters of the url
        if(urlParts.length == 2) {
            String[] queryParamParts = urlParts[1].split("&");

            StringBuilder logMessage = new StringBuilder();
            logMessage.append("QueryParameters: \n");

            for(String queryParamPart : queryParamParts) {
                String[] queryParamKeyValuePair = queryParamPart.split("=");
                if (queryParamKeyValuePair.length == 1) {
                    logMessage.append(queryParamKeyValuePair[0]);
                    logMessage.append(" :  ");
                    logMessage.append("\n");
                } else if(queryParamKeyValuePair.length == 2) {
                    logMessage.append(queryParamKeyValuePair[0]);
                    logMessage.append(" : ");
                    logMessage.append(queryParamKeyValuePair[1]);
                    logMessage.append("\n");
                }
            }

            return logMessage.toString();
        } else {
            return "No QueryParameters";
        }
    }

    public void onError(int statusCode, String errorMessage, BaseRequest request) {
        // If debug mode is not enabled
        if(!isDebugModeEnabled) {
            return;
        }

        // Only the part before "?" is logged here, so query values appear only in the request log.
        String[] urlParts = request.getUrl().split("\\?");

        // Log status code and request url
        loggingUtilAds.debug("<-- " + statusCode + "  " + urlParts[0]);

        // Log the error message
        loggingUtilAds.debug("Error: " + errorMessage);

        loggingUtilAds.debug("<-- END HTTP");
    }

    public void onRequest(BaseRequest request) {
        // If debug mode is not enabled
        if(!isDebugModeEnabled) {
            return;
        }

        // Split url from query string parameters
        String[] urlParts = request.getUrl().split("\\?");
        loggingUtilAds.debug("--> GET " + urlParts[0]);

        // Log query parameters
        loggingUtilAds.debug(logMessageQueryParams(urlParts));

        loggingUtilAds.debug("--> END GET");
    }

    public void onResponse(int statusCode, String result, BaseRequest request) {
        // If debug mode is not enabled
        if(!isDebugModeEnabled) {
            return;
        }

        // Split url from query string parameters
        String[] urlParts = request.getUrl().split("\\?");

        // Log status code and request url
        loggingUtilAds.debug("<-- " + statusCode + " " + urlParts[0]);

        // Log response text
        loggingUtilAds.debug("Response: " + result);
    }
}
