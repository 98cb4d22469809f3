/*
 * Callback that receives the provider statuses when SDK initialization finishes; the list can be
 * empty when setup fails.
 */
package io.pelradex.sdk.ads.providers.init;

import java.util.ArrayList;

public interface OnPelradexAdsInitializationCompleted {

    void onInitializationCompleted(ArrayList<InitializationStatus> initializationStatus);
}
