/*
 * A ViewGroup that renders a banner's ad data and places itself on the Activity's decor root view.
 * loadAd sizes and positions the view, keeps one RelativeLayout child, asks the presenter factory
 * for a presenter that turns the ad data into a view, and overlays a privacy badge. Presenter
 * results and attach, hide and click events are forwarded to the BannerAdViewStateListener.
 * Attach, show, hide and destroy run their work through runOnUiThread. The context is cast to
 * Activity throughout, so it must be one.
 */
package io.pelradex.sdk.ads.core.banner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.pelradex.sdk.ads.PelradexAds;
import io.pelradex.sdk.ads.R;
import io.pelradex.sdk.ads.core.banner.presenter.BannerAdsPresenter;
import io.pelradex.sdk.ads.core.base.AdData;
import io.pelradex.sdk.ads.core.base.web.AdHtmlProcessor;
import io.pelradex.sdk.ads.core.base.web.AdWebChromeClient;
import io.pelradex.sdk.ads.core.base.web.AdWebView;
import io.pelradex.sdk.ads.core.base.web.AdWebViewClient;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.device.DensityUtil;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.ads.utils.error.PelradexAdsException;

public class BannerAdView extends ViewGroup implements BannerAdsPresenter.BannerAdsPresenterListener {

	protected AdWebView adWebView;
	protected BannerAdSize adSize;
	protected BannerAdPosition adPosition;
	protected BannerAdListener adListener;
	protected ImageView staticImageView;

	/**
	 * Nulled by destroy, so callbacks arriving after teardown go nowhere.
	 */
	BannerAdViewStateListener bannerAdViewStateListener;

	private Context context;
	/**
	 * Generated once per view. attachToRootView sets it as this view's id so isAttachedToRootView
	 * can find it with findViewById.
	 */
	private int bannerAdViewId = View.generateViewId();
	/**
	 * The single child of this view, created on the first loadAd and reused afterwards. It holds
	 * the presenter's view at index 0 with the privacy badge above it.
	 */
	private RelativeLayout viewLayout;
	private RelativeLayout privacyPolicy;
	private TextView privacyPolicyText;
	private ImageView privacyPolicyImage;

	private BannerAdsPresenter bannerAdsPresenter;

	public BannerAdView(Context context) {
		super(context);
		this.context = context;
	}

	public BannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	/**
	 * Empties the layout, then destroys the presenter so its callbacks stop. viewLayout must be
	 * non-null, and each caller either checks this or catches the NullPointerException.
	 */
	private void cleanup() {
		viewLayout.removeAllViews();
		if (bannerAdsPresenter != null) {
			bannerAdsPresenter.destroy();
			bannerAdsPresenter = null;
		}
	}

	/**
	 * Builds a badge in the bottom-left corner, 5dp in from each edge, with a 16dp icon and 10sp
	 * white shadowed text to its end. Drawables come from the SDK context cast to Activity. A
	 * click opens the provider's link with ACTION_VIEW. A missing browser or a null only prints a
	 * stack trace.
	 */
	private void configurePrivacyPolicy(AdProvider provider, RelativeLayout containerLayout) {
		RelativeLayout.LayoutParams privacyPolicyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		                                                                                  RelativeLayout.LayoutParams.WRAP_CONTENT);
		privacyPolicyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		privacyPolicyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		privacyPolicyParams.leftMargin = DensityUtil.dpToPx(context, 5);
		privacyPolicyParams.bottomMargin = DensityUtil.dpToPx(context, 5);

		privacyPolicy = new RelativeLayout(context);
		privacyPolicy.setLayoutParams(privacyPolicyParams);

		int privacyPolicyImageViewId = View.generateViewId();

