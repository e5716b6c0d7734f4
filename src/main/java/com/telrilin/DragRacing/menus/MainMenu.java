package com.telrilin.DragRacing.menus;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cm.common.gdx.android.GdxApp2Activity;
import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.telrilin.DragRacing.api.ScreenShotApi;
import com.telrilin.DragRacing.api.ads.AdvertisementApi;
import com.telrilin.DragRacing.billing.BillingConfigurator;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.DragRacing.billing.gutils.FortumoBilling;
import com.telrilin.DragRacing.menus.dialog.Dialogs;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.view.RacingSurfaceView;

import java.util.List;

/**
 * The game's activity. It shows the game view, hands it keys and touches, opens the native input
 * dialogs and starts store purchases.
 */
public class MainMenu extends GdxApp2Activity {

    /**
     * The store as the game asks it: prices, owned items and purchases.
     */
    public interface PayingInterface {
        /** Localized price, or null while the store has not told it. */
        String getPrice(ShopStaticData.SKUS sku);

        /** Extra share in percent the item gives now, or null for none. */
        Integer getDiscount(ShopStaticData.SKUS sku);

        boolean hasItem(ShopStaticData.SKUS sku);

        List<ShopStaticData.SKUS> getAvailableConsumableSkus();

        /** Starts the store's purchase of the item; false when it could not be started. */
        boolean buy(Activity activity, ShopStaticData.SKUS sku);

        /** Asks the store again for the user's purchases. */
        void restorePurchases();
    }

    /**
     * Told when the activity goes to the background, e.g. so a race can pause itself.
     */
    public interface PauseListener {
        void onPause();
    }

    public static MainMenu instance;
    public static PayingInterface mPayingInterface;
    public static Handler mHandler;

    /** Pop-up (interstitial) ads are shown in this build. */
    public static final boolean NO_POPUP_ADS = false;
    /** A hardware-accelerated canvas exists from Android 3.0 on. */
    public static final boolean ACCELERATION_AVAILIBLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    /** Accelerated drawing starts switched off; the player may switch it on in the settings. */
    public static final boolean ACCELERATION_DEFAULT_ON = false;

    /** Request code of the storage permission that a screenshot needs. */
    private static final int REQUEST_STORAGE = 2;
    /** Devices whose apps get less heap than this (MB) draw no tire smoke. */
    private static final int SMOKE_MIN_MEMORY_CLASS = 48;
    private static final String STORE_MISSING = "The store is not available";

    /** Set by the main menu screen on back: that back leaves the game. */
    public boolean closeGame;

