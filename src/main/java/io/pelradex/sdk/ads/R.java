package io.pelradex.sdk.ads;

public final class R {
    public static final class layout {
        public static final int activity_pelradex_ads = io.pelradex.sdk.ads.internal.R.layout.activity_pelradex_ads;
    }

    public static final class id {
        public static final int htmlCloseButton = io.pelradex.sdk.ads.internal.R.id.htmlCloseButton;
        public static final int htmlCountdownTextView = io.pelradex.sdk.ads.internal.R.id.htmlCountdownTextView;
        public static final int htmlLayout = io.pelradex.sdk.ads.internal.R.id.htmlLayout;
        public static final int htmlWebView = io.pelradex.sdk.ads.internal.R.id.htmlWebView;
        public static final int privacyPolicy = io.pelradex.sdk.ads.internal.R.id.privacyPolicy;
        public static final int privacyPolicyImage = io.pelradex.sdk.ads.internal.R.id.privacyPolicyImage;
        public static final int privacyPolicyText = io.pelradex.sdk.ads.internal.R.id.privacyPolicyText;
        public static final int staticCountdownTextView = io.pelradex.sdk.ads.internal.R.id.staticCountdownTextView;
        public static final int staticImageCloseButton = io.pelradex.sdk.ads.internal.R.id.staticImageCloseButton;
        public static final int staticImageLayout = io.pelradex.sdk.ads.internal.R.id.staticImageLayout;
        public static final int staticImageView = io.pelradex.sdk.ads.internal.R.id.staticImageView;
        public static final int vastCloseButton = io.pelradex.sdk.ads.internal.R.id.vastCloseButton;
        public static final int vastCountdownTextView = io.pelradex.sdk.ads.internal.R.id.vastCountdownTextView;
        public static final int vastLayout = io.pelradex.sdk.ads.internal.R.id.vastLayout;
        public static final int vastPlayer = io.pelradex.sdk.ads.internal.R.id.vastPlayer;
        public static final int videoCloseButton = io.pelradex.sdk.ads.internal.R.id.videoCloseButton;
        public static final int videoCountdownTextView = io.pelradex.sdk.ads.internal.R.id.videoCountdownTextView;
        public static final int videoLayout = io.pelradex.sdk.ads.internal.R.id.videoLayout;
        public static final int videoPlayer = io.pelradex.sdk.ads.internal.R.id.videoPlayer;
        public static final int videoPlayerClickButton = io.pelradex.sdk.ads.internal.R.id.videoPlayerClickButton;
    }

    public static final class drawable {
        public static final int ic_close = io.pelradex.sdk.ads.internal.R.drawable.ic_close;
        public static final int ic_improve_digital = io.pelradex.sdk.ads.internal.R.drawable.ic_improve_digital;
        public static final int ic_info = io.pelradex.sdk.ads.internal.R.drawable.ic_info;
    }
}
