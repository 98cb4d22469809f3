package io.pelradex.sdk.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.danikula.videocache.HttpProxyCacheServer;
import com.squareup.picasso.Picasso;

import io.pelradex.sdk.ads.core.api.PelradexAdsApiClient;
import io.pelradex.sdk.ads.core.banner.presenter.BannerAdPresenterFactory;
import io.pelradex.sdk.ads.core.banner.presenter.BannerAdViewFactory;
import io.pelradex.sdk.ads.core.network.PelradexAdsHttpClient;
import io.pelradex.sdk.ads.core.network.NetworkLogInterceptor;
import io.pelradex.sdk.ads.core.parser.PelradexAdsParser;
import io.pelradex.sdk.ads.core.parser.PelradexAdsParserFactory;
import io.pelradex.sdk.ads.core.tracking.PelradexAdsTracker;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.providers.improvedigital.ImproveDigitalAdsParser;
import io.pelradex.sdk.ads.providers.improvedigital.ImproveDigitalProvider;
import io.pelradex.sdk.ads.providers.init.BaseAdProviderInit;
import io.pelradex.sdk.ads.providers.init.InitializationStatus;
import io.pelradex.sdk.ads.providers.init.OnPelradexAdsInitializationCompleted;
import io.pelradex.sdk.ads.reactivex.schedulers.PelradexAdsRxSchedulers;
import io.pelradex.sdk.ads.utils.device.DeviceInfo;
import io.pelradex.sdk.ads.utils.externalappintent.ExternalAppIntentHandler;
import io.pelradex.sdk.ads.utils.file.FileUtils;
import io.pelradex.sdk.ads.utils.logging.LoggingUtilAds;
import io.pelradex.sdk.ads.utils.settings.Settings;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The type Pelradex Ads.
 */
public class PelradexAds {

    /**
     * Written only inside the lock in initialize and read without it in getInstance, so volatile
     * is what lets other threads see the fully built instance.
     */
    private static volatile PelradexAds mInstance;

    private static final Object lock = new Object();

    private static BannerAdPresenterFactory bannerAdPresenterFactory;

    private static BannerAdViewFactory bannerAdViewFactory;

    private static ExternalAppIntentHandler externalAppIntentHandler;

    private static PelradexAdsApiClient pelradexAdsApiClient;

    private static PelradexAdsHttpClient pelradexAdsHttpClient;

    private static PelradexAdsParserFactory pelradexAdsParserFactory;

    private static PelradexAdsRxSchedulers pelradexAdsRxSchedulers;

    private static PelradexAdsTracker pelradexAdsTracker;

    private static LoggingUtilAds loggingUtilAds;

  private static NetworkLogInterceptor networkLogInterceptor;

    protected Context context;

    private HttpProxyCacheServer videoProxyCache;

    private ArrayList<InitializationStatus> initializationStatus = new ArrayList<>();

    private Settings settings = new Settings();

    private boolean isInitialized;


    /**
     * Only reached from initialize under the lock, and only while mInstance is null, so it runs at
     * most once per process.
     */
    private PelradexAds(Context ctx) {
        // Any non-Activity context, such as the application context, is rejected. The exception
        // propagates out of initialize and mInstance stays null.
        if (ctx instanceof Activity) {
            this.context = ctx;
            // Picasso accepts a singleton instance only once per process, so this call must not
            // move anywhere that can run twice.
            Picasso.setSingletonInstance(new Picasso.Builder(ctx).build());
        } else {
            throw new IllegalArgumentException("Context needs to be of Activity type");
        }
    }

    /**
     * Gets banner ad presenter factory.
     *
     * @return the banner ad presenter factory
     */
    public static BannerAdPresenterFactory getBannerAdPresenterFactory() {
        return bannerAdPresenterFactory;
    }

    /**
     * Gets banner ad view factory.
     *
     * @return the banner ad view factory
     */
    public static BannerAdViewFactory getBannerAdViewFactory() {
        return bannerAdViewFactory;
    }

    /**
     * Gets external app intent handler.
     *
     * @return the external app intent handler
     */
    public static ExternalAppIntentHandler getExternalAppIntentHandler() {
        return externalAppIntentHandler;
    }

    /**
     * Gets pelradex ads api client.
     *
     * @return the pelradex ads api client
     */
    public static PelradexAdsApiClient getPelradexAdsApiClient() {
        return pelradexAdsApiClient;
    }

    /**
     * Gets pelradex ads http client.
     *
     * @return the pelradex ads http client
     */
    public static PelradexAdsHttpClient getPelradexAdsHttpClient() {
        return pelradexAdsHttpClient;
    }

    /**
     * Gets pelradex ads parser factory.
     *
     * @return the pelradex ads parser factory
     */
    public static PelradexAdsParserFactory getPelradexAdsParserFactory() {
        return pelradexAdsParserFactory;
    }

