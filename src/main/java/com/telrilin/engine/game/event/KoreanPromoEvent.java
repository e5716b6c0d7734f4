/*
 * Grants a reward car after an online race win and shows a promo dialog about it. onOnlineRaceWon
 * checks for car 68, calls addCarToGarage to buy, name and select it, then calls showPromoDialog,
 * whose button handler routes the player through goToGarage. The single shared instance holds no
 * state, so its methods need no call order beyond that flow.
 */
package com.telrilin.engine.game.event;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.menus.dialog.ActionListener;
import com.telrilin.DragRacing.menus.dialog.CrossPromotionDialog2;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.CarLotView;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.MyGarageView;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.utils.advertisement.CrossPromoManager;

import java.io.IOException;

public class KoreanPromoEvent {	
	private static KoreanPromoEvent instance;
	
	/**
	 * Creates the instance on the first call and returns that same one on every later call.
	 */
	public static KoreanPromoEvent get(){
		if (instance == null) instance = new KoreanPromoEvent();
		return instance;
	}
	
	private KoreanPromoEvent() {}
	
	public void onOnlineRaceWon(EngineInterface engine, ViewListener listener){
		// Once car 68 is owned, later wins skip both the grant and the dialog.
		if(listener.hasPlayerCar(68) == false){ // Touareg
			addCarToGarage(engine, listener);
			if (listener.hasPlayerCar(68)) {
				showPromoDialog(engine, listener);
			}
		}
	}
	
	private void showPromoDialog(EngineInterface engine, final ViewListener listener){
		CrossPromotionDialog2 promoDialog = new CrossPromotionDialog2(CrossPromoManager.promoTrucks, RacingSurfaceView.getString(R.string.TXT_REWARD_TOUAREG),
				CrossPromotionDialog2.CrossPromotionButton.GARAGE, false);
		// Pressing the dialog button sends the player to a car screen via goToGarage.
		promoDialog.setButtonListener(new ActionListener() {
			@Override
			public void actionPerformed() {
				goToGarage(listener);
			}
		});
		engine.showDialog(promoDialog);
	}
	
	private void goToGarage(ViewListener listener) {
		PlayerDataHolder playerDataHolder = App.get(PlayerDataHolder.class);
		// With no cars owned, the player goes to the car lot with a shop selection option set and
		// the main menu as its next screen; otherwise the garage opens.
		if (playerDataHolder.getVar().getPlayerCars().size() == 0) {
			App.get(FlurryEventsMapper.class).tutorialStart();
			App.get(Options.class).setIntOption("SELECTED_CAR_IDX_SHOP", 9);
			listener.setNewView(new CarLotView(null, listener).setNextScreen(MainMenuView2.class), false);
		} else {
			listener.setNewView(new MyGarageView(), false);
		}
	}
	
	private void addCarToGarage(EngineInterface engine, ViewListener listener){
		 // An IOException is swallowed, so the car may not be added; the caller checks for the
		 // car before showing the dialog.
		 try {
			// The index returned by the purchase keys both the car setting that gets renamed and
			// the player's selected car.
			int sectorIdx = listener.buyNewCar(listener.getBaseCar(engine, 68),0,0,0,0).getIdx(); // Touareg
			App.get(PlayerDataHolder.class).getCarSetting(sectorIdx).carName = "Touareg";
			App.get(PlayerDataHolder.class).getVar().setPlayerSelectedCarIdx(sectorIdx);
		 } catch (IOException ignored) {}
	}
}
