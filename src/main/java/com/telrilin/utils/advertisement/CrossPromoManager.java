/*
 * Runs the in-game cross-promotion of other games. Each CrossPromoModelInterface object supplies
 * art paths, a store package and URL, popup string ids, a prize car id and an availability test.
 * Giving the prize sets a per-name reward flag in Options, and every model except nitroNation also
 * adds its car to the player's garage. Every static method reads currentPromo: showPopUp and
 * checkPromoReward test isPromoAvailible, then either award the prize and show the thanks dialog
 * when the promoted package is installed, or show the promo screen whose button opens
 * currentPromo's URL. The state shared across calls lives in Options keys: the reward flag, the
 * notification-scheduled flag, the banner-shown flag and the banner counter.
 */
package com.telrilin.utils.advertisement;

import android.app.AlarmManager;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.FlurryApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.ActionListener;
import com.telrilin.DragRacing.menus.dialog.CrossPromotionDialog2;
import com.telrilin.DragRacing.menus.dialog.CrossPromotionSimpleDialog;
import com.telrilin.DragRacing.menus.dialog.PromoScreenDialog;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.event.EventApi;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.utils.BmwM4Notification;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.NissanSilviaNotification;
import com.telrilin.utils.PlatformConfigurator;
import com.telrilin.utils.SkinManager;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CrossPromoManager {
	
	/**
	 * Base of every promo model. Subclasses give the assets and ids, and this class turns getName
	 * into the Options reward key used by isAvailible, givePrize and isPromoPrizeReceived.
	 */
	public static abstract class CrossPromoModelInterface {
		public abstract String getTutorPath();

		public abstract String getFirstPopUpPath();

		public abstract String getPrizePath();

		public abstract String getGamePackage();
		
		public abstract String getGameUrl();

		public abstract String getName();

		public abstract String getLogoPath();

		public abstract int getPrizeCar();

		public abstract int getPupupText();

		public abstract int getPupupTextThanks();
		
		/**
		 * When true, promoTutorial1 builds a CrossPromotionSimpleDialog instead of a
		 * CrossPromotionDialog2.
		 */
		public boolean isSimple() {
			return false;
		}
		
		

		/**
		 * Stays true until givePrize sets this name's reward flag; most subclasses also AND in a
		 * cutoff time.
		 */
		public boolean isAvailible() {
			boolean isAvailible = !App.get(Options.class).getBooleanOption(
					getPromoSaveKey(), false); 

			//DEBUG
			System.out.println("CrossPromoManager.CrossPromoModelInterface.isAvailible() " + getName() + " " + isAvailible);
			
			return isAvailible;
		};

		/**
		 * Buys the base car for getPrizeCar with all four trailing arguments 0, copies its short
		 * description into the new slot's carName, and selects it both through the
		 * SELECTED_CAR_IDX option and in player data. getBaseCar is called twice, once for the
		 * purchase and once for the name. An IOException is only printed, so steps done before it
		 * stay done.
		 */
		protected void addPriceCar(ViewListener viewListener, EngineInterface e) {
			try {
				int index = viewListener
						.buyNewCar(
								viewListener.getBaseCar(e, getPrizeCar()), 0, 0, 0,
								0).getIdx();
				App.get(PlayerDataHolder.class).getCarSetting(index).carName = viewListener
						.getBaseCar(e, getPrizeCar()).getShortDescription();
				App.get(Options.class).setIntOption("SELECTED_CAR_IDX", index);
				App.get(PlayerDataHolder.class).getVar().setPlayerSelectedCarIdx(index);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		/**
		 * Only sets the reward flag. Subclasses call this before adding the car, so the flag is
		 * set even if adding the car then fails, and the promo counts as received from then on.
		 */
		public void givePrize(ViewListener viewListener, EngineInterface e) {
			//DEBUG
			System.out.println("CrossPromoManager.CrossPromoModelInterface.givePrize() ");
			
			App.get(Options.class).setBooleanOption(getPromoSaveKey(), true);
		}

		private String getPromoSaveKey() {
			// Prefix plus getName gives each differently named promo its own flag;
			// isPromoAvailible builds the same key by hand.
			return "CROSS_PROMOTION_REWARD_RECEIVED" + getName();
		}

		public boolean isPromoPrizeReceived() {
			return App.get(Options.class).getBooleanOption(getPromoSaveKey(),
					false);
		}
		
		public boolean isSkipFirstDialogMode() {
			return false;
		}
		
		/**
		 * Периодичность показа баннера.
		 * Если значение равно одному - диалог покажется в любом случае.
		 */
		public int showRate() {
			// With the counter in simplePromoShowLogic, a rate of 3 lets the dialog through on
			// calls 1, 4, 7 and so on: the counter goes 1, 2, 3, then wraps to 0 and becomes 1
			// again.
			return 3;
		}
	}

	/**
	 * Promo with no cutoff time; its prize is the reward flag plus the car added by addPriceCar.
	 */
	public static CrossPromoModelInterface promoTrucks = new CrossPromoModelInterface() {

		@Override
		public String getTutorPath() {
			return "graphics/cross_promotion/tutor_left.png";
		}

		@Override
		public String getFirstPopUpPath() {
			return "graphics/cross_promotion/banner_image.jpg";
		}

		@Override
		public String getLogoPath() {
			return "graphics/cross_promotion/4x4logo.png";
		}

		@Override
		public String getPrizePath() {
			return "graphics/cross_promotion/vw_touareg.png";
		}

		@Override
		public String getGamePackage() {
			// The package depends on whether the current platform is one of the two AMAZON
			// platforms.
			return (App
			.get(PlatformConfigurator.class)
			.isCurrentPlatform(
					PlatformConfigurator.Platforms.AMAZON,
					PlatformConfigurator.Platforms.AMAZON_PREMIUM) ? "com.telrilin.dr4x4amz"
					: "com.telrilin.dr4x4");
		}

		@Override
		public String getGameUrl() {
			String googlePlayLink = "market://details?id=" + getGamePackage();
			return (App
					.get(PlatformConfigurator.class)
					.isCurrentPlatform(
							PlatformConfigurator.Platforms.AMAZON,
							PlatformConfigurator.Platforms.AMAZON_PREMIUM) ? "amzn://apps/android?asin=B00DTS85FC" : googlePlayLink);
		}

		@Override
		public String getName() {
			return "";
		}

		@Override
		public int getPupupText() {
			return R.string.TXT_TOUAREG_MSG;
		}

		@Override
		public int getPupupTextThanks() {
			return R.string.TXT_TOUAREG_THANKS;
		}

		@Override
		public int getPrizeCar() {
			return 68;
		}


		@Override
		public boolean isAvailible() {
			return super.isAvailible();
		}

		@Override
		public void givePrize(ViewListener viewListener, EngineInterface e) {
			// The flag is written first, then the car is added.
			super.givePrize(viewListener, e);
			addPriceCar(viewListener, e);
		}

	};

	/**
	 * Promo that ends at a fixed epoch-millisecond cutoff; its prize also gets a skin.
	 */
	public static CrossPromoModelInterface promoRoadSmash = new CrossPromoModelInterface() {

		@Override
		public String getTutorPath() {
			return "graphics/cross_promotion/roadsmash/tutor.png";
		}

		@Override
		public String getFirstPopUpPath() {
			return "graphics/cross_promotion/roadsmash/banner_image.jpg";
		}

		@Override
		public String getPrizePath() {
			return "graphics/cross_promotion/roadsmash/Nissan_Silvia_image.png";
		}

		@Override
		public String getGamePackage() {
			return (App
			.get(PlatformConfigurator.class)
			.isCurrentPlatform(
					PlatformConfigurator.Platforms.AMAZON,
					PlatformConfigurator.Platforms.AMAZON_PREMIUM) ? "com.telrilin.dr4x4amz"
					: "com.telrilin.roadsmash");
		}

		@Override
		public String getGameUrl() {
			String googlePlayLink = "market://details?id=" + getGamePackage();
			// On the AMAZON platforms this returns a package name, not a URL, and buttonListener
			// hands it to openURL unchanged.
			return (App
					.get(PlatformConfigurator.class)
					.isCurrentPlatform(
							PlatformConfigurator.Platforms.AMAZON,
							PlatformConfigurator.Platforms.AMAZON_PREMIUM) ? "com.telrilin.dr4x4amz" : googlePlayLink);
		}

		@Override
		public String getName() {
			return "road_smash";
		}

		@Override
		public String getLogoPath() {
			return "graphics/cross_promotion/roadsmash/rs_logo.png";
		}

		@Override
		public int getPrizeCar() {
			return 71;
		}

		@Override
		public int getPupupText() {
			// The first call for this name schedules NissanSilviaNotification at a fixed
			// epoch-millisecond time and sets a flag, so later calls only return the text. Every
			// dialog built with getPupupText runs this check.
			if (!App.get(Options.class).getBooleanOption("CROSS_PROMOTION_NOTIFICATION"
							+ getName(), false)) {
				App.get(Options.class).setBooleanOption("CROSS_PROMOTION_NOTIFICATION"
								+ getName(), true);
				App.get(EventApi.class).sendSheduledNotification(NissanSilviaNotification.class,
								1395439200000L);
			}
			return R.string.TXT_ROADSMASH_MSG;
		}

		@Override
		public int getPupupTextThanks() {
			return R.string.TXT_ROADSMASH_THANKS;
		}
		
		@Override
		public boolean isAvailible() {
			// Compared with System.currentTimeMillis, so the device clock decides when the promo
			// ends.
			return super.isAvailible() && System.currentTimeMillis() < 1395612000000L;
		}
		
		@Override
		public void givePrize(ViewListener viewListener, EngineInterface e) {
			super.givePrize(viewListener, e);
			
			// Cancels every scheduled notification, not only the one this promo scheduled.
			App.get(EventApi.class).cancelAllSheduledNotification();
			
			try {
				int index = viewListener.buyNewCar(viewListener.getBaseCar(e, getPrizeCar()), 0, 0, 0, 0).getIdx();
				App.get(PlayerDataHolder.class).getCarSetting(index).carName = viewListener.getBaseCar(e, getPrizeCar()).getShortDescription(); 
				App.get(Options.class).setIntOption("SELECTED_CAR_IDX", index);
				// The skin is bought for the prize car type at the new garage index, before that
				// car is selected in player data.
				App.get(SkinManager.class).buySkin(getPrizeCar(), index, SkinManager.SKINS.NISSAN_SILVIA_SPEC.getSkinName()); //Set skin for the car
				App.get(PlayerDataHolder.class).getVar().setPlayerSelectedCarIdx(index);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
	};
	
	/**
	 * Nitro Nation promo
	 */
	public static CrossPromoModelInterface nitroNation = new CrossPromoModelInterface() {

		@Override
		public String getTutorPath() {
			return "graphics/cross_promotion/roadsmash/tutor.png";
		}

		@Override
		public String getFirstPopUpPath() {
			return "graphics/cross_promotion/roadsmash/banner_image.jpg";
		}

		@Override
		public String getPrizePath() {
			return "graphics/cross_promotion/roadsmash/Nissan_Silvia_image.png";
		}

		@Override
		public String getGamePackage() {
			return (App
			.get(PlatformConfigurator.class)
			.isCurrentPlatform(
					PlatformConfigurator.Platforms.AMAZON,
					PlatformConfigurator.Platforms.AMAZON_PREMIUM) ? "com.telrilin.dr4x4amz"
					: "com.telrilin.nno");
		}

		@Override
		public String getGameUrl() {
			String googlePlayLink = "market://details?id=" + getGamePackage();
			return (App
					.get(PlatformConfigurator.class)
					.isCurrentPlatform(
							PlatformConfigurator.Platforms.AMAZON,
							PlatformConfigurator.Platforms.AMAZON_PREMIUM) ? "com.telrilin.dr4x4amz" : googlePlayLink);
		}

		@Override
		public String getName() {
			return "nitro_nation";
		}

		@Override
		public String getLogoPath() {
			return "graphics/cross_promotion/roadsmash/rs_logo.png";
		}

		@Override
		public int getPrizeCar() {
			return -100;
		}

		@Override
		public int getPupupText() {
			return R.string.TXT_ROADSMASH_MSG;
		}

		@Override
		public int getPupupTextThanks() {
			return R.string.TXT_ROADSMASH_THANKS;
		}
		
		@Override
		public boolean isAvailible() {
			return super.isAvailible() && System.currentTimeMillis() < 1397106000000L;
		}
		
		@Override
		public void givePrize(ViewListener viewListener, EngineInterface e) {
			super.givePrize(viewListener, e);
		}
		
		@Override
		public int showRate() {
			// A rate of 1 makes the counter reset and reach 1 on every call, so every call passes.
			return 1;
		}
		
		@Override
		public boolean isSimple() {
			return true;
		}
		
	};
	
	/**
	 * NNO 2017 promo
	 */
	public static CrossPromoModelInterface promoNNO2017 = new CrossPromoModelInterface() {

		// Built once when the object is created, in the default time zone; it sets both the cutoff
		// in isAvailible and the notification time in getPupupText.
		GregorianCalendar endDate = new GregorianCalendar(2018, 12, 31);

		@Override
		public String getTutorPath() {
			return "graphics/cross_promotion/nns2/tutor.png";
		}

		@Override
		public String getFirstPopUpPath() {
			// Picks one of two banners by the parity of the current millisecond, so two calls may
			// return different images.
			if (System.currentTimeMillis()%2 == 0)
				return "graphics/cross_promotion/nno_promo.jpg";
			else
				return "graphics/cross_promotion/nno_promo2.jpg";
		}

		@Override
		public String getPrizePath() {
			return "graphics/cross_promotion/nns2/car.png";
		}

		@Override
		public String getGamePackage() {
			// Both branches return the same package.
			if (App
					.get(PlatformConfigurator.class)
					.isCurrentPlatform(
							PlatformConfigurator.Platforms.AMAZON,
							PlatformConfigurator.Platforms.AMAZON_PREMIUM))
				return "com.telrilin.nno";
			else
				return "com.telrilin.nno";
		}

		@Override
		public String getGameUrl() {
			// The AMAZON platforms get the package name; other platforms get a fixed web link that
			// buttonListener opens.
			if (App.get(PlatformConfigurator.class).isCurrentPlatform(
					PlatformConfigurator.Platforms.AMAZON, PlatformConfigurator.Platforms.AMAZON_PREMIUM)) {
				return "com.telrilin.nno";
			}
			return "https://go.onelink.me/app/4fc38271";
		}

		@Override
		public String getName() {
			return "nno_2017";
		}

		@Override
		public String getLogoPath() {
			return "graphics/cross_promotion/nns2/logo.png";
		}

		@Override
		public int getPrizeCar() {
			return 72;
		}

		@Override
		public int getPupupText() {
			// An analytics event is logged each time the popup text is fetched, that is, each time
			// such a dialog is built.
			App.get(FlurryApi.class).logEvent("promo_popup_" + getName());

			if (!App.get(Options.class).getBooleanOption("CROSS_PROMOTION_NOTIFICATION" + getName(), false)) {
				App.get(Options.class).setBooleanOption("CROSS_PROMOTION_NOTIFICATION" + getName(), true);
				// Fires two days before endDate: 2 × AlarmManager.INTERVAL_DAY (86,400,000 ms) =
				// 172,800,000 ms subtracted from endDate's millis.
				App.get(EventApi.class).sendSheduledNotification(BmwM4Notification.class, endDate.getTimeInMillis() - AlarmManager.INTERVAL_DAY * 2);
			}
			return R.string.TXT_NNS_MSG;
		}

		@Override
		public int getPupupTextThanks() {
			return R.string.TXT_NNS_THANKS;
		}

		@Override
		public boolean isAvailible() {
			return super.isAvailible() && System.currentTimeMillis() < endDate.getTimeInMillis();
		}

		@Override
		public void givePrize(ViewListener viewListener, EngineInterface e) {
			super.givePrize(viewListener, e);
			// Any scheduled notification, including the one set in getPupupText, is dropped once
			// the reward is given.
			App.get(EventApi.class).cancelAllSheduledNotification();

			App.get(FlurryApi.class).logEvent("promo_reward_" + getName());
			System.out.println("Giving prize...");

			try {
				// If the player already owns a car of the prize type, the throw skips the purchase
				// and the catch only prints it. The reward flag set above stays, and callers still
				// show the thanks dialog.
				for (CarSetting carSetting : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
					if (carSetting.getCarType() == getPrizeCar())
						throw new Exception("Prize car already owned!");
				}

				int carIndex = viewListener.buyNewCar(viewListener.getBaseCar(e, getPrizeCar()), 0, 0, 0, 0).getIdx();
				App.get(PlayerDataHolder.class).getCarSetting(carIndex).carName = viewListener.getBaseCar(e, getPrizeCar()).getShortDescription();
				App.get(Options.class).setIntOption("SELECTED_CAR_IDX", carIndex);
				App.get(PlayerDataHolder.class).getVar().setPlayerSelectedCarIdx(carIndex);

				System.out.println("Prize delivered!");
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	};

	/**
	 * Same flow as promoNNO2017, with its own endDate, art and texts; it logs through FlurryAgent
	 * directly.
	 */
	public static CrossPromoModelInterface promoPocketTower = new CrossPromoModelInterface() {

		GregorianCalendar endDate = new GregorianCalendar(2016, Calendar.JULY, 30);

		@Override
		public String getTutorPath() {
			return "graphics/cross_promotion/tutor_korean.png";
		}

		@Override
		public String getFirstPopUpPath() {
			return "graphics/cross_promotion/pt/promo_popup.png";
		}

		@Override
		public String getPrizePath() {
			return "graphics/cross_promotion/pt/car.png";
		}

		@Override
		public String getGamePackage() {
			return (App.get(PlatformConfigurator.class)
					.isCurrentPlatform(
							PlatformConfigurator.Platforms.AMAZON,
							PlatformConfigurator.Platforms.AMAZON_PREMIUM) ? "com.telrilin.nno"
					: "com.telrilin.nebo");
		}

		@Override
		public String getGameUrl() {
			String googlePlayLink = "market://details?id=" + getGamePackage();
			return (App
					.get(PlatformConfigurator.class)
					.isCurrentPlatform(
							PlatformConfigurator.Platforms.AMAZON,
							PlatformConfigurator.Platforms.AMAZON_PREMIUM) ? "com.telrilin.nno" : googlePlayLink);
		}

		@Override
		public String getName() {
			return "pocket_tower";
		}

		@Override
		public String getLogoPath() {
			return "graphics/cross_promotion/pt/logo.png";
		}

		@Override
		public int getPrizeCar() {
			return 73;
		}

		@Override
		public int getPupupText() {
			// Logged straight through FlurryAgent, where promoNNO2017 goes through FlurryApi.
			FlurryAgent.logEvent("promo_popup_" + getName());

			if (!App.get(Options.class).getBooleanOption("CROSS_PROMOTION_NOTIFICATION" + getName(), false)) {
				App.get(Options.class).setBooleanOption("CROSS_PROMOTION_NOTIFICATION" + getName(), true);
				App.get(EventApi.class).sendSheduledNotification(BmwM4Notification.class, endDate.getTimeInMillis() - AlarmManager.INTERVAL_DAY * 2);
			}
			return R.string.TXT_PT_MSG;
		}

		@Override
		public int getPupupTextThanks() {
			return R.string.TXT_PT_THANKS;
		}

		@Override
		public boolean isAvailible() {
			return super.isAvailible() && System.currentTimeMillis() < endDate.getTimeInMillis();
		}
		
		@Override
		public void givePrize(ViewListener viewListener, EngineInterface e) {
			super.givePrize(viewListener, e);
			App.get(EventApi.class).cancelAllSheduledNotification();

			FlurryAgent.logEvent("promo_reward_" + getName());
			System.out.println("Giving prize...");
			
			try {
				for (CarSetting carSetting : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
					if (carSetting.getCarType() == getPrizeCar())
						throw new Exception("Prize car already owned!");
				}			
					
				int carIndex = viewListener.buyNewCar(viewListener.getBaseCar(e, getPrizeCar()), 0, 0, 0, 0).getIdx();
				App.get(PlayerDataHolder.class).getCarSetting(carIndex).carName = viewListener.getBaseCar(e, getPrizeCar()).getShortDescription(); 
				App.get(Options.class).setIntOption("SELECTED_CAR_IDX", carIndex);
				App.get(PlayerDataHolder.class).getVar().setPlayerSelectedCarIdx(carIndex);
				
				System.out.println("Prize delivered!");
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		
	};
	
	
	/**
	 * Every static method reads this field. Assigning another model switches the popups, URLs,
	 * install checks and reward keys together.
	 */
	public static CrossPromoModelInterface currentPromo = promoNNO2017;


	/**
	 * Показываем попап с промо. Если промо приложение установлено, то выдаем приз
	 * и показываем попап с благодарностью, иначе показываем экран промо.
	 * @param ei 
	 * @param firstMenuInitSession true - означает запуск меню после закрытия игры
	 * @param viewListener 
	 * @return false, если промо недоступно
	 */
	public static boolean showPopUp(final EngineInterface ei, boolean firstMenuInitSession,
			final ViewListener viewListener) {
		//DEBUG
		System.out.println("CrossPopUp " + isPromoAvailible());
		// Nothing is shown when the promo is unavailable; the false result tells the caller so.
		if (!isPromoAvailible())  { 
			System.out.println("CrossPromoManager.isPromoAvailible = NO ()");
			return false;
		}

		// With a null engine or listener nothing is shown, but true still reports that the promo
		// is available.
		if (ei == null || viewListener == null) {
			return true;
		}
		
		
		//DEBUG
		System.out.println("CrossPromoManager.isFirstMenuInitSession = " + firstMenuInitSession);
		System.out.println("CrossPromoManager.e.getCurrentDialog  == null ? " + (ei.getCurrentDialog() == null));
		
		//если при запуске из главного меню промо приложение установлено, то отдаем приз
		if (firstMenuInitSession && ei.getCurrentDialog() == null) {

			// Needs MainMenu.instance to be set. The install check uses the same package that
			// getGameUrl builds its store link from.
			if (MainMenu.instance.isAppInstalled(currentPromo.getGamePackage())) {
				currentPromo.givePrize(viewListener, ei);
				//DEBUG
				System.out.println("CrossPromoManager.isAppInstalled ()");
				thanksPopup(ei);
				return true;
			} else {
				//DEBUG
				System.out.println("CrossPromoManager.simplePromo () " + firstMenuInitSession);
				// No prize here, so the reward flag stays unset and the screen can come back on
				// later sessions.
				showScreenPopup(ei, viewListener);
			}
		} 
		// Also reached when this is not the first menu session or another dialog is open; nothing
		// is shown then, but the promo still counts as available.
		return true;
	}
	
	/**
	 * Shows the promo screen wired to the shared buttonListener; a null argument means nothing is
	 * shown.
	 */
	public static void showScreenPopup(EngineInterface ei,
			ViewListener viewListener) {
		if (ei != null && viewListener != null) {
			ei.showDialog(new PromoScreenDialog(ei, viewListener,
					buttonListener));
		}

	}

	/**
	 * Awards the prize whenever the promo is available and its package is installed, with no
	 * session or open-dialog condition. givePrize sets the reward key that isPromoAvailible
	 * checks, so later calls award nothing more for the same name.
	 */
	public static void checkPromoReward(EngineInterface e,
			ViewListener viewListener) {
		if (e == null) {
			return;
		}

		if (isPromoAvailible()
				&& MainMenu.instance.isAppInstalled(currentPromo
						.getGamePackage())) {
			try {
				//DEBUG
				System.out.println("CrossPromoManager.checkPromoReward () ");
				currentPromo.givePrize(viewListener, e);
				thanksPopup(e);
			} catch (Exception e1) {
				// A failure in givePrize or thanksPopup is printed and not passed on to the
				// caller.
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Reads currentPromo at click time, not when the dialog was built, so a later change of
	 * currentPromo changes where an open dialog's button goes.
	 */
	static final ActionListener buttonListener = new ActionListener() {

		@Override
		public void actionPerformed() {
			String gameUrl = currentPromo.getGameUrl();
			//DEBUG
			System.out.println("CrossPromoManager.e.buttonListener  actionPerformed " + gameUrl);
			if (gameUrl != null) {
				RacingSurfaceView.instance.openURL(gameUrl);
			}
		}
	};

	private static boolean promoTutorial1(EngineInterface ei,
			ViewListener viewListener, ActionListener buttonListener) {
		// The dialog type depends on the model's isSimple. In the else branch getPupupText runs,
		// with any logging or notification scheduling it does. The result is always true.
		if (currentPromo.isSimple()) {
			CrossPromotionSimpleDialog promotionSimpleDialog = new CrossPromotionSimpleDialog(
					ei, viewListener);
			
			promotionSimpleDialog.setButtonListener(buttonListener);
			ei.showDialog(promotionSimpleDialog);
		} else {
			CrossPromotionDialog2 promotionDialog = new CrossPromotionDialog2(currentPromo,
					RacingSurfaceView.getString(currentPromo.getPupupText()), 
					CrossPromotionDialog2.CrossPromotionButton.DOWNLOAD, true);
			promotionDialog.setButtonListener(buttonListener);
			ei.showDialog(promotionDialog);
		}

		return true;
	}

	private static boolean simplePromoShowLogic() {
		// The counter is shared by all promos, while showRate comes from currentPromo. After three
		// calls at the default rate it holds 3, the next call wraps it, and the call after a reset
		// to 0 returns true.
		int bannerShownCounter = App.get(Options.class).getIntOption("CROSS_PROMOTION_BANNER_SHOWN_COUNTER", 
				0);
		
	    int maxShotCounter = currentPromo.showRate();
		if (bannerShownCounter == maxShotCounter) {
			bannerShownCounter = 0;
		}
		//DEBUG
		System.out.println("CrossPromoManager.is case REGULAR (1) counter " + bannerShownCounter);		

		++bannerShownCounter;
		App.get(Options.class).setIntOption(
				"CROSS_PROMOTION_BANNER_SHOWN_COUNTER",
				bannerShownCounter);

		// Only the call that leaves the counter at 1 shows; on that call the tutorial-shown flag
		// for this name is also set.
		if (bannerShownCounter != 1) {
			return false;
		}

		App.get(Options.class).setBooleanOption(
				"CROSS_PROMOTION_TUTORIAL_POPUP_SHOWN" + currentPromo.getName(),
				true);
		return true;
	}

	private static boolean isPromoBannerShow() {
		// Reads the flag that simplePromo sets.
		return App.get(Options.class).getBooleanOption(
				"CROSS_PROMOTION_BANNER_SHOWN" + currentPromo.getName());
	}

	/**
	 * Builds the thanks dialog with the THANKS button and the thanks text of currentPromo; no
	 * button listener is set.
	 */
	public static void thanksPopup(EngineInterface ei) {
		String pupupTextThanks = RacingSurfaceView.getString(currentPromo
				.getPupupTextThanks());
		CrossPromotionDialog2 promotionDialog2 = new CrossPromotionDialog2(currentPromo, 
				pupupTextThanks, 
				CrossPromotionDialog2.CrossPromotionButton.THANKS, 
				false);
		promotionDialog2.setExpandTextWith(200);
		
		ei.showDialog(promotionDialog2);
	}

	/**
	 * Shows the download dialog with the button listener passed in. It then marks this promo's
	 * banner as shown and sets the shared counter to 0, so the next simplePromoShowLogic call
	 * raises it to 1 and returns true.
	 */
	private static void simplePromo(EngineInterface ei, ActionListener buttonListener) {
		CrossPromotionDialog2 promotionSimpleDialog = new CrossPromotionDialog2(currentPromo, 
				RacingSurfaceView.getString(currentPromo.getPupupText()), 
				CrossPromotionDialog2.CrossPromotionButton.DOWNLOAD, 
				true, 
				true);

		//DEBUG
		System.out.println("CrossPromoManager.is case NOT SIMPLE (1)");
		
		promotionSimpleDialog.setButtonListener(buttonListener);
		ei.showDialog(promotionSimpleDialog);
		
		App.get(Options.class).setBooleanOption("CROSS_PROMOTION_BANNER_SHOWN" + currentPromo.getName(), true);
		App.get(Options.class).setIntOption("CROSS_PROMOTION_BANNER_SHOWN_COUNTER", 0);
	}

	/**
	 * Returns the first model whose prize car id equals car, testing pocket tower, then NNO 2017,
	 * then road smash, then HungerPolicePromo.instance. promoTrucks and nitroNation are never
	 * matched, and the result is null when nothing matches.
	 */
	public static CrossPromoModelInterface getPromotion(int car) {
		if (promoPocketTower.getPrizeCar() == car) {
			return promoPocketTower;
		} else if (promoNNO2017.getPrizeCar() == car) {
			return promoNNO2017;
		} else if (promoRoadSmash.getPrizeCar() == car) {
			return promoRoadSmash;
		} else if (HungerPolicePromo.instance.getPrizeCar() == car) {
			return HungerPolicePromo.instance;
		}

		return null;
	}

	/**
	 * The result needs only the platform switch, a non-null currentPromo and an unset reward flag
	 * for its name. b4 is only printed.
	 */
	public static boolean isPromoAvailible() {
		//DEBUG enabled for debugging
		boolean b1 = App.get(PlatformConfigurator.class)
				.isCrossPromotionEnabled();
		boolean b2 = currentPromo != null && currentPromo.isAvailible();
		// Same key as getPromoSaveKey, so b3 is the opposite of
		// currentPromo.isPromoPrizeReceived().
		boolean b3 = currentPromo != null
				&& !App.get(Options.class).getBooleanOption(
						"CROSS_PROMOTION_REWARD_RECEIVED"
								+ currentPromo.getName());
		boolean b4 = !App.get(FlurryEventManager.class).isGameFirstLaunched;
		boolean b5 = currentPromo != null;
		
		System.out.println("CrossPromoManager.isPromoAvailible() b1 " + b1 + " b2 " + b2 + " b3 " + b3 + " b4 " + b4 + " b5 " + b5);
		// b2 adds the promo's own end date, which the result leaves out.
		return b1 && b3 && b5;		
	}
}