    /**
     * Gets pelradex ads rx schedulers.
     *
     * @return the pelradex ads rx schedulers
     */
    public static PelradexAdsRxSchedulers getPelradexAdsRxSchedulers() {
        return pelradexAdsRxSchedulers;
    }

    /**
     * Gets pelradex ads tracker.
     *
     * @return the pelradex ads tracker
     */
    public static PelradexAdsTracker getPelradexAdsTracker() {
        return pelradexAdsTracker;
    }

    /**
     * This method use for get instance of Pelradex Ads Module
     *
     * @return the Pelradex Ads Module instance, or null if it was not initialized
     */
    public static PelradexAds getInstance() {
        // Null before initialize has been called, after a null context, or when the constructor
        // threw. Callers must handle null.
        if (mInstance == null) {
            Log.e("PelradexAds", "Ads module was not initialized correctly. Make sure you first call initialize(...) before using the instance.");
        }
        return mInstance;
    }

    /**
     * Gets pelradex ads logging util.
     *
     * @return the pelradex ads logging util
     */
    public static LoggingUtilAds getLoggingUtilAds() {
        return loggingUtilAds;
    }

    /**
     * This method is used for initializing Ads Module
     *
     * @param ctx         the activity context instance used for initializing Ads module
     * @param adNetworkInitializations Additional ad network initialization to support
     * @param settings   the settings instance. This can be overridden at a later stage with setSettings
     * @param initListener the listener notified when initialization has completed
     */
    public static void initialize(Context ctx, ArrayList<BaseAdProviderInit> adNetworkInitializations, final Settings settings, OnPelradexAdsInitializationCompleted initListener) {

        // A null context creates no instance, so getInstance keeps returning null.
        if (ctx == null) {
            LoggingUtilAds.e("Ads module cannot be initialized. Context is null.");
            return;
        }

        synchronized (lock) {
            if (mInstance == null) {
                // The instance is assigned before initializePelradexAds runs, because
                // initializeAdNetworks reaches it through getInstance() on a background thread.
                mInstance = new PelradexAds(ctx);
                mInstance.initializePelradexAds(settings, adNetworkInitializations, initListener);
            } else {
                LoggingUtilAds.w("Ads module instance already created. Initialize method was already called.");
            }
        }
    }

    /**
     * Emits no items and only completes or errors. Only ImproveDigitalProvider.Init entries are
     * acted on; other entries are skipped. A null list throws inside the try and is reported
     * through onError.
     */
    private Observable<String> initializeAdNetworks(final ArrayList<BaseAdProviderInit> adNetworksInit) {
      return Observable.create(new ObservableOnSubscribe<String>() {
        @Override public void subscribe(ObservableEmitter<String> emitter) {
          try {
            for (int i = 0; i < adNetworksInit.size(); i++) {
              if (adNetworksInit.get(i) instanceof ImproveDigitalProvider.Init) {
                InitializationStatus initStatus = ImproveDigitalProvider.initializeImproveDigital((ImproveDigitalProvider.Init) adNetworksInit.get(i));
                // Runs on the background thread from subscribeOn. The list is read on the main
                // thread only after onComplete, which observeOn delivers after these adds.
                PelradexAds.getInstance().initializationStatus.add(initStatus);
              }
            }
            LoggingUtilAds.d("Ad Networks initialized");
            emitter.onComplete();
          } catch (Exception e) {
            emitter.onError(e);
          }
        }
      });
    }

