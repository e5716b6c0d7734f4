/*
 * Runs a step-by-step promotion whose current step lives in the static curEtap, shared by every
 * instance. Each step has a dialog whose button does that step's work, moves curEtap forward and
 * calls EventManager.save. onResume and the main-menu hook reopen the dialog of the current step.
 * The steps run from the promotion prompt through taking a car and a like prompt to a one-time
 * free upgrade.
 */
package com.telrilin.engine.game;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;

import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.ActionListener;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.event.KiaEventDialog;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.modeselection.ModeSelectionView;

import java.io.IOException;

public class KiaEvent extends EventManager.EventInterface {

    /**
     * Each value comes from the shared counter etap_count, incremented in declaration order, so
     * PROMOTE_SITE is 0 and FINISHED is 6; the comparisons in showDialogLikeOnFaceBook and
     * isFreeUpgrade depend on this order.
     */
    public enum ETAP {
        PROMOTE_SITE(etap_count++), GET_CAR(etap_count++), PLAY_FIRST_STAGE(etap_count++), LIKE_FOR_UPGRADE(etap_count++), GET_UPGRADE(etap_count++), FINISH(
                etap_count++), FINISHED(etap_count++);
        int value = 0;

        ETAP(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    static ETAP curEtap = ETAP.PROMOTE_SITE;
    static int etapDone = -1;
    static boolean curUpgradeBought = false;
    /**
     * Counter the ETAP constants draw their values from; whichever of the two classes initializes
     * first, it holds 0 when the first constant takes it.
     */
    static int etap_count = 0;
    /**
     * Player car index, copied in when the like button is pressed and used by the upgrade button;
     * -1 until then.
     */
    int carIdx = -1;
    public int curStage = 1;

    public KiaEvent(EventManager.EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isAvailible() {
        return false;
    }

    @Override
    public boolean showDialodMainMenu(EngineInterface engine, ViewListener listener) {
        // Returns true whenever the event is available, even on steps with no dialog such as
        // PLAY_FIRST_STAGE or FINISH, which still stops the manager from asking later events.
        if (isAvailible()) {
            switch (curEtap) {
            case PROMOTE_SITE:
                KiaEventDialog dialog = new KiaEventDialog("graphics/kia_event/button_getfree_small.png",
                        "graphics/kia_event/KIA_bg.png", "\u0136\u012b\u0101\u012b\u00e5 \u012b\u0107\u0161\u0105\u0137\u010d\u00f7\u00e5\u0137\u0137\u012b\u00e5 \u013c\u0161\u00e5\u00e4\u0117\u012b\u0119\u00e5\u0137\u010d\u00e5 KIA Cee'd GT!",
                        "\u013b\u012b\u0144\u00e5\u0146\u010d \u0137\u0105\u0173 \u0144\u0105\u00e9\u0146 \u010d \u013c\u012b\u0117\u00f3\u00f7\u010d \u0137\u012b\u0101\u00f3\u017e KIA Cee'd GT \u012f\u00e5\u0144\u013c\u0117\u0105\u0146\u0137\u012b", null);
                dialog.setButtonListener(new ActionListener() {

                    @Override
                    public void actionPerformed() {
                        RacingSurfaceView.instance.openURL("http://promo.example/");
                        MainMenu.getEngine().closeDialog();
                        // Advancing and saving here means the next main-menu visit or resume opens
                        // the get-car dialog instead.
                        KiaEvent.curEtap = ETAP.GET_CAR;
                        App.get(EventManager.class).save();
                    }
                });
                engine.showDialog(dialog);
                break;
            case LIKE_FOR_UPGRADE:
                showDialogLikeOnFaceBook(getCarPlayerIdx());
                break;
            case GET_UPGRADE:
                showDialogGetUpgrade();
                break;
            case GET_CAR:
                showDialogGetCar();
                break;

            default:
                break;

            }
            return true;
        }
        return false;

    }

    @Override
    public void onCreate() {

    }

    public void showDialogGetCar() {
        // Keeps the car offer from showing outside the GET_CAR step.
        if (curEtap != ETAP.GET_CAR) {
            return;
        }
        KiaEventDialog dialog = new KiaEventDialog("graphics/kia_event/button_onyourmark.png",
                "graphics/kia_event/KIA_bg.png", "\u013b\u012b\u0113\u00e4\u0161\u0105\u0101\u0117\u02d9\u00e5\u0123!", "\u00d3 \u0146\u00e5\u012f\u02d9 \u0101 \u0107\u0105\u0161\u0105\u0119\u00e5 \u013c\u012b\u02d9\u0101\u010d\u0117\u0105\u0144\u00fc \u0137\u012b\u0101\u0105\u02d9 KIA Ceed'd GT! \u00d3\u00f7\u0105\u0101\u0144\u0146\u0101\u00f3\u00e9 \u0101 \u0144\u013c\u00e5\u00f6. \u0146\u00f3\u0161\u0137\u010d\u0161\u00e5 \u010d \u00e4\u012b\u017a\u0105\u0119\u010d \u0101\u0144\u00e5\u0123, \u00f7\u0146\u012b \u0146\u016b \u0117\u00f3\u00f7\u0173\u010d\u00e9!", null);
        dialog.setButtonListener(new ActionListener() {

            @Override
            public void actionPerformed() {
                // If buyNewCar throws, no car is selected and the flow does not advance.
                int idx = 0;
                try {
                    // Buys the base car for getCarIdx, passing four zeros, and keeps the new car's
                    // index for the selection option.
                    idx = RacingSurfaceView.instance.buyNewCar(RacingSurfaceView.instance.getBaseCar(null, getCarIdx()), 0, 0, 0, 0).getIdx();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Selection and step change happen before the view switch and the save, so the
                // saved step is PLAY_FIRST_STAGE.
                App.get(Options.class).setIntOption("SELECTED_CAR_IDX", idx);

                KiaEvent.curEtap = ETAP.PLAY_FIRST_STAGE;
                ModeSelectionView.selectedMode = 8;
                RacingSurfaceView.instance.setNewView(new ModeSelectionView(), false);
                App.get(EventManager.class).save();
            }
        });
        MainMenu.getEngine().showDialog(dialog);
    }

    public void showDialogLikeOnFaceBook(final int carIdx) {
        // Only steps after LIKE_FOR_UPGRADE, values 4 to 6, are refused; any earlier step, even
        // PROMOTE_SITE at 0, is moved straight to LIKE_FOR_UPGRADE before the dialog shows.
        if (curEtap.getValue() > ETAP.LIKE_FOR_UPGRADE.getValue()) {
            return;
        }
        curEtap = ETAP.LIKE_FOR_UPGRADE;
        KiaEventDialog dialog = new KiaEventDialog("graphics/kia_event/button_onyourmark.png",
                "graphics/kia_event/KIA_bg.png", "Free ugrade", "Like us and get free upgrade", null);
        dialog.setButtonListener(new ActionListener() {

            @Override
            public void actionPerformed() {
                // The index is copied into the field only when the button is pressed, not when the
                // dialog opens.
                KiaEvent.this.carIdx = carIdx;
                RacingSurfaceView.instance.openURL("http://promo.example/");
                MainMenu.getEngine().closeDialog();
                KiaEvent.curEtap = ETAP.GET_UPGRADE;
                App.get(EventManager.class).save();
            }
        });
        MainMenu.getEngine().showDialog(dialog);
    }

    public void showDialogGetUpgrade() {
        // Has no step check. The first press adds 3 to the first upgrade slot of the car at carIdx,
        // which is -1 if the like button was never pressed.
        KiaEventDialog dialog = new KiaEventDialog("graphics/kia_event/button_getfree_small.png",
                "graphics/kia_event/KIA_bg.png", "get free ugrade", "you get free upgrade", null);
        dialog.setButtonListener(new ActionListener() {

            @Override
            public void actionPerformed() {
                // This check makes the reward one-time: the first press moves the step to FINISH,
                // so any later press returns here.
                if (KiaEvent.curEtap != ETAP.GET_UPGRADE) {
                    return;
                }
                final Car car = RacingSurfaceView.instance.getPlayerCar(carIdx);
                car.getUpgradeArray()[Upgrade.ENGINE_UPGRADE] += 3;
                car.setUpgrades(car.getUpgradeArray());
                KiaEvent.curEtap = ETAP.FINISH;
                App.get(EventManager.class).save();
            }
        });
        MainMenu.getEngine().showDialog(dialog);
    }

    @Override
    public byte[] getSaveData() {
        // Null makes EventManager.save store a zero length, so load never calls loadData and
        // curEtap keeps its static value, PROMOTE_SITE unless setEtap changed it.
        return null;
    }

    @Override
    public void loadData(byte[] data) {

    }

    /**
     * Catalogue index passed to getBaseCar when the player takes the car offer.
     */
    public int getCarIdx() {
        return 64;
    }

    public Car getKiaCar() {
        return null;
    }

    /**
     * Value the main menu hands to showDialogLikeOnFaceBook, which later becomes carIdx.
     */
    public int getCarPlayerIdx() {
        return -1;
    }

    @Override
    public void onDestroy() {

    }

    public ETAP getEtap() {
        return curEtap;
    }

    public void setEtap(ETAP value) {
        curEtap = value;
    }

    public boolean isFreeUpgrade() {
        // True for steps 0 to 3, PROMOTE_SITE through LIKE_FOR_UPGRADE; at GET_UPGRADE, value 4,
        // it becomes false.
        return curEtap.getValue() <= ETAP.LIKE_FOR_UPGRADE.getValue();
    }

    public void startRace() {

    }

    @Override
    public void onResume() {
        // Reopens the pending dialog when the app returns; the two checks cannot both match,
        // because showing a dialog does not change the step until its button is pressed.
        if (curEtap == ETAP.GET_CAR) {
            showDialogGetCar();
        }
        if (curEtap == ETAP.GET_UPGRADE) {
            showDialogGetUpgrade();
        }
    }
}
