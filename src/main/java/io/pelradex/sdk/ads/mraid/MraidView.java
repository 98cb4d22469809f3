/*
 * View that renders MRAID ad HTML and lets MraidController load markup and receive events.
 */
package io.pelradex.sdk.ads.mraid;

import android.content.Context;
import android.view.View;

public interface MraidView {
    void setMraidViewEventListener(MraidViewListener mraidViewEventListener);

    void loadHtmlAdData(String data);

    Context getContext();

    View getView();

    void destroy();
}
