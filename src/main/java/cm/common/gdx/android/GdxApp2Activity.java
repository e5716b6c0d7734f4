/*
 * Hosts the game as a single Android activity on top of the libGDX Android backend. On creation it
 * copies manifest metadata, locale, version and device data, plus any launch extras, into JVM
 * system properties. It then builds an App whose Initializer registers the game's services in
 * App's static registry and sets up the ad providers. Pause, resume and destroy go in a fixed
 * order to the App, to the backend's LifecycleListeners and to this class's own Listener list;
 * start, stop and activity results go only to that list. Permission results for screenshots and
 * location are answered with a screenshot, a toast or in-game dialogs. State shared with the rest
 * of the game sits in the static instance, the listeners list and the static analytics fields.
 */
package cm.common.gdx.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import cm.common.gdx.api.assets.AssetApi;
import cm.common.gdx.api.assets.AssetApiImpl;
import cm.common.gdx.api.audio.AudioApi;
import cm.common.gdx.api.audio.AudioApiImpl;
import cm.common.gdx.api.common.PoolComponentsApi;
import cm.common.gdx.api.common.TimeApi;
import cm.common.gdx.api.graphics.GfxApi;
import cm.common.gdx.api.graphics.GfxApiImpl;
import cm.common.gdx.api.input.InputApi;
import cm.common.gdx.api.input.InputApiImpl;
import cm.common.gdx.app.App;
import cm.common.gdx.app.Listener;
import cm.common.gdx.creation.Create;
import cm.common.gdx.notice.NoticeProducer;
import cm.common.util.lang.LangHelper;
import cm.graphics.Engine;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidGraphicsPatched;
import com.badlogic.gdx.backends.android.AndroidInputFactory;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.AdContentApi;
import com.telrilin.DragRacing.api.ApiInitializator;
import com.telrilin.DragRacing.api.BeAudience;
import com.telrilin.DragRacing.api.BestResultsManager;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.FileStreamProvider;
import com.telrilin.DragRacing.api.FlurryApi;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.DragRacing.api.GoogleServicesApi;
import com.telrilin.DragRacing.api.MoreGamesApi;
import com.telrilin.DragRacing.api.PersistenceApi;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.PlayerDataVariables;
import com.telrilin.DragRacing.api.ProcessPriority;
import com.telrilin.DragRacing.api.QuantcastClientApi;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.RewardApi;
import com.telrilin.DragRacing.api.ScreenShotApi;
import com.telrilin.DragRacing.api.SpecialOfferApi;
import com.telrilin.DragRacing.api.StatisticsApi;
import com.telrilin.DragRacing.api.TextureWatchDog;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.api.UpgradeApi;
import com.telrilin.DragRacing.api.ViewManager;
import com.telrilin.DragRacing.api.ads.AdvertisementApi;
import com.telrilin.DragRacing.api.ads.IronSourceOfferwallProvider;
import com.telrilin.DragRacing.api.ads.IronSourceVideoBannerProvider;
import com.telrilin.DragRacing.api.ads.MockInterstitialProvider;
import com.telrilin.DragRacing.api.ads.MockVideoBannerProvider;
import com.telrilin.DragRacing.api.ads.MopubBannerProvider;
import com.telrilin.DragRacing.api.ads.MopubInterstitialProvider;
import com.telrilin.DragRacing.api.terms_of_service.TermsServiceManager;
import com.telrilin.DragRacing.api.tourney_events.TourneyEventManager;
import com.telrilin.DragRacing.api.transfer_account.TransferAccountManager;
import com.telrilin.DragRacing.billing.gutils.BillingItemReceiver;
import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.AndroidGoogleServicesApiImpl;
import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.CloudSaveApi;
import com.telrilin.engine.PaintHolder;
import com.telrilin.engine.ScreenDimension;
import com.telrilin.engine.game.AchievementApi;
import com.telrilin.engine.game.Career;
import com.telrilin.engine.game.EventManager;
import com.telrilin.engine.game.booster.BoosterManager;
import com.telrilin.engine.game.event.EventApi;
import com.telrilin.engine.game.starterpack.StarterPackManager;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.tournament.event.TournamentEventTicketManager;
import com.telrilin.engine.view.CarStatisticsLoader;
import com.telrilin.engine.view.CarTuningPresetsLoader;
import com.telrilin.engine.view.FriendsLoader;
import com.telrilin.engine.view.PasswordLayer;
import com.telrilin.engine.view.PrivacyView;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.filter.DebugFilter;
import com.telrilin.engine.view.filter.GooglePlusDataConflictScreenFilter;
import com.telrilin.engine.view.filter.InterstitialFilter;
import com.telrilin.engine.view.filter.PolicyPopupScreenFilter;
import com.telrilin.engine.view.filter.PolicyPopupScreenFilter2;
import com.telrilin.engine.view.filter.RaceCycleDebugFilter;
import com.telrilin.utils.CustomTournamentManager;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.NetworkFileManager;
import com.telrilin.utils.PlatformConfigurator;
import com.telrilin.utils.SkinManager;
import com.telrilin.utils.advertisement.AmazonGameCircleApi;
import com.telrilin.utils.advertisement.DRAdsManager;
import com.telrilin.utils.advertisement.InterstitialManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.telrilin.utils.PlatformConfigurator.ConfigurationFeature.BEAUDIENCE;
import static com.telrilin.utils.PlatformConfigurator.ConfigurationFeature.DEBUG1;
import static com.telrilin.utils.PlatformConfigurator.ConfigurationFeature.DISABLE_ADS;
import static com.telrilin.utils.PlatformConfigurator.ConfigurationFeature.GOOGLE_PLUS_CLOUD_SAVE;
import static com.telrilin.utils.PlatformConfigurator.ConfigurationFeature.IRONSRC_ADS;
import static com.telrilin.utils.PlatformConfigurator.ConfigurationFeature.MEMORY_DEBUG;
import static com.telrilin.utils.PlatformConfigurator.ConfigurationFeature.MOCK_ADS;