		RelativeLayout.LayoutParams privacyPolicyImageParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 16),
		                                                                                       DensityUtil.dpToPx(context, 16));
		privacyPolicyImage = new ImageView(context);
		privacyPolicyImage.setId(privacyPolicyImageViewId);
		privacyPolicyImage.setLayoutParams(privacyPolicyImageParams);

		RelativeLayout.LayoutParams privacyPolicyTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		                                                                                      RelativeLayout.LayoutParams.WRAP_CONTENT);
		privacyPolicyTextParams.addRule(RelativeLayout.END_OF, privacyPolicyImageViewId);
		privacyPolicyTextParams.leftMargin = DensityUtil.dpToPx(context, 5);

		privacyPolicyText = new TextView(context);
		privacyPolicyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		privacyPolicyText.setTextColor(Color.WHITE);
		privacyPolicyText.setShadowLayer(2, 1.5f, 1.3f, Color.BLACK);
		privacyPolicyText.setGravity(Gravity.CENTER_VERTICAL);
		privacyPolicyText.setLayoutParams(privacyPolicyTextParams);

		// Resources come from the PelradexAds context, not this view's own context.
		Activity activity = (Activity) PelradexAds.getInstance().getContext();
		Resources res;
		Drawable imageDrawable = null;
		String linkUrl = "https://privacy.example/mobile-apps-privacy-policy.html";

		switch (provider) {
			case IMPROVE_DIGITAL:
				res = activity.getResources();
				imageDrawable = res.getDrawable(R.drawable.ic_improve_digital);
				linkUrl = "https://www.improvedigital.com/privacy-policy/";
				break;
			default:
				res = activity.getResources();
				imageDrawable = res.getDrawable(R.drawable.ic_close);
		}

		// The text is empty, so the badge shows only the icon.
		privacyPolicyText.setText("");
		privacyPolicyImage.setBackground(imageDrawable);
		// Copied to a final local because linkUrl is reassigned in the switch and the anonymous
		// listener can only capture an effectively final variable.
		String finalLinkUrl = linkUrl;
		privacyPolicy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalLinkUrl));
					context.startActivity(browserIntent);
				} catch (NullPointerException | ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		privacyPolicy.addView(privacyPolicyImage);
		privacyPolicy.addView(privacyPolicyText);
		containerLayout.addView(privacyPolicy);
		// Added after renderAd has run. The presenter's view is later inserted at index 0, so it
		// stays beneath the badge.
		privacyPolicy.bringToFront();
	}

	/**
	 * Builds a full-size AdWebView inside the container and loads the processed adm markup as
	 * UTF-8 HTML. The web view client receives the banner and the tracker.
	 */
	private void loadHTML(BannerAd bannerAd, RelativeLayout containerLayout) {
		adWebView = new AdWebView(context, this);
		adWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		adWebView.requestLayout();
		containerLayout.addView(adWebView);

		String data = AdHtmlProcessor.processAdHtml(bannerAd.getAdData().getAdm());

		adWebView.setWebViewClient(new AdWebViewClient((Activity) context,
		                                               true,
		                                               null,
		                                               bannerAd,
		                                               PelradexAds.getPelradexAdsTracker()));
		adWebView.setWebChromeClient(new AdWebChromeClient());
		adWebView.setHorizontalScrollBarEnabled(false);
		adWebView.setVerticalScrollBarEnabled(false);
		adWebView.loadDataWithBaseURL("https://ad.360yield.com/",
		                              data, "text/html", "UTF-8", null);
	}

	/**
	 * The factory picks a presenter from the ad data. Null means an unsupported ad type and is
	 * reported to the state listener as InvalidAdType, which ends the banner's load. Results come
	 * back through onAdLoaded and onAdError.
	 */
	private void renderAd(final AdData adData) {
		bannerAdsPresenter = PelradexAds.getBannerAdPresenterFactory()
		                          .createPelradexAdsPresenter(context,
												adData,
												PelradexAds.getBannerAdViewFactory());
		if (bannerAdsPresenter != null) {
			bannerAdsPresenter.setListener(this);
			bannerAdsPresenter.load();
		} else {
			bannerAdViewStateListener.onAdError(new PelradexAdsException(ErrorCodes.InvalidAdType));
		}
	}

	/**
	 * On the UI thread, adds this view to the decor root, sets the generated id, brings it to the
	 * front and reports it visible. A null root is reported as onFailToAttachToRootView. The
	 * listener is read into a local so a null written by destroy cannot slip in between the check
	 * and the call.
	 */
	public void attachToRootView() {
		Activity activity = (Activity) context;

		activity.runOnUiThread(() -> {
			ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();

			if (rootView == null) {
				BannerAdViewStateListener stateListener = bannerAdViewStateListener;
				if (stateListener != null) {
					stateListener.onFailToAttachToRootView();
				}
				return;
			}

			setId(bannerAdViewId);
			rootView.addView(this);
			bringToFront();
			setVisibility(VISIBLE);

			BannerAdViewStateListener stateListener = bannerAdViewStateListener;
			if (stateListener != null) {
				stateListener.onAdViewVisible();
			}
		});
	}

	/**
	 * The listener is cleared immediately on the calling thread, so no callback follows. The
	 * removal work runs later on the UI thread, and any exception there is printed rather than
	 * thrown.
	 */
	public void destroy() {
		bannerAdViewStateListener = null;
		Activity activity = (Activity) context;

		activity.runOnUiThread(() -> {
			try {
				removeAllViews();
				ViewGroup parent = (ViewGroup) getParent();
				if (parent != null) {
					parent.removeView(this);
				}
				// The presenter is destroyed too, which stops its content and drops its callbacks.
				if (viewLayout != null) {
					cleanup();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});

	}

	/**
	 * The view stays attached while GONE, so a later show takes the makeVisible path.
	 */
	public void hide() {
		Activity activity = (Activity) context;

		activity.runOnUiThread(() -> {
			setVisibility(GONE);
			BannerAdViewStateListener stateListener = bannerAdViewStateListener;
			if (stateListener != null) {
				stateListener.onAdViewHide();
			}
		});
	}

	/**
	 * Runs on the caller's thread. Returns true if the generated id is found in the Activity or if
	 * the parent is the decor root, and false if the root is null.
	 */
	public boolean isAttachedToRootView() {
		boolean isAttachedToRootView = false;

		Activity activity = (Activity) context;

		ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();

		if (rootView == null) {
			return isAttachedToRootView;
		}

		if (activity.findViewById(bannerAdViewId) != null) {
			isAttachedToRootView = true;
		} else if (getParent() != null && getParent() == rootView) {
			isAttachedToRootView = true;
		}

		return isAttachedToRootView;
	}

	/**
	 * Layout params use the ad size in pixels. TOP gives Gravity.TOP, and any other position gives
	 * BOTTOM; both are combined with CENTER_HORIZONTAL. Example: TOP yields Gravity.TOP |
	 * CENTER_HORIZONTAL.
	 */
	protected void loadAd(BannerAd bannerAd, BannerAdSize adSize,
	                      BannerAdPosition adPosition, BannerAdListener adListener) {
		this.adSize = adSize;
		this.adPosition = adPosition;
		this.adListener = adListener;

		int layoutGravity = adPosition == BannerAdPosition.TOP ? Gravity.TOP : Gravity.BOTTOM;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(adSize.getWidthInPixels(context),
		                                                                     adSize.getHeightInPixels(context),
		                                                                     layoutGravity | Gravity.CENTER_HORIZONTAL);

		setLayoutParams(layoutParams);

		// we only want one main child
		if (viewLayout == null) {
			viewLayout = new RelativeLayout(context);
			viewLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			addView(viewLayout);
		} else {
			// On a reload the old content and presenter are discarded before the new ad renders.
			try {
				cleanup();
			} catch (NullPointerException ignored) {
			}
		}

		// The presenter's view arrives later through onAdLoaded, while the badge is added at once.
		renderAd(bannerAd.getAdData());
		configurePrivacyPolicy(bannerAd.getProvider(), viewLayout);
	}

	public void makeVisible() {
		Activity activity = (Activity) context;

		activity.runOnUiThread(() -> {
			setVisibility(VISIBLE);
			BannerAdViewStateListener stateListener = bannerAdViewStateListener;
			if (stateListener != null) {
				stateListener.onAdViewVisible();
			}
		});
	}

	@Override
	public void onAdClicked(BannerAdsPresenter bannerAdsPresenter) {
		if (bannerAdViewStateListener != null) {
			bannerAdViewStateListener.onAdClicked();
		}
	}

	@Override
	public void onAdError(BannerAdsPresenter bannerAdsPresenter, PelradexAdsException pelradexAdsException) {
		if (bannerAdViewStateListener != null) {
			bannerAdViewStateListener.onAdError(pelradexAdsException);
		}
	}

	/**
	 * Index 0 keeps the ad content beneath the badge that loadAd already added. viewLayout exists
	 * here because loadAd creates it before any presenter is built.
	 */
	@Override
	public void onAdLoaded(BannerAdsPresenter bannerAdsPresenter, View loadedView) {
		this.viewLayout.addView(loadedView, 0);
		if (bannerAdViewStateListener != null) {
			bannerAdViewStateListener.onAdLoaded();
		}
	}

	/**
	 * Centers only the first child in this view's bounds. Example: a 320px-wide view with a 300px
	 * child gives childLeft = (320 - 300) / 2 = 10.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final View child = getChildAt(0);
		if (child != null && child.getVisibility() != GONE) {
			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();
			final int childLeft = (r - l - childWidth) / 2;
			final int childTop = (b - t - childHeight) / 2;
			child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
		}
	}

	/**
	 * Measures from the first child when it is visible; otherwise falls back to the ad size in
	 * pixels, or 0 with no size. The result is raised to the suggested minimum, then resolved
	 * against the parent's specs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		final View child = getChildAt(0);
		if (child != null && child.getVisibility() != GONE) {
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			width = child.getMeasuredWidth();
			height = child.getMeasuredHeight();
		} else {
			if (adSize != null) {
				width = adSize.getWidthInPixels(context);
				height = adSize.getHeightInPixels(context);
			}
		}

		width = Math.max(width, getSuggestedMinimumWidth());
		height = Math.max(height, getSuggestedMinimumHeight());
		setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
	}

	/**
	 * Only affects the measure fallback until the next loadAd replaces it.
	 */
	public void setAdSize(BannerAdSize adSize) {
		this.adSize = adSize;
	}

	public void setBannerAdViewStateListener(BannerAdViewStateListener bannerAdViewStateListener) {
		this.bannerAdViewStateListener = bannerAdViewStateListener;
	}

	/**
	 * Callbacks from the view to its owning BannerAd, which registers itself in its constructor.
	 */
	interface BannerAdViewStateListener {
		void onAdViewVisible();
		void onAdViewHide();
		void onAdError(PelradexAdsException pelradexAdsException);
		void onAdLoaded();
		void onAdClicked();
		void onFailToAttachToRootView();
	}
}
