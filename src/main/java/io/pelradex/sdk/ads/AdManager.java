/*
 * Keeps one process-wide flag for whether a full screen ad covers the app, and builds
 * indeterminate progress spinners for the wait. The caller must add the returned view to its own
 * layout, because these methods only create and configure the spinner.
 */
package io.pelradex.sdk.ads;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Holds whether a full screen ad covers the app, and gives the wait spinners shown meanwhile.
 */
public class AdManager {

    /**
     * Created lazily under the class lock in getInstance, so every caller shares one flag.
     */
    private static AdManager instance;

    /**
     * Set to true by AdMobManager just before it starts the ad activity.
     */
    public boolean isFullScreenAdShowing;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public View showAdvanceSpinner(Activity activity) {
        return centred(new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge));
    }

    public View showBasicSpinner(Activity activity) {
        return centred(new ProgressBar(activity));
    }

    /**
     * The layout params only take effect when the spinner is added to a RelativeLayout, so the
     * centring rule holds only inside such a parent.
     */
    private View centred(ProgressBar spinner) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                             RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        spinner.setLayoutParams(params);
        spinner.setIndeterminate(true);
        return spinner;
    }
}