/**
 * Both App.get lookups and the static instance field point back here, so other code reaches the
 * running activity through it rather than through a passed Context.
 */
public class GdxApp2Activity extends AndroidApplication {
    /**
     * Assigned at the end of onCreate, after app.create() returns, so code that runs inside create
     * still sees the earlier value, which is null on first launch.
     */
    public static GdxApp2Activity instance;

    static {
        GdxNativesLoader.disableNativesLoading = true;
        NoticeProducer.setPoolUsage(false);
    }

    /**
     * Replaces the backend's own setup: it builds the graphics, input, audio, files and net
     * objects by hand, with AndroidGraphicsPatched standing in for the stock graphics class, and
     * publishes them through the static Gdx fields.
     */
    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        AndroidGraphicsPatched androidGraphicsPatched;

        this.listener = listener;
        this.handler = new Handler();
        androidGraphicsPatched = new AndroidGraphicsPatched(this, config, null, false);
        this.graphics = androidGraphicsPatched;
        this.input = AndroidInputFactory.newAndroidInput(this, this, null, config);
        this.audio = new AndroidAudio(this, config);
        getFilesDir();
        // Internal storage paths resolve under the app's private files directory, and internal
        // assets come from the APK's AssetManager.
        this.files = new AndroidFiles(getAssets(), getFilesDir().getAbsolutePath());
        this.net = new AndroidNet(this);
        // The Gdx statics must be set before any libGDX code calls Gdx.app, Gdx.files and so on,
        // and each one reads back the backend object built just above.
        Gdx.app = this;
        Gdx.input = getInput();
        Gdx.files = getFiles();
        Gdx.graphics = getGraphics();
        Gdx.net = getNet();

