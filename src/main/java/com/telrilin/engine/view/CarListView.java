/*
 * Shows cars as a paged grid of two rows by four columns, in one of three modes: the player's own
 * cars, the skin variants of one car, or a list handed in by the caller. init loads the list and
 * builds the panels, page dots and cash box, then showPage fills the panels for the chosen page.
 * Horizontal swipes and taps on a page dot also call showPage, which is locked by pageOpen until
 * process has run three times. Tapping a card stores the choice, or applies or buys a skin, and
 * handleBack replaces this view with the previous screen. Sell and rename dialogs are posted to
 * the main view's handler, and their callbacks refresh the list or the card's name.
 */
package com.telrilin.engine.view;

import android.graphics.Paint;
import android.util.Log;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.Point;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.model.Resource;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.ActionListener;
import com.telrilin.DragRacing.menus.dialog.RenameCar;
import com.telrilin.DragRacing.menus.dialog.SellCar;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarImage;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.ui.Actor;
import com.telrilin.engine.ui.Group;
import com.telrilin.engine.ui.Image;
import com.telrilin.engine.ui.Label;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.PlatformConfigurator;
import com.telrilin.utils.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class CarListView extends BasicView {
	/**
	 * True for the one-argument constructor: the list is reloaded from PlayerDataHolder in init,
	 * and each card gets sell and rename buttons.
	 */
	private boolean isPlayerCars = true;
	/**
	 * Holds every car in display order; a page shows the slice starting at carsPerPage * (page -
	 * 1).
	 */
	private final ArrayList<PlayerCarSetting> cars = new ArrayList<PlayerCarSetting>();
	/**
	 * Set only by the skin constructor; init then fills cars from SkinManager, and cards show RP
	 * prices instead of dollar prices.
	 */
	private boolean isShowSkins = false;
	PlayerCarSetting playerCarSetting;
	/**
	 * Reset to 2 by showPage and decremented by process; pageOpen clears once it drops below zero,
	 * so page changes are ignored for about three frames.
	 */
	int pageStopCounter = 2;
	
	/**
	 * Kept at (0, 0) between touches; touchDown records a new start only while it holds that
	 * value.
	 */
	private final Point dragStart = new Point();
	/**
	 * Filled row by row in init; slot [i][j] is card number i * 4 + j on the current page.
	 */
	private final CarPanel[][] carPanels = new CarPanel[2][4];
	/**
	 * Colors each slot gets when it is built; setCar then replaces them with a color picked by the
	 * car's level.
	 */
	private final int[][] lvlBgColors = { {-13488045, -15250066, -13599874, -14588869}, {-8422877, -9553130, -8441060, -8382953}};
	private Image pageSelectionIcon = null;
	private List<Image> pageIcons = new ArrayList<Image>();
	/**
	 * Horizontal spacing between page dots, in the same units as the coordinates passed to
	 * setCoordinates.
	 */
	private final float pagePx = 40;
	private int currentPage = 1;
	/**
	 * Matches the 2 x 4 panel grid; changing one without the other would skip cars or leave panels
	 * empty.
	 */
	private int carsPerPage = 8;
	
	private final Class<? extends GeneralView> prevScreen;

	public CarListView(Class<? extends GeneralView> prevScreen) {
		this.prevScreen = prevScreen;
	}
	
	public CarListView(Class<? extends GeneralView> prevScreen, PlayerCarSetting playerCarSetting) {
		this.prevScreen = prevScreen;
		this.playerCarSetting = playerCarSetting;
		isPlayerCars = false;
		isShowSkins = true;
	}
	
	public CarListView(Class<? extends GeneralView> prevScreen, ArrayList<PlayerCarSetting> cars) {
		this.prevScreen = prevScreen;
		this.cars.addAll(cars);
		isPlayerCars = false;
	}

	
	/**
	 * Clamps page to 1..maxPage and does nothing when clamping lands on the page already shown.
	 * maxPage is the ceiling of cars.size() / carsPerPage and never below 1, so 17 cars give 2 + 1
	 * = 3 pages and 0 cars give 1.
	 */
	private void showPage(int page) {
		// Blocks repeated calls, for example from one swipe, until process has cleared the lock.
		if (pageOpen) return;
		pageOpen = true;
		pageStopCounter = 2;
		
		final int maxPage = Math.max(1, cars.size() / carsPerPage + (cars.size() % carsPerPage > 0 ? 1 : 0));
		if (page < 1) {
			if (currentPage == 1) {
				pageOpen = false;
				return;
			}
			page = 1;
		} else if (page > maxPage) {
			if (currentPage == maxPage) {
				pageOpen = false;
				return;
			}
			page = maxPage;
		}
		
		// carImages holds the car pictures of every panel, so all of them are recycled and
		// detached before setCar adds new ones.
		for (Actor actor : carImages){			
			actor.recycle();
			actor.remove();
		}
		carImages.clear();
		
		// Cards are filled row-major; on page 2 the first panel shows cars.get(8), and panels past
		// the end of the list are hidden with their car set to null.
		int currentCar = carsPerPage * (page - 1);
		for (int i = 0; i < carPanels.length; i++) {
			for (int j = 0; j < carPanels[i].length; j++) {
				CarPanel panel = carPanels[i][j];
				if (currentCar >= cars.size()) {
					panel.setVisible(false);
					panel.setCar(null);
				} else {
					panel.setCar(cars.get(currentCar));
					panel.setVisible(true);
					currentCar++;
				}
			}
		}
		// Shows again the dot of the page being left, which was hidden under the selection marker.
		pageIcons.get(currentPage - 1).setVisible(true);
		
		// drop surplus page icons (e.g. after a car was sold) and re-center the rest
		while (pageIcons.size() > maxPage) {
			final Image image = pageIcons.get(pageIcons.size() - 1);
			image.setVisible(false);
			removeActor(image);
			pageIcons.remove(pageIcons.size() - 1);
			for (Image iter : pageIcons) {
				iter.setX(iter.getX() + 20);
			}
		}
		
		// The dot of the new page is hidden and the selection marker is centered over its x
		// position, then faded in over 250.
		final Image image = pageIcons.get(page - 1);
		image.setVisible(false);
		pageSelectionIcon.setAlpha(0);
		pageSelectionIcon.setX(image.getX() + (image.getWidth() - pageSelectionIcon.getWidth()) / 2);
		pageSelectionIcon.fadeIn(250);
		
		currentPage = page;
	}
	
	private List<Actor> carImages = new ArrayList<Actor>();
	boolean pageOpen = false;

	@Override
	public void process(EngineInterface ei, long l) {
		if (pageOpen){
			pageStopCounter--;
			if (pageStopCounter < 0) pageOpen = false; 
		}
		
		mCashPanel.process(ei, l);
	}

	private CashBox mCashPanel;

	@Override
	public void touchDown(EngineInterface ei, float x, float y) {
		// Records the start only on the first touchDown after touchUp reset dragStart, so a swipe
		// is measured from where the finger first landed.
		if (dragStart.x == 0 && dragStart.y == 0) {
			dragStart.set((int) x, (int) y);
		}
		
		// Passes the press to the two-argument touchDown overload before the cash box gets it.
		touchDown(x, y);
		
		if (mCashPanel.isShown()) mCashPanel.touchDown(ei, x, y);
	}
	
	@Override
	public void touchUp(EngineInterface ei, float x, float y) {
		// A horizontal move of more than 20 counts as a swipe: right-to-left goes to the next
		// page, left-to-right to the previous one. Anything shorter is passed on as a tap.
		if (Math.abs(dragStart.x - x) > 20) {
			if (dragStart.x > x) {
				showPage(currentPage + 1);
			}
			if (dragStart.x < x) {
				showPage(currentPage - 1);
			}
		} else {
			touchUp(x, y);
		}
		
		// Resets the start so the next touchDown records a fresh position.
		dragStart.set(0, 0);
		
		if (mCashPanel.isShown()) mCashPanel.touchUp(ei, x, y);
	}

	@Override
	public void keyDown(EngineInterface ei, int keyCode) {
	}

	@Override
	public void keyUp(EngineInterface ei, int keyCode) {
	}

	@Override
	public void init(EngineInterface ei, final ViewListener listener) throws Exception {
		Image image = new Image("graphics/car_list/carListBg.jpg");
		image.setLayer(0);
		addActor(image);
		
		// In list mode cars was already filled by the constructor, so neither branch runs.
		if (isPlayerCars) {
			this.cars.clear();
			MainMenu.instance.getMainView();
			cars.addAll(App.get(PlayerDataHolder.class).getVar().getPlayerCars());
		} else if (isShowSkins) {
			for (PlayerCarSetting setting: App.get(SkinManager.class).getPlayerCarSkins(playerCarSetting.getIdx())){
				cars.add(setting);
			}
		} 
		
		final int maxPage = Math.max(1, cars.size() / carsPerPage + (cars.size() % carsPerPage > 0 ? 1 : 0));
		for (int i = 0; i < carPanels.length; i++) {
			for (int j = 0; j < carPanels[i].length; j++) {
				final CarPanel panel = new CarPanel(lvlBgColors[i][j]);
				// Columns are 197 apart starting at x 2; the two rows sit at y 95 and 255.
				panel.setCoordinates(2 + j * 197, i == 0 ? 95 : 255);
				carPanels[i][j] = panel;
			}
		}
		for (int i = 0; i < carPanels.length; i++) {
			addActors(carPanels[i]);
		}
		// Centers the row of dots on x 400; with 3 pages startX is 400 - 1.5 * 40 = 340, giving
		// slots at 340, 380 and 420.
		final float startX = 400 - ((float)maxPage / 2) * pagePx;
		pageSelectionIcon = new Image("graphics/car_list/currentPage.png");
		pageSelectionIcon.setCoordinates((pagePx - pageSelectionIcon.getWidth()) / 2 + startX, 450 - pageSelectionIcon.getHeight() / 2);
		// Layer 13 keeps the marker above the dots, which are on layer 12.
		pageSelectionIcon.setLayer(13);
		addActor(pageSelectionIcon);
		
		for (int i = 0; i < maxPage; i++) {
			final int pageNum = i + 1;
			// Each dot accepts taps up to 12 outside its sides and 20 above or below it, and jumps
			// straight to its own page.
			final Image icon = new Image("graphics/car_list/pagination.png") {
				@Override
				public boolean touchUp(float x, float y) {
					if (isVisible() && isTouchable()) {
						if (x >= getAbsoluteX() - 12 && x <= getAbsoluteX() + getWidth() + 12
								&& y >= getAbsoluteY() - 20 && y <= getAbsoluteY() + getHeight() + 20) {
							showPage(pageNum);
							return true;
						}
					}
					return false;
				}
			};
			icon.setTouchable(true);
			icon.setCoordinates(i * pagePx + startX + (pagePx - icon.getWidth()) / 2, 450 - icon.getHeight() / 2);
			icon.setLayer(12);
			
			pageIcons.add(icon);
			addActor(icon);
		}
		// Sets pageOpen like any other page change, so swipes are ignored until process has run
		// for a few frames.
		showPage(1);
		
		mCashPanel = new CashBox(ei, listener, 735, 735, 15, 15);
		mCashPanel.setPlayerMoney(listener.getPlayerCash(), listener.getPlayerRespectPoints());
		mCashPanel.show();
	}

	@Override
	public boolean handleBack(EngineInterface ei) {
		try {
			if (prevScreen != null) {
				if (isPlayerCars){
					MainMenu.instance.getMainView().setNewView(prevScreen.newInstance(), false);
				} else if (prevScreen == CarLotView.class){
					MainMenu.instance.getMainView().setNewView(new CarLotView(CarLotView.mLastFilterString, MainMenu.instance.getMainView()), false);
				} else {
					MainMenu.instance.getMainView().setNewView(prevScreen.newInstance(), false);
				}
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void unloadView(EngineInterface ei) {
	}

	/**
	 * One card: background, level badge, level and price labels, name label, and a car picture
	 * added by setCar. In player-car mode it also has sell and rename buttons.
	 */
	private class CarPanel extends Group {
		private PlayerCarSetting currentCar = null;

		/**
		 * A tap on a filled card does one of three things. In player mode it stores the car index
		 * both in Options and in player data. In skin mode it applies a free or bought skin, or
		 * offers to buy it for RP. In list mode it stores the car type. Each path that completes
		 * goes back to the previous screen.
		 */
		private final Image bg = new Image("graphics/car_list/carListItem.png") {
			@Override
			public boolean touchUp(float x, float y) {
				if (currentCar != null && super.touchUp(x, y)) {
					MainMenu.instance.getMainView();
					
					if (isPlayerCars){
						App.get(Options.class).setIntOption("SELECTED_CAR_IDX", currentCar.getIdx());
						App.get(PlayerDataHolder.class).getVar().setPlayerSelectedCarIdx(currentCar.getIdx());
						handleBack(MainMenu.getEngine());
					} else if (isShowSkins){
						final String skinName = currentCar.getSkinName();
						
						// A null skin name is treated like a bought skin and is applied without a
						// charge.
						if ((skinName == null) || App.get(SkinManager.class).isSkinBought(currentCar.getCarType(), currentCar.getIdx(), skinName)){
							App.get(Options.class).setIntOption("SELECTED_CAR_IDX_SHOP", currentCar.getCarType());
							App.get(SkinManager.class).setSkin(currentCar.getCarType(), currentCar.getIdx(), skinName);
							handleBack(MainMenu.getEngine());
						} else {
							final int price = SkinManager.SKINS.getSkin(currentCar.getCarType(), skinName).getRpCost();

							final RacingDialog dialog = new RacingDialog(
									RacingSurfaceView.getString(R.string.TXT_CONFIRMATION),
									String.format(RacingSurfaceView.getString(R.string.TXT_BUY_SKIN), price),
									true
								);

							dialog.addButton(new ButtonFixed(
									RacingSurfaceView.getString(R.string.TXT_OK), new OnClickListener() {

								@Override
								public void click() {
									// Compares with the player's current respect points when OK is
									// pressed, not when the dialog opened.
									if (price > RacingSurfaceView.instance.getPlayerRespectPoints()){
										Engine.instance.closeDialog();
										App.get(FlurryEventManager.class).NOT_ENOUGHT_RP("buy_Skin");
										
										final String message = String.format( 
												RacingSurfaceView.getString(R.string.TXT_NOT_ENOUGH_CREDITS_MSG), RacingSurfaceView.getString(R.string.TXT_DESIGN) );

										final RacingDialog dialog = new RacingDialog(
												RacingSurfaceView.getString(R.string.TXT_NOT_ENOUGH_CREDITS),
												message,
												true
												);

										// When NO_SHOP_SCREEN is configured the button only closes
										// the dialog; otherwise it opens the payment dialog for
										// respect points with CarLotView as the return screen.
										final boolean marketEnabled = 
												PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.NO_SHOP_SCREEN);
										
										dialog.addButton(new ButtonFixed(
												RacingSurfaceView.getString(marketEnabled? R.string.TXT_OK : R.string.TXT_ADD_RP),
												marketEnabled? OnClickListener.Methods.closeDialog() : PaymentsView.getPaymentDialogViewListener(CarLotView.class, Resource.Respect) , true));

										Engine.instance.showDialog(dialog);
										return;
									}
									
									// Records the car type, buys the skin, then takes away its RP
									// cost before leaving.
									App.get(Options.class).setIntOption("SELECTED_CAR_IDX_SHOP", currentCar.getCarType());
									App.get(SkinManager.class).buySkin(currentCar.getCarType(), currentCar.getIdx(), skinName);

									RacingSurfaceView.instance.addRespect(-price);
									
									handleBack(MainMenu.getEngine());
									Engine.instance.closeDialog();
								}
							}, true));

							Engine.instance.showDialog(dialog);
						}
					} else {
						System.out.println("CAR INDEX: " + currentCar.getIdx());
						App.get(Options.class).setIntOption("SELECTED_CAR_IDX_SHOP", currentCar.getCarType());
						handleBack(MainMenu.getEngine());
					}
					
					return true;
				}
				return false;
			}
		};
		private final Image lvlBg;
		private Image sell, rename;
		private final Label level;
		private final Label price, carName;
		
		public CarPanel(int lvlBgColor) {
			bg.setTouchable(true);
			bg.setLayer(4);
			
			lvlBg = new Image("graphics/car_list/carLvl.png");
			// A color of 0 leaves the badge image untinted.
			if (lvlBgColor != 0) {
				lvlBg.setColor(lvlBgColor);
			}
			lvlBg.setCoordinates(11, 10);
			
			if (isPlayerCars) {
				sell = new Image("graphics/car_list/delete.png") {
					@Override
					public boolean touchUp(float x, float y) {
						if (currentCar != null && isVisible() && isTouchable()) {
							// The hit area reaches 5 beyond the left and top edges and 20 beyond
							// the right and bottom edges.
							if (x >= getAbsoluteX() - 5 && x <= getAbsoluteX() + getWidth() + 20
									&& y >= getAbsoluteY() - 5 && y <= getAbsoluteY() + getHeight() + 20) {

								final RacingSurfaceView mainView = MainMenu.instance.getMainView();
								// The dialog is built on the main view's handler; its callback
								// updates the cash box, reloads the player's cars and redraws the
								// current page so the sold car disappears.
								mainView.getViewHandler().post(new Runnable() {
									@Override
									public void run() {
										ActionListener listener = new ActionListener() {
											@Override
											public void actionPerformed() {

												mCashPanel.setPlayerMoney(mainView.getPlayerCash(),mainView.getPlayerRespectPoints());
												cars.clear();
												MainMenu.instance.getMainView();
												cars.addAll(App.get(PlayerDataHolder.class).getVar().getPlayerCars());
												showPage(currentPage);
											}
										};

										RacingDialog dialog = SellCar.createSellCarDialog(currentCar, listener);
										Engine.instance.showDialog(dialog);

									}
								});
								return true;
							}
						}
						return false;
					}
				};
				sell.setTouchable(true);
				sell.setCoordinates(15, 38);
				
				rename = new Image("graphics/car_list/rename.png") {
					@Override
					public boolean touchUp(float x, float y) {
						if (currentCar != null && isVisible() && isTouchable()) {
							// The hit area reaches 20 beyond the left edge, 5 beyond the right
							// edge and top, and 20 below.
							if (x >= getAbsoluteX() - 20 && x <= getAbsoluteX() + getWidth() + 5
									&& y >= getAbsoluteY() - 5 && y <= getAbsoluteY() + getHeight() + 20) {
								
								MainMenu.instance.getMainView().getViewHandler().post(new Runnable() { public void run() {
									final ActionListener listener = new ActionListener() {
										@Override
										public void actionPerformed() {
												// Copies the name from currentCar after the dialog
												// finishes.
												carName.setText(currentCar.carName);
										}
									};

									RenameCar.createRenameCarDialog(currentCar, listener).show();
								}});
								return true;
							}
						}
						return false;
					}
				};
				rename.setTouchable(true);
				rename.setCoordinates(167, 38);
				
				addActors(sell, rename);
			}
			
			level = new Label("");
			level.setTextAlign(Paint.Align.CENTER);
			level.setCoordinates(35, 30);
			level.setTextSize(18);
			
			price = new Label("");
			price.setTextAlign(Paint.Align.RIGHT);
			price.setCoordinates(188, 30);
			
			carName = new Label("");
			carName.setTextAlign(Paint.Align.CENTER);
			carName.setTextColor(0xffeedaab);
			carName.setCoordinates(100, 146);
			carName.setTextSize(18);
			
			addActors(bg, lvlBg, level, price, carName);
		}

		@Override
		public void coordinatesUpdated() {
			super.coordinatesUpdated();

		}

		/**
		 * A null car only blanks the labels; the old car picture is removed by showPage, which
		 * runs before this. For a real car, the base car with its upgrades applied gives the level
		 * shown on the badge.
		 */
		public void setCar(PlayerCarSetting playerCarSetting) {
			currentCar = playerCarSetting;
			
			if (currentCar == null) {
				level.setText("");
				price.setText("");
				carName.setText("");
				return;
			}
			
			Car tmpCar = playerCarSetting.getBaseCar(MainMenu.instance.getMainView());

			tmpCar.setUpgrades(playerCarSetting.upgrades);
			
			tmpCar.applyUpgrades();
			
			Log.d("carName", "carImage.carName  = " + playerCarSetting.carName);
			final CarImage carImage =  new CarImage(playerCarSetting, 0.42f, 6, false);
			
			Log.d("logo", "carImage.width  = " + carImage.getWidth());
			// Centered horizontally on the card and placed at 67% of its height.
			carImage.setCoordinates(bg.getWidth() / 2,  bg.getHeight() * 0.67f);
			
			addActor(carImage);
			carImages.add(carImage);
			
			// Car pictures never take touches, so taps fall through to the card background.
			for (Actor actor : carImages){
				actor.setTouchable(false);
			}
			
			int[] LvlBgColors = {-13488045, -15250066, -13599874, -14588869, -8422877, -9553129, -8441060, -8382953,
								 -9079435, -14540254};
			// The table has ten colors, so getCarLevel() must stay within 0..9; the label shows
			// the level plus one, for example "LVL 3" for level 2.
			lvlBg.setColor(LvlBgColors[tmpCar.getCarLevel()]);
			level.setText(RacingSurfaceView.getString(R.string.TXT_LVL) +  " " + (tmpCar.getCarLevel() + 1));
			// Skins show an RP price only while not yet bought; other modes show the full dollar
			// price, which is left blank for the police car type outside player-car mode.
			if (isShowSkins){
				if ((playerCarSetting.getSkinName() == null) || App.get(SkinManager.class).isSkinBought(playerCarSetting.getCarType(), playerCarSetting.getIdx(), playerCarSetting.getSkinName())){
					price.setText("");
				} else {
					price.setText(SkinManager.SKINS.getSkin(playerCarSetting.getCarType(), playerCarSetting.getSkinName()).getRpCost() + "RP");					
				}

			} else {
			price.setText("$" + playerCarSetting.getFullPrice());
				if (tmpCar.getType() == CarsConstant.CAR_TYPE_XKRS_POLICE && !isPlayerCars){
					price.setText("");
				}
			}
			
			carName.setText(playerCarSetting.carName);
		}
		
	}
}
