/*
 * An ImageView sized to fill its parent downloads an ad image with Picasso and reports the
 * download result, and taps on itself, through an optional ImageAdViewStateListener. Every
 * callback checks the listener for null. destroy() only clears the listener, so a download still
 * in progress completes but its result is no longer reported.
 */
package io.pelradex.sdk.ads.core.ui;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.ads.utils.error.PelradexAdsException;

public class ImageAdView extends ImageView {

    private ImageAdViewStateListener imageAdViewStateListener;

    public ImageAdView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (imageAdViewStateListener != null) {
                imageAdViewStateListener.onAdClicked();
            }
        });
    }

    public void destroy() {
        imageAdViewStateListener = null;
    }

    public void loadImage(String imageUrl) {
        // The URL string is parsed to a Uri for Picasso. Any download failure is reported as
        // AssetDownload, and the original exception is not passed on.
        Picasso.get().load(Uri.parse(imageUrl)).into(this, new Callback() {
            @Override
            public void onError(Exception e) {
                if (imageAdViewStateListener != null) {
                    imageAdViewStateListener.onImageLoadError(new PelradexAdsException(ErrorCodes.AssetDownload));
                }
            }

            @Override
            public void onSuccess() {
                if (imageAdViewStateListener != null) {
                    imageAdViewStateListener.onImageLoadSuccess();
                }
            }
        });

    }

    public void setImageAdViewStateListener(ImageAdViewStateListener imageAdViewStateListener) {
        this.imageAdViewStateListener = imageAdViewStateListener;
    }


    public interface ImageAdViewStateListener {
        void onImageLoadSuccess();

        void onImageLoadError(PelradexAdsException e);

        void onAdClicked();
    }
}