        // Sends libGDX log, error and debug output to Android's verbose, error and debug log
        // levels, keeping the caller's tag and any Throwable.
        ApplicationLogger applicationLogger = new ApplicationLogger() {
            public void log(String tag, String message) {
                Log.v(tag, message);
            }

            public void log(String tag, String message, Throwable exception) {
                Log.v(tag, message, exception);
            }

            public void error(String tag, String message) {
                Log.e(tag, message);
            }

            public void error(String tag, String message, Throwable exception) {
                Log.e(tag, message, exception);
            }

            public void debug(String tag, String message) {
                Log.d(tag, message);
            }

            public void debug(String tag, String message, Throwable exception) {
                Log.d(tag, message, exception);
            }
        };
        setApplicationLogger(applicationLogger);
    }

    /**
     * Receives onStart, onStop, onPause, onResume, onDestroy and onActivityResult; other code
     * registers by adding to the list returned by listeners().
     */
    ArrayList<Listener> listeners = new ArrayList<Listener>();

    /**
     * Built in onCreate; pause, resume and destroy all call it first or right after super, so it
     * must not be null by the time those run.
     */
    protected App app;

    /**
     * Teardown order: superclass destroy, then backend LifecycleListeners, then own Listeners,
     * then app.dispose(). Each stage runs even if the one before it throws.
     */
    @Override
    protected void onDestroy() {
        // Besides the normal system call, this method is also reached from onPause on a plain
        // background thread. When super.onDestroy() throws, it is tried once more on the UI
        // thread, and a second failure is ignored.
        try {
            onDestroy2();
        } catch (Exception e1) {
            final GdxApp2Activity m = this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m.onDestroy2();
                    } catch (Exception e) {
                    }
                }
            });
        }
        for (LifecycleListener lifecycleListener : lifecycleListeners) {
            try {
                lifecycleListener.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Listener failures here are swallowed without logging, unlike the other loops, so one
        // failing listener does not stop the ones after it.
        for (Listener listener : listeners) {
            try {
                listener.onDestroy();
            } catch (Exception e) {
            }
        }
        try {
            app.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps super.onDestroy() so the anonymous Runnable above can call the superclass method
     * through a plain instance call.
     */
    private void onDestroy2() {
        super.onDestroy();
    }

    /**
     * isFinishing is read once at the top so the whole method uses the same value. The App pauses
     * first, then backend and own listeners, and the GL surface is paused just before
     * super.onPause().
     */
    @Override
    protected void onPause() {
        final boolean isFinishing = isFinishing();
        app.pause();
        for (LifecycleListener lifecycleListener : lifecycleListeners) {
            try {
                lifecycleListener.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (Listener listener : listeners) {
            try {
                listener.onPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        System.out.println("GdxApp2Activity.onPause() " + isFinishing);
        // On a finishing pause the process is killed outright. On the AMAZON and AMAZON_PREMIUM
        // platforms this happens at once on the UI thread. Elsewhere a new thread waits 200 ms,
        // runs onDestroy and then kills the process, so the rest of onPause and super.onPause()
        // get to finish first.
        if (isFinishing) {
            if (App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.AMAZON_PREMIUM, PlatformConfigurator.Platforms.AMAZON)) {
                onDestroy();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                new Thread(new Runnable() {
                    public void run() {
                        LangHelper.sleep(200);
                        onDestroy();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).start();
            }
        }

        graphics.onPauseGLSurfaceView();
        super.onPause();
    }

    /**
     * Runs the same steps as onPause in reverse: super.onResume() first, then the App, then
     * backend listeners, then own listeners. Each listener failure is logged and skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        app.resume();
        for (LifecycleListener lifecycleListener : lifecycleListeners) {
            try {
                lifecycleListener.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (Listener listener : listeners) {
            try {
                listener.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so they outlive the activity. sAnalytics stays null if getInstance throws during
     * onCreate.
     */
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the current thread's context class loader to the one that loaded the activity, so
        // lookups through that loader find the app's classes.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        setupSystemProperties(this);
        // Launch extras are copied after the manifest metadata, so an extra whose key matches a
        // metadata key or a derived property overwrites it. Each value is stored as
        // String.valueOf, so a null extra becomes the text null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            for (String key : extras.keySet()) {
                System.setProperty(key, String.valueOf(extras.get(key)));
            }
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // The Initializer passed here is where the game's services get registered. render and
        // startApp are left empty in this subclass.
        app = new App(new Initializer()) {
            @Override
            public void render() {
            }

            // Registers the core engine components. AudioApiImpl and GfxApiImpl are both given the
            // same AssetApiImpl, so all three share one asset store.
            protected void setupPoolComponents() {
                put(new TimeApi());
                put(InputApi.class, new InputApiImpl());
                put(PoolComponentsApi.class, new PoolComponentsApi());
                AssetApiImpl assetsImpl = new AssetApiImpl();
                put(AssetApi.class, assetsImpl);
                put(AudioApi.class, new AudioApiImpl(assetsImpl));
                put(GfxApi.class, new GfxApiImpl(assetsImpl));

                addListener(Create.getAdapter());
            }

            @Override
            public void startApp() {
            }
        };
        // Any Throwable from the analytics SDK, including linkage errors, is caught so a failure
        // there does not abort startup.
        try {
            sAnalytics = GoogleAnalytics.getInstance(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        app.create();

        instance = this;

    }

    /**
     * Creates the shared tracker on first call from the global_tracker XML config and returns the
     * same object after that. The method is synchronized on the activity instance while the
     * tracker itself is static.
     */
    synchronized public Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }

        return sTracker;
    }

    /**
     * Returns true only when the device runs API 23 or higher and fine location is not yet
     * granted, in which case a request is started with code 3. The answer comes back in
     * onRequestPermissionsResult. On older APIs it returns false, because the permission is
     * granted at install.
     */
    public boolean askLocationRequest() {
        boolean isToAskPermisson = false;

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
                isToAskPermisson = true;
            }
        }
        return isToAskPermisson;
    }

    /**
     * Chooses the ad providers from configuration features. Example: with DISABLE_ADS set, nothing
     * is added. On a non-Amazon platform without MOCK_ADS or IRONSRC_ADS, a Mopub banner and a
     * Mopub interstitial are added.
     */
    private void initAdvProviders() {
        AdvertisementApi advertisementApi = App.get(AdvertisementApi.class);

        System.out.println("GdxApp2Activity.initAdvProviders() getCurrentPlatform " + App.get(PlatformConfigurator.class).getCurrentPlatform());

        if (!PlatformConfigurator.isConfigurationFeature(DISABLE_ADS)) {
            if (!App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.AMAZON_PREMIUM, PlatformConfigurator.Platforms.AMAZON))
                advertisementApi.addBannerProvider(new MopubBannerProvider(this));

            // Mock mode swaps in mock interstitial and video providers and starts preloading video
            // at once. It skips the real interstitial provider registered in the else branch.
            if (PlatformConfigurator.isConfigurationFeature(MOCK_ADS)) {
                advertisementApi.addInterstitialProvider(new MockInterstitialProvider());
                advertisementApi.addVideoProvider(new MockVideoBannerProvider());
                advertisementApi.startPreloadVideo();
            } else {
                // The user ID is read from PlayerDataHolder, which is why the Initializer calls
                // PlayerDataHolder.setup() before this method. Both the video provider and the
                // offerwall provider are created before the SDK init call.
                if(PlatformConfigurator.isConfigurationFeature(IRONSRC_ADS)){
                    Log.d("IronSource","UserId "+ PlayerDataVariables.mUserId);
                    IronSource.setUserId(App.get(PlayerDataHolder.class).getVar().getUserID());

                    IntegrationHelper.validateIntegration(this);

                    advertisementApi.addVideoProvider(new IronSourceVideoBannerProvider(this));

                    App.put(new AdContentApi());

                    App.put(new IronSourceOfferwallProvider(this));

                    IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY" , IronSource.AD_UNIT.REWARDED_VIDEO , IronSource.AD_UNIT.OFFERWALL);

                    // Called right after init, since the activity is already being created when
                    // this runs.
                    IronSource.onResume(this);
                }

                // Added whenever ads are enabled and mock mode is off, whether or not IRONSRC_ADS
                // is set.
                advertisementApi.addInterstitialProvider(new MopubInterstitialProvider(this));

            }
        }
    }
    /**
     * Manifest meta-data entries are copied first, then the derived keys, so a metadata entry with
     * the same name as a derived key is overwritten. If either package lookup throws
     * NameNotFoundException, every step after the failing call is skipped.
     */
    public static void setupSystemProperties(android.content.Context context) {
        try {
            Context ctx = context.getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            String packageName = ctx.getPackageName();

            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    System.setProperty(key, String.valueOf(bundle.get(key)));
                }
            }

            PackageInfo pi = packageManager.getPackageInfo(packageName, 0);
            // For a device locale of en_GB this sets countryCode to GB, localeCode to EN and
            // localeFullCode to EN_GB.
            System.setProperty("countryCode", getCountryCode(context));
            System.setProperty("localeCode", getLocaleCode(context));
            System.setProperty("localeFullCode", getLocaleFullCode(context));
            System.setProperty("packageName", packageName);
            System.setProperty("versionCode", String.valueOf(pi.versionCode));
            System.setProperty("versionName", String.valueOf(pi.versionName));
            // Manufacturer and model are joined by an underscore, and deviceSoftware holds the
            // numeric API level, for example 23 on Android 6.0.
            System.setProperty("deviceModel", Build.MANUFACTURER + "_" + Build.MODEL);
            System.setProperty("deviceSoftware", String.valueOf(Build.VERSION.SDK_INT));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * Unlike pause and resume, these loops have no try/catch, so an exception from one listener
     * skips the ones after it and propagates to the framework.
     */
    @Override
    protected void onStart() {
        super.onStart();
        for (Listener listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (Listener listener : listeners) {
            listener.onStop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Listener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    /**
     * Reports whether the installed package carries FLAG_DEBUGGABLE. It returns false if the
     * package lookup fails and pi stays null.
     */
    public boolean isDebugMode() {
        boolean isDebuggable = false;
        PackageInfo pi = null;

        try {
            pi = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pi != null) {
            isDebuggable = (0 != (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        return isDebuggable;
    }

    /** get 2-letter country code (GB, US, ES) */
    private static String getCountryCode(Context context) {
        // Upper-casing with Locale.ENGLISH keeps the result the same whatever the default locale,
        // which matters for locales with their own case rules such as Turkish.
        return context.getApplicationContext().getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.ENGLISH);
    }

    /** get 2-letter language code (EN, ES, DE) */
    public static String getLocaleCode(Context context) {
        return context.getApplicationContext().getResources().getConfiguration().locale.getLanguage().toUpperCase(Locale.ENGLISH);
    }

    /** get full locale code (EN_GB, EN_US) */
    private static String getLocaleFullCode(Context context) {
        // Locale.toString joins language and country with an underscore, so en_US gives EN_US. A
        // locale with no country yields just the language, such as EN.
        return context.getApplicationContext().getResources().getConfiguration().locale.toString().toUpperCase(Locale.ENGLISH);
    }

    /**
     * Reads the per-device identifier from the secure settings store through the given context's
     * content resolver.
     */
    protected static String getSecureAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Run with App's setup, it fills the registry in a fixed order. PlatformConfigurator is
     * registered before the App.get(PlatformConfigurator.class) call near the end.
     * PlayerDataHolder.setup() runs before initAdvProviders, which reads the user ID from it.
     */
    class Initializer implements Runnable {

        @Override
        public void run() {
            // Registered under Context.class so services can fetch the activity as a plain Context
            // from the registry.
            App.put(Context.class, GdxApp2Activity.this);
            App.put(new FileStreamProvider(GdxApp2Activity.this));
            App.put(new FlurryApi(GdxApp2Activity.this));
            App.put(new PlatformConfigurator());
            App.put(new ScreenDimension(GdxApp2Activity.this, 800, 480));
            App.put(new PersistenceApi(GdxApp2Activity.this));
            App.put(new Options());
            System.out.println("CarModelData.Initializer.run()");
            App.put(new CarModelData());
            App.put(new PlayerDataHolder());
            App.put(new PlayerDataApi());
            App.put(new NetworkFileManager());
            App.put(new FlurryEventManager());
            App.put(new CustomTournamentManager());
            App.put(new CarTuningPresetsLoader());
            App.put(new MoreGamesApi());
            App.put(new Career());
            App.put(new ApiInitializator());
            App.put(new DRAdsManager(GdxApp2Activity.this));
            App.put(new ScreenShotApi(GdxApp2Activity.this));
            App.put(new PlayerApi());
            App.put(new AdvertisementApi());
            App.put(new EventApi(GdxApp2Activity.this));
            App.put(new FlurryEventsMapper());
            App.put(new PasswordLayer());
            App.put(new RacingApi());
            App.put(new InterstitialFilter());
            App.put(new SkinManager());
            App.put(new CarStatisticsLoader());
            App.put(new FriendsLoader());
            App.put(new AchievementApi());
            App.put(new ProcessPriority());
            App.put(new EventManager());
            App.put(new ViewManager());
            App.put(new UpgradeApi());
            App.put(new PaintHolder());
            App.put(new BoosterManager());
            App.put(new ToastHelper(GdxApp2Activity.this));
            App.put(new BillingItemReceiver());
            App.put(new StarterPackManager(GdxApp2Activity.this));
            App.put(new StatisticsApi());
            App.put(new SpecialOfferApi());
            App.put(new PolicyPopupScreenFilter());
            App.put(new PolicyPopupScreenFilter2(GdxApp2Activity.this));
            App.put(new BestResultsManager());
            App.put(new RewardApi());
            App.put(new TourneyEventManager());
            App.put(new TransferAccountManager());
            App.put(new TermsServiceManager());
            // Called only for its side effect of creating the singleton now, during startup; the
            // returned instance is not stored.
            TournamentEventTicketManager.getInstance();

            // Each optional service below is registered only when its configuration feature is on,
            // so code that looks one up must allow for it being absent.
            if (PlatformConfigurator.isConfigurationFeature(BEAUDIENCE))
                App.put(new BeAudience(GdxApp2Activity.this));

            if (PlatformConfigurator.isConfigurationFeature(MEMORY_DEBUG)) {
                App.put(new RaceCycleDebugFilter());
                App.put(new TextureWatchDog(GdxApp2Activity.this));
            }

            if (PlatformConfigurator.isConfigurationFeature(DEBUG1))
                App.put(new DebugFilter());

            if (PlatformConfigurator.isConfigurationFeature(GOOGLE_PLUS_CLOUD_SAVE)) {
                App.put(new GooglePlusDataConflictScreenFilter());
                App.put(GoogleServicesApi.class, new AndroidGoogleServicesApiImpl(GdxApp2Activity.this));
                App.put(new CloudSaveApi());
                App.put(new QuantcastClientApi(GdxApp2Activity.this));
            }

            // The platform check reads the PlatformConfigurator instance registered earlier in
            // this method, so it must stay after that put.
            boolean isAmazon = App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.AMAZON, PlatformConfigurator.Platforms.AMAZON_PREMIUM);
            System.out.println("GdxApp2Activity.Initializer.run() AMAZON " + isAmazon);
            if (isAmazon)
                App.put(AmazonGameCircleApi.class, new AmazonGameCircleApi(GdxApp2Activity.this));
            App.put(new InterstitialManager());

            App.get(PlayerDataHolder.class).setup();
            initAdvProviders();
        }

    }

    /**
     * Returns the live list rather than a copy, so additions made by callers take effect for every
     * later lifecycle event.
     */
    public List<Listener> listeners() {
        return listeners;
    }

    /**
     * Swallows IllegalStateException thrown by the superclass on focus change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            super.onWindowFocusChanged(hasFocus);
        } catch (IllegalStateException e) {
        }
    }
    /**
     * Code 2 belongs to the screenshot storage request and code 3 to the location request from
     * askLocationRequest. An empty grantResults, for example after a cancelled request, makes
     * neither branch act, and other codes go only to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2:
                // When the permission is granted, the pending screenshot is taken at once;
                // otherwise a short toast asks the user to retry.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    App.get(ScreenShotApi.class).takeScreenshot();
                } else{
                    Toast.makeText(this, "Permission denied - please try again and choose to allow saving", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    showGDPRPopup();
                }
                else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    RacingDialog dialog = new RacingDialog("Request for permission", "In order to serve you better, we kindly ask to grant access to location data. " +
                            "Any data collected is non-personal and handled in accordance with the law. This is optional; denying the request will not impact the functions of the game. Thank you!",0 , 19, 28);
                    ButtonFixed declineBtn = new ButtonFixed("Decline", new OnClickListener() {
                        @Override
                        public void click() {
                            Engine.instance.closeDialog();
                        }
                    }, true);
                    dialog.addButton(declineBtn);
                    final ButtonFixed acceptBtn = new ButtonFixed("Accept", new OnClickListener() {
                        @Override
                        public void click() {
                            // Accept requests the permission again with code 3 only if it is still
                            // not granted, so the result comes back into this same case. The
                            // dialog is closed either way.
                            if (ContextCompat.checkSelfPermission(GdxApp2Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                Log.v("Skydeo", "requesting permission");
                                ActivityCompat.requestPermissions(GdxApp2Activity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
                            }
                            Engine.instance.closeDialog();
                        }
                    }, true);
                    dialog.addButton(acceptBtn);
                    Engine.instance.showDialog(dialog);
                    // Selection is set after showDialog, leaving Accept as the preselected button
                    // and Decline deselected.
                    declineBtn.deselect();
                    acceptBtn.select();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Shown after location access is granted. It offers two buttons: one closes the dialog and
     * opens the privacy view, the other just closes it.
     */
    private void showGDPRPopup(){
           String message = RacingSurfaceView.getString(R.string.TXT_PERMISSION_MSG);
           String title = RacingSurfaceView.getString(R.string.TXT_PERMISSION_HEADER);
           final RacingDialog d = new RacingDialog(title, message, 0, 19, 28);
            d.addButton(new ButtonFixed("PRIVACY POLICY", new
                            OnClickListener() {
                                @Override
                                public void click() {
                                    Engine.instance.closeDialog();
                                    // The view switch is skipped when RacingSurfaceView.instance
                                    // is null, so tapping the button then only closes the dialog.
                                    if (RacingSurfaceView.instance != null) {RacingSurfaceView.instance.setNewView(new PrivacyView(), false);}
                                }
                            }
                    , true));
            d.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_OK),
                    new OnClickListener() {
                        @Override
                        public void click() {
                            Engine.instance.closeDialog();
                        }
                    }, true));

            Engine.instance.showDialog(d);
    }
}