    private void initializePelradexAds(Settings settings, final ArrayList<BaseAdProviderInit> adNetworkInitializations, final OnPelradexAdsInitializationCompleted initListener) {
        // Only these four values are copied into the default Settings. A null argument leaves the
        // defaults, and the caller's object is not kept.
        if (settings != null) {
            this.settings.setWithUserConsent(settings.isWithUserConsent());
            this.settings.setGdprConsentString(settings.getGdprConsentString());
            this.settings.setTestModeEnabled(settings.isTestModeEnabled());
            this.settings.setDebugModeEnabled(settings.isDebugModeEnabled());
        }

        // Completes only when all four sources complete. If any one errors, onComplete never runs,
        // so isInitialized stays false; the error is logged and the listener still gets the
        // statuses gathered so far.
        Observable.merge(
          DeviceInfo.retrieveRefererUrl(context),
          DeviceInfo.retrieveAdvertisingId(context),
          DeviceInfo.retrieveDeviceSizes(context),
          initializeAdNetworks(adNetworkInitializations))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<String>() {
                // Delivered on the main thread. The package name and specs are read here, after
                // the merged sources finish.
                @Override
                public void onComplete() {
                    // Retrieve the remaining device information
                    DeviceInfo.retrievePackageName(context);
                    DeviceInfo.retrieveDeviceSpecs(context);
                    isInitialized = true;
                    LoggingUtilAds.d("Pelradex Ads Module Initialized");

                    if (initListener != null) {
                        initListener.onInitializationCompleted(initializationStatus);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    LoggingUtilAds.e("Pelradex Ads Module not initialized: " + e);
                    if (initListener != null) {
                        initListener.onInitializationCompleted(initializationStatus);
                    }
                }

                @Override
                public void onNext(String s) {
                }

                @Override
                public void onSubscribe(Disposable d) {
                }
            });

        // Initialize utils and HTTP Client
        PelradexAds.loggingUtilAds = new LoggingUtilAds();
        // The debug flag is read once, here. A later setSettings call does not change this
        // interceptor.
        networkLogInterceptor = new NetworkLogInterceptor(PelradexAds.loggingUtilAds, this.settings.isDebugModeEnabled());
        // subscribe returns right away because the work runs on a new thread. These static clients
        // are therefore set while device and network setup may still be running, so they do not
        // depend on isInitialized.
        PelradexAds.pelradexAdsHttpClient = new PelradexAdsHttpClient(PelradexAds.networkLogInterceptor);


        // Parsers are looked up by provider. Only IMPROVE_DIGITAL has a parser.
        Map<AdProvider, PelradexAdsParser> pelradexAdsParserMap = new HashMap<>();
        pelradexAdsParserMap.put(AdProvider.IMPROVE_DIGITAL, new ImproveDigitalAdsParser());

        PelradexAds.pelradexAdsParserFactory = new PelradexAdsParserFactory(pelradexAdsParserMap);
        PelradexAds.pelradexAdsApiClient = new PelradexAdsApiClient(PelradexAds.pelradexAdsHttpClient, PelradexAds.pelradexAdsParserFactory);
        PelradexAds.pelradexAdsRxSchedulers = new PelradexAdsRxSchedulers();
        PelradexAds.pelradexAdsTracker = new PelradexAdsTracker(PelradexAds.pelradexAdsHttpClient);
        PelradexAds.externalAppIntentHandler = new ExternalAppIntentHandler();

        PelradexAds.bannerAdViewFactory = new BannerAdViewFactory();
        PelradexAds.bannerAdPresenterFactory = new BannerAdPresenterFactory();
    }

    /**
     * Cached video files go in the directory given by FileUtils.getVideoCacheDir.
     */
    private HttpProxyCacheServer newVideoProxyCache() {
        return new HttpProxyCacheServer.Builder(context)
                .cacheDirectory(FileUtils.getVideoCacheDir(context))
                .build();
    }

    /**
     * This method is used to get the context instance
     *
     * @return Context context
     */
    public Context getContext() {
        return context;
    }

    /**
     * This method is used to get the initialized Ad Networks Status
     *
     * @return the initialization statuses of the ad networks
     */
    public ArrayList<InitializationStatus> getInitializationStatus() {
        return initializationStatus;
    }

    /**
     * This method is used to get the application MainLooper
     *
     * @return Looper looper
     */
    public Looper getMainLooper() {
        return Looper.getMainLooper();
    }

    /**
     * This method is used to retrieve the video cache server instance
     * it will instantiate a new VideoCacheServer if this instance is not available
     *
     * @return the video cache server instance
     */
    public HttpProxyCacheServer getProxy() {
        HttpProxyCacheServer proxy = videoProxyCache;
        // The server is built on the first call and the same instance is returned on later calls.
        return proxy == null ? (videoProxyCache = newVideoProxyCache()) : proxy;
    }

    /**
     * This method is used to get the settings instance
     *
     * @return Settings settings
     */
    public Settings getSettings() {
        return settings;
    }

    /**
     * This method is used to check if Pelradex Ads Module has been properly initialized
     *
     * @return true if the module has been initialized
     */
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * This method is used to check if an Ad Providers library has been initialized
     *
     * @param adProvider the ad provider to check
     * @return true if the module is initialized and the provider has an initialization status
     */
    public boolean isProviderInitialized(AdProvider adProvider) {
        // Returns false until the merged init has completed, even if statuses were already
        // recorded.
        if (!isInitialized) {
            return false;
        }

        boolean isProviderInitialized = false;
        // True if any recorded status names this provider. The status's own result is not checked.
        for (InitializationStatus status : initializationStatus) {
            if (status.getAdProvider() == adProvider) {
                isProviderInitialized = true;
                break;
            }
        }
        return isProviderInitialized;
    }

    /**
     * This method is used to override the existing settings instance
     *
     * @param settings the new settings instance
     */
    public void setSettings(Settings settings) {
        // Replaces the whole instance and keeps no fields from the old one. Components that
        // already read the old settings keep those values.
        this.settings = settings;
    }
}