    private RacingSurfaceView mainView;
    private PauseListener pauseListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        mHandler = new Handler();
        // Gdx (files, audio, input) must be in place before the App is built in super.onCreate.
        // The game draws through its own engine, so the libGDX listener has nothing to do.
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        initialize(new ApplicationAdapter() {
        }, config);
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SoundManager.setContext(this);
        mainView = new RacingSurfaceView(this);
        setContentView(mainView);
        // The pool's components set themselves up once the game view they may ask for is there;
        // the store's paying interface is made on the way (DRAdsManager asks for it).
        App.setup();
        BillingConfigurator.isInitialized();
        if (mPayingInterface != null) {
            mPayingInterface.restorePurchases();
        }
    }

    public RacingSurfaceView getMainView() {
        return mainView;
    }

    /** The engine of the screen shown now; null before the first screen has started. */
    public static EngineInterface getEngine() {
        return instance == null || instance.mainView == null ? null : instance.mainView.getEngine();
    }

    public void setPauseListener(PauseListener pauseListener) {
        this.pauseListener = pauseListener;
    }

    @Override
    protected void onPause() {
        PauseListener listener = pauseListener;
        if (listener != null) {
            listener.onPause();
        }
        super.onPause();
    }

    public void setAdVisible(boolean visible) {
        setAdVisible(visible, false);
    }

    /**
     * Shows or hides the banner. Without force nothing is done when the banner is already in that
     * state; with force the ad providers are asked again anyway.
     */
    public void setAdVisible(boolean visible, boolean force) {
        AdvertisementApi api = App.get(AdvertisementApi.class);
        if (api == null || (!force && api.isBannerVisible() == visible)) return;
        if (visible) {
            api.showBanner();
        } else {
            api.hideBanner();
        }
    }

    /**
     * Starts the purchase of a store item. Fortumo builds pay by phone bill; other builds go
     * through the store's paying interface, and a build without one tells the player the store
     * is not there.
     */
    public static void buyItem(String sku, ViewListener listener) {
        final ShopStaticData.SKUS item = ShopStaticData.SKUS.findSKU(sku);
        if (item == null || instance == null) return;
        final Activity activity = listener != null && listener.getContext() instanceof Activity
                ? (Activity) listener.getContext() : instance;
        if (BillingConfigurator.getInstance().isCurrentBilling(BillingConfigurator.BillingProvider.FORTUMO)) {
            FortumoBilling.buyItem(activity, item.getSku(), item.isConsumable());
            return;
        }
        if (!BillingConfigurator.isInitialized()) {
            instance.showToast(STORE_MISSING);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPayingInterface.buy(activity, item);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FortumoBilling.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back goes to the game view; when the main menu lets it through, the game closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mainView == null) return super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mainView.back() && closeGame) {
                closeGame();
            }
            return true;
        }
        EngineInterface engine = getEngine();
        if (engine == null) return super.onKeyDown(keyCode, event);
        engine.keyDown(keyCode);
        return true;
    }

    /**
     * Back was handled on its press, so its release does nothing more.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mainView != null && keyCode == KeyEvent.KEYCODE_BACK) return true;
        EngineInterface engine = getEngine();
        if (engine == null) return super.onKeyUp(keyCode, event);
        engine.keyUp(keyCode);
        return true;
    }

    /**
     * Hands presses and releases to the engine in screen pixels; a moving finger is pressed again
     * where it is now, as the scrolling lists expect. Further fingers count only with the
     * multitouch option on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        EngineInterface engine = getEngine();
        if (engine == null) return super.onTouchEvent(event);
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                engine.mousePressed(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                engine.mouseReleased(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (App.get(Options.class).getMultitouch()) {
                    engine.mousePressed(event.getX(index), event.getY(index));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (App.get(Options.class).getMultitouch()) {
                    engine.mouseReleased(event.getX(index), event.getY(index));
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void closeGame() {
        finish();
    }

    /**
     * The dialog is made anew on every showDialog, so it shows the state of that moment.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = Dialogs.createDialog(this, id);
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    removeDialog(id);
                }
            });
        }
        return dialog;
    }

    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainMenu.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isAppInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Version name, e.g. "2.1"; "0.0" when it cannot be read. */
    public String getAppVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName != null ? info.versionName : "0.0";
        } catch (PackageManager.NameNotFoundException e) {
            return "0.0";
        }
    }

    /**
     * Saves the screen once the storage permission is there; otherwise asks for it, and the
     * answer (GdxApp2Activity.onRequestPermissionsResult) takes the screenshot.
     */
    public void takeScreenshot() {
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return;
        }
        App.get(ScreenShotApi.class).takeScreenshot();
    }

    /** No edition of the game gives respect points without limit. */
    public static boolean isUnlimitedRespect() {
        return false;
    }

    public static boolean isVibroAvailible() {
        if (instance == null) return false;
        Vibrator vibrator = (Vibrator) instance.getSystemService(VIBRATOR_SERVICE);
        return vibrator != null && vibrator.hasVibrator();
    }

    public static boolean isSmokeAvailible() {
        if (instance == null) return false;
        ActivityManager manager = (ActivityManager) instance.getSystemService(ACTIVITY_SERVICE);
        return manager != null && manager.getMemoryClass() >= SMOKE_MIN_MEMORY_CLASS;
    }

    /** Time of the game's first start in ms, or -1 when it is not known yet. */
    public static long getFirstLaunchTime() {
        Options options = App.get(Options.class);
        return options == null ? -1 : options.getLongOption("firstLaunch", -1);
    }
}
