/*
 * Builds the game's main menu screen and chooses which start-up dialog to show when it opens. init
 * draws a background taken from the running event, then adds a user-name label, a special-offer
 * timer, the main navigation buttons, a top panel and a cash box. Debug, Google sign-in and
 * chip-sale buttons are added only when their feature or offer is present. init also subscribes to
 * notices from the offer and player services, plus cloud-save and Google services when that
 * feature is configured, and consumeNotice later toggles the widgets init created, so init must
 * run first. The static isFirstMenuInitSession flag outlives each menu instance so the promo popup
 * can tell the first menu of a game session from later ones.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.util.Log;

import cm.common.gdx.android.GdxApp2Activity;
import cm.common.gdx.app.App;
import cm.common.gdx.notice.Notice;
import cm.common.util.Callable;
import cm.common.util.array.ArrayUtils;
import cm.common.util.link.LinkHelper;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.SSprite;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.DragRacing.api.GameOfWhalesHelper;
import com.telrilin.DragRacing.api.GoogleServicesApi;
import com.telrilin.DragRacing.api.MoreGamesApi;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.SpecialOfferApi;
import com.telrilin.DragRacing.api.StatisticsApi;
import com.telrilin.DragRacing.api.model.Resource;
import com.telrilin.DragRacing.api.terms_of_service.TermsServiceManager;
import com.telrilin.DragRacing.api.tourney_events.TourneyEventManager;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.SpecialOfferDialog;
import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.CloudSaveApi;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.Util;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.EventManager;
import com.telrilin.engine.game.Upgrade;
import com.telrilin.engine.game.event.EventApi;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.ui.MainMenuButton;
import com.telrilin.engine.ui.SpecialOfferTimer;
import com.telrilin.engine.ui.TopButtonsPanel;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.ui.UserNameComponent;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.CashBox2;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.component.SmallImageButton2;
import com.telrilin.engine.view.component.SmallImageButton3;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.utils.PlatformConfigurator;
import com.telrilin.utils.advertisement.CrossPromoManager;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class MainMenuView2 extends NewGeneralView {
    public static boolean waitTerms;
    /**
     * flag - first menu create per game session
     */
    private static boolean isFirstMenuInitSession = true;

    /**
     * Each constant pairs a string resource for the label with a button image path; values()
     * returns them in declaration order, and that array is what becomes the menu buttons when not
     * in offline mode.
     */
    public enum MainMenuButtonModel {

        MoreGames(R.string.TXT_MORE_GAMES, "graphics/main_menu/main_menu_button0.png"),
        Garage(R.string.TXT_GARAGE, "graphics/main_menu/main_menu_button1.png"),
        CarDealer(R.string.TXT_CAR_DEALER, "graphics/main_menu/main_menu_button2.png"),
        Profile(R.string.TXT_PROFILE, "graphics/main_menu/main_menu_button3.png"),
        Race(R.string.TXT_RACE, "graphics/main_menu/main_menu_button4.png");

        private int stringIdx;
        private String image;

        MainMenuButtonModel(int stringIdx, String image) {
            this.stringIdx = stringIdx;
            this.image = image;
        }

        public String getImage() {
            return image;
        }

        /**
         * Resolves the label through RacingSurfaceView on every call instead of storing the text.
         */
        public String getName() {
            return RacingSurfaceView.getString(stringIdx);
        }

    }

    /**
     * Pairs a label resource with an icon path in the same way as MainMenuButtonModel, here for
     * the settings and like icons.
     */
    public enum TopButtonsModel {
        Settings(R.string.TXT_SETTINGS_LABEL, "graphics/main_menu/icon_settings.png"),
        Facebook(R.string.TXT_LIKE, "graphics/main_menu/icon_facebook.png");

        private String image;
        private int stringId;

        TopButtonsModel(int stringId, String image) {
            this.image = image;
            this.stringId = stringId;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return RacingSurfaceView.getString(stringId);
        }
    }

    /**
     * Created in init and shown only while the offer timer is positive; consumeNotice shows or
     * hides it on offer notices.
     */
    private SpecialOfferTimer specialOfferTimer;
    /**
     * Kept so the background thread started in init can pass the engine to showPromoPopup.
     */
    private EngineInterface currentEngine;
    /**
     * Both sign buttons are created only when the Google cloud-save feature is configured and
     * otherwise stay null, which showSignIn checks before touching them.
     */
    private SmallImageButton2 signInButton;
    private SmallImageButton2 signOutButton;
    /**
     * Created only when the chips offer exists at init time.
     */
    private SmallImageButton3 saleChipButton;
    private UserNameComponent userName;

    /**
     * The checks are separate ifs, not else-ifs, so one notice is tested against every branch.
     * Sign-in results are matched on argument 0 being TRUE or FALSE: a sign-out or a failed
     * sign-in brings back the sign-in button, and a successful sign-in shows sign-out.
     */
    @Override
    public void consumeNotice(Notice notice) {
        super.consumeNotice(notice);
        if (notice.is(GoogleServicesApi.EVENT_SIGN_OUT)) {
            showSignIn(true);
        }
        if (notice.is(GoogleServicesApi.EVENT_SIGN_IN_RESULT, Boolean.TRUE, Notice.ICheck.EQUALS, 0)) {
            showSignIn(false);
        }
        if (notice.is(GoogleServicesApi.EVENT_SIGN_IN_RESULT, Boolean.FALSE, Notice.ICheck.EQUALS, 0)) {
            showSignIn(true);
        }
        if (notice.is(PlayerApi.EVENT_NAME_UPDATED)) {
            setupUserName();
        }
        if (notice.is(SpecialOfferApi.EVENT_OFFER_TIME_END)) {
            specialOfferTimer.setVisible(false);
        }
        // A new offer opens its dialog only when no other dialog is open; the timer is shown only
        // in that same case, so an offer that arrives behind another dialog leaves the timer
        // unchanged.
        if (notice.is(SpecialOfferApi.EVENT_OFFER_TIME) && Engine.instance.getCurrentDialog() == null) {
            SpecialOfferApi.OfferLevelType offer = notice.getArg(SpecialOfferApi.OfferLevelType.class, 0);
            Engine.instance.showDialog(LinkHelper.link(new SpecialOfferDialog(), offer));
            specialOfferTimer.setVisible(true);
        }
    }

    /**
     * For an unregistered player the component keeps whatever text it already has; realign runs
     * after setText so the layout uses the new name.
     */
    private void setupUserName() {
        if (listener.isPlayerRegistered()) {
            userName.setText((App.get(PlayerDataHolder.class)).getVar().getUserName());
            realign();
        }
    }

    /**
     * Passing true shows sign-in and hides sign-out. Both buttons sit at the same position, so
     * this keeps only one of them visible at a time.
     */
    private void showSignIn(boolean sign) {
        if (signOutButton != null && signInButton != null) {
            signOutButton.setVisible(!sign);
            signInButton.setVisible(sign);
        }
    }

    /**
     * The steps run in a fixed order. super.init comes first, then the background sprite, which
     * the later actors align against, then the service subscriptions, the buttons and finally the
     * start-up dialog chain. The terms-of-service branch returns early, which skips the reward,
     * event and promo logic and the closing setAdVisible(false).
     */
    @SuppressWarnings("unchecked")
    @Override
    public void init(EngineInterface engine, final ViewListener listener) throws Exception {
        super.init(engine, listener);
        this.currentEngine = engine;

        //bg
        String bgTexture;
        // The event's loading image is used only while an event is running and supplies a path;
        // otherwise the default image is used. The chosen path serves both as the engine's loading
        // image and as the background sprite.
        if (App.get(EventApi.class).isEventFinished() || App.get(EventApi.class).getLoadingImagePath() == null) {
            bgTexture = "graphics/loading.jpg";
        } else {
            bgTexture = App.get(EventApi.class).getLoadingImagePath();
        }
        engine.setLoadingImage(bgTexture);
        engine.setBackgroundColor(Color.GRAY);
        SSprite bg = Ui.sprite(this, bgTexture).done();

        // Offsets are measured from the background's top-right corner; the offer timer below sits
        // 63 units further down.
        userName = Ui.actor(this, new UserNameComponent()).align(bg, CreateHelper.Align.TOP_RIGHT, -30, 87).done();
        specialOfferTimer = Ui.actor(this, new SpecialOfferTimer()).align(bg, CreateHelper.Align.TOP_RIGHT, -25, 150)
                .visible(App.get(SpecialOfferApi.class).getOfferTimer() > 0).done();
        specialOfferTimer.addListener(new OnClickListener() {
            @Override
            public void click() {
                // Skipped when another dialog is already open, so offer dialogs never stack.
                if (Engine.instance.getCurrentDialog() == null) {
                    SpecialOfferApi.OfferLevelType offer = App.get(SpecialOfferApi.class).getOffer();
                    Engine.instance.showDialog(LinkHelper.link(new SpecialOfferDialog(), offer));
                }
            }
        });
        setupUserName();
        // Notices from these services reach consumeNotice only after consumeEventsFor; the
        // cloud-save feature appends CloudSaveApi and GoogleServicesApi to the two base services.
        Class[] services = ArrayUtils.array(SpecialOfferApi.class, //
                PlayerApi.class);

        if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.GOOGLE_PLUS_CLOUD_SAVE)) {
            services = ArrayUtils.merge(Class.class, services, CloudSaveApi.class);
            services = ArrayUtils.merge(Class.class, services, GoogleServicesApi.class);
        }
        consumeEventsFor(services);

        //buttons
        MainMenuButton[] array;
        // Offline mode drops MoreGames and gives four buttons instead of five, which is why the
        // layout call below takes array.length rather than a fixed count.
        if (App.get(PlatformConfigurator.class).isOfflineMode()) {
            array = LinkHelper.newArray(MainMenuButton.class, MainMenuButtonModel.Garage, MainMenuButtonModel.CarDealer, MainMenuButtonModel.Profile, MainMenuButtonModel.Race);
        } else {
            array = LinkHelper.newArray(MainMenuButton.class, MainMenuButtonModel.values());
        }
        UiHelper2.addActor(this, array);
        CreateHelper2.alignCenterW(400, 400, 70, 0, -1, array.length, array);
        // One callback serves every button and switches on the clicked model. Garage, Race and
        // mode selection turn the ad back on, while MoreGames stays on this view. Race with no
        // selected car falls back to the same garage path as the Garage button.
        OnClickListener.Methods.setSelectedClick(MainMenuButtonModel.Race, new Callable.CP<MainMenuButtonModel>() {
            public void call(MainMenuButtonModel p) {
                SoundManager.playSound(SoundManager.SND_CLICK);
                switch (p) {
                    case CarDealer:
                        // setNextScreen makes the brand list return to this menu.
                        listener.setNewView(new BrandListView(false).setNextScreen(MainMenuView2.class), false);
                        break;
                    case Garage:
                        goToGarage();
                        MainMenu.instance.setAdVisible(true);
                        break;
                    case MoreGames:
                        App.get(MoreGamesApi.class).showMoreGames();
                        break;
                    case Profile:
                        listener.setNewView(new LoungeView(), false);
                        break;
                    case Race:
                        if (listener.getSelectedCar() == null) {
                            goToGarage();
                            MainMenu.instance.setAdVisible(true);
                            break;
                        }

                        listener.setNewView(new ModeSelectionView(), false);
                        MainMenu.instance.setAdVisible(true);
                        break;
                    default:
                        break;
                }
            }
        }, array);
        OnClickListener.Methods.setTouchDownSelectedClick(array);

        // nav panel
        TopButtonsPanel navigationPanel = Ui.actor(this, new TopButtonsPanel(engine, false)).pos(20, 5).done();
        //cash box2
        CashBox2 cashBox = Ui.actor(this, new CashBox2()).align(bg, CreateHelper.Align.TOP_LEFT, 737, 15).done();

        // DEBUG1 builds add two text buttons: one opens the Flurry history screen and one pushes a
        // cloud save to the server.
        if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DEBUG1)) {
            SmallImageButton2 bTest = Ui.actor(this, new SmallImageButton2()).text("Flurry").pos(400, 280).done();
            bTest.addListener(new OnClickListener() {
                @Override
                public void click() {
                    RacingSurfaceView.instance.setNewView(new FlurryHistoryScreen(), false);
                }
            });
            SmallImageButton2 bSave = Ui.actor(this, new SmallImageButton2()).text("save").pos(200, 280).done();
            bSave.addListener(new OnClickListener() {
                @Override
                public void click() {
                    App.get(CloudSaveApi.class).syncToServer();
                }
            });
        }

        if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.GOOGLE_PLUS_CLOUD_SAVE)) {
            // Google sign in
            signInButton = Ui.actor(this, new SmallImageButton2()).text("Sign in").pos(600, 280).done();
            signInButton.addListener(new OnClickListener() {
                @Override
                public void click() {
                    // The clicked button hides itself at once; consumeNotice shows the right one
                    // again when the sign-in result or sign-out notice arrives.
                    signInButton.setVisible(false);
                    App.get(GoogleServicesApi.class).beginUserInitiatedSignIn();
                }
            });
            signOutButton = Ui.actor(this, new SmallImageButton2()).text("Sign Out").pos(600, 280).done();
            signOutButton.addListener(new OnClickListener() {
                @Override
                public void click() {
                    signOutButton.setVisible(false);
                    App.get(GoogleServicesApi.class).signOut();
                }
            });
            // The starting state comes from the current sign-in status, so a player who is already
            // signed in sees Sign Out.
            showSignIn(!App.get(GoogleServicesApi.class).isSignedIn());
        }

        if (GameOfWhalesHelper.getInstance().haveChipsOffer()) {
            saleChipButton = Ui.actor(this, new SmallImageButton3()).text("SALE").pos(600, 200).done();
            saleChipButton.addListener(new OnClickListener() {
                @Override
                public void click() {
                }
            });
            saleChipButton.addListener(new OnClickListener() {
                @Override
                public void click() {
                    // The bank screen returns to this menu and is opened with Resource.ChipsRare.
                    BankScreen bankScreen = new BankScreen();
                    bankScreen.setNextScreen(MainMenuView2.class);
                    listener.setNewView(bankScreen, false, Resource.ChipsRare);
                }
            });
        }

        // Pending terms take over the screen, and nothing after this point runs for this menu
        // instance.
        if (App.get(TermsServiceManager.class).isWaitShowTerms()) {
            listener.setNewView(new TermsOfServiceView(), false);
            return;
        }

        // Show reward dialogs for Tournaments
        TourneyEventManager eventManager = App.get(TourneyEventManager.class);
        // The reward dialog is shown before the reward is applied, and this branch excludes the
        // event dialogs and promotions below.
        if (eventManager.needShowReward()) {
            eventManager.showRewardDialog(listener);
            eventManager.applyReward();
        } else if (App.get(Options.class).isFirstStart()
                || !App.get(EventManager.class).showDialodMainMenu(engine, listener)) {
            // Event dialogs are skipped on first start; promotions follow only when no event dialog was shown
            if (!App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.AMAZON, PlatformConfigurator.Platforms.AMAZON_PREMIUM)
                    && !App.get(Options.class).isFirstStart() && App.get(PlayerDataHolder.class).getPlayerStatistic().wonRaces > 10
                    && App.get(PlatformConfigurator.class).isCrossPromotionEnabled()) {
                // showedPopup is compared as a day count with currentDay, which is milliseconds
                // divided by 86,400,000, that is whole UTC days since the Unix epoch. With a
                // stored value of 100 the offer appears from day 102 on, two or more days later;
                // the default 0 lets it show. This method reads the option but never writes it.
                int showedPopup = App.get(Options.class).getIntOption("showedPopup", 0);
                int currentDay = (int) (System.currentTimeMillis() / 86400000);
                if (currentDay > showedPopup + 1) {
                    App.get(MoreGamesApi.class).showOffer();
                }
            }
            // The daily bonus is handed out only while the event is still running.
            if (!App.get(EventApi.class).isEventFinished()) {
                App.get(EventApi.class).receiveDailyBonus(engine);
            }

            // A 200 ms pause, then either a location request or the promo popup, run on this new
            // thread. When a location request is made the promo is not shown here, and
            // isFirstMenuInitSession stays true.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    if (GdxApp2Activity.instance != null && GdxApp2Activity.instance.askLocationRequest()) {
                        // show, wait callback
                    } else {
                        showPromoPopup(currentEngine, listener);
                        isFirstMenuInitSession = false;
                    }
                }
            }).start();
        }

        // The ad is hidden for the main menu itself; the navigation callbacks turn it back on when
        // leaving.
        MainMenu.instance.setAdVisible(false);
    }

    /**
     * For every car model, adds up the VIP chip prices over 6 groups × 5 levels, which is 30
     * upgrade steps, and logs the total with the chips type for level 0, group 0.
     */
    private void checkUpgrade(EngineInterface engine) {
        ArrayList<Car> allCars = App.get(CarModelData.class).getAllCars();
        for (int carIdx = 0; carIdx < allCars.size(); carIdx++) {
            Car baseCar = allCars.get(carIdx);
            // Fetches the engine-bound car by type, because getCarTotalPrice and getCarLevel are
            // read from that instance and not from the list entry.
            Car car = App.get(CarModelData.class).getCar(engine, baseCar.getType());
            int maxUpgradeChipsPrice = 0;
            for (int groupIdx = 0; groupIdx < 6; groupIdx++) {
                for (int levelIdx = 0; levelIdx < 5; levelIdx++) {
                    maxUpgradeChipsPrice += Upgrade.getVipChipsPrice(car.getCarTotalPrice(), levelIdx, groupIdx);
                }
            }
            Log.d("UpgradeChips", "car=" + Util.setStringLength(car.getCarName(), 32) //
                    + " carType=" + Util.setStringLength(car.getType() + "", 4) + //
                    "  carLevel=" + car.getCarLevel() //
                    + "    maxUpgradeChipsPrice=" + Util.setStringLength(maxUpgradeChipsPrice + "", 4) //
                    + "   chipsType=" + Upgrade.getVipChipsType(car.getCarTotalPrice(), 0, 0));
        }
    }

    /**
     * promo popup about creative apps(cross promo manager) or decals
     */
    private void showPromoPopup(EngineInterface engine, ViewListener listener) {
        System.out.println("Show promo " + isFirstMenuInitSession);
        // call cross promo manager
        boolean isPromoPopupShowed = CrossPromoManager.showPopUp(engine, isFirstMenuInitSession, listener);

        // if no cross promo was shown and this is the fifth session
        if (!isPromoPopupShowed && StatisticsApi.StatItem.SESSIONS_COUNT.getValue() == 5 && engine.getCurrentDialog() == null && isFirstMenuInitSession) {
            RacingDialog decalOfferDialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_DECALS) + "!",
                    RacingSurfaceView.getString(R.string.TXT_DECALS_DIALOG_BODY), 0, 21, 25);
            decalOfferDialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_OK), OnClickListener.Methods.closeDialog()));
            Engine.instance.showDialog(decalOfferDialog);
        }
    }

    /**
     * A player with no cars goes through the tutorial path: the tutorial-start event is logged, 9
     * is stored under SELECTED_CAR_IDX_SHOP, and the car lot is opened with this menu as its next
     * screen. Any owned car leads straight to the garage.
     */
    private void goToGarage() {
        if (App.get(PlayerDataHolder.class).getVar().getPlayerCars().size() == 0) {
            App.get(FlurryEventsMapper.class).tutorialStart();
            App.get(Options.class).setIntOption("SELECTED_CAR_IDX_SHOP", 9);
            listener.setNewView(new CarLotView(null, listener).setNextScreen(MainMenuView2.class), false);
        } else {
            listener.setNewView(new MyGarageView(), false);
        }
    }

    /**
     * Back on the main menu does not switch views here; it sets MainMenu's closeGame flag and
     * returns false.
     */
    @Override
    public boolean handleBack(EngineInterface engine) {
        MainMenu.instance.closeGame = true;
        return false;
    }
}
