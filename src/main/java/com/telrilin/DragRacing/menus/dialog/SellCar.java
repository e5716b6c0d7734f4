package com.telrilin.DragRacing.menus.dialog;

import cm.common.gdx.app.App;
import cm.graphics.Engine;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;

/**
 * Builds the sell dialog of a player car, on the terms of the garage: the car goes for 75% of its
 * price with upgrades, less its discount, and the last car cannot be sold.
 */
public class SellCar {
    static final float SELL_SHARE = 0.75f;

    public static int getSellPrice(Car car) {
        return (int) ((car.getCarTotalPrice() - car.getDiscount()) * SELL_SHARE);
    }

    /**
     * The dialog is not shown here. listener may be null; it runs after the car was sold.
     */
    public static RacingDialog createSellCarDialog(final PlayerCarSetting set, final ActionListener listener) {
        final RacingSurfaceView game = MainMenu.instance.getMainView();
        final Car car = game.getPlayerCar(set.getIdx());
        final int sellPrice = getSellPrice(car);
        final boolean canSell = App.get(PlayerDataHolder.class).getVar().getPlayerCars().size() > 1;
        RacingDialog dialog = new RacingDialog(
                RacingSurfaceView.getString(canSell ? R.string.TXT_SELL_CAR : R.string.TXT_CANT_SELL),
                canSell ? String.format(RacingSurfaceView.getString(R.string.TXT_SELL_FOR_CREDITS), car.getDescription(), sellPrice)
                        : RacingSurfaceView.getString(R.string.TXT_SELL_CAR_NOTICE));
        if (canSell) {
            dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_OK), new OnClickListener() {
                @Override
                public void click() {
                    game.sellCar(set.getIdx(), sellPrice);
                    Engine.instance.closeDialog();
                    if (listener != null) {
                        listener.actionPerformed();
                    }
                }
            }, true));
        }
        dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_CANCEL), RacingDialog.closeDialogClick, true));
        return dialog;
    }
}
