/*
 * Runs the event screen, where the player picks one of three car groups, starts staged races with
 * tickets and sees results. init builds the parts that stay for the whole screen: the background,
 * the title, the divider and the race button. It then hands off to showTournamentSelection, which
 * also covers the INTRO and SELL_CAR variants, or to showResult. While currentModeOnlySection is
 * true, the addActor overrides record each new actor in currentModeOnlyActors, so the next mode
 * switch can remove and recycle them. process polls CustomTournamentManager.getStartRaceResult on
 * every frame, and checkDialogs turns that result into a resume dialog or a ticket dialog. The
 * static selectedMode holds the chosen group across instances of this view.
 */
package com.telrilin.engine.view;

import android.graphics.Paint.Align;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.ISprite.SAlign;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Color;
import com.cm.Bitmap.Config.Config;
import com.cm.drkeys.common.model.GroupInfo;
import com.cm.drkeys.common.model.RaceInfo;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.billing.ShopStaticData.SKUS;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarImage;
import com.telrilin.engine.game.booster.BoosterManager;
import com.telrilin.engine.game.event.AmericanEventDialog;
import com.telrilin.engine.game.event.EventApi;
import com.telrilin.engine.ui.Actor;
import com.telrilin.engine.ui.Actor.H_ALIGN;
import com.telrilin.engine.ui.Actor.V_ALIGN;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.Image;
import com.telrilin.engine.ui.Label;
import com.telrilin.engine.ui.RadioButton;
import com.telrilin.engine.ui.RadioButtonsGroup;
import com.telrilin.engine.ui.StateListener;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CustomButton;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.modeselection.AmericanEventRaceLauncher;
import com.telrilin.utils.CustomTournamentManager;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.PlatformConfigurator;
import com.telrilin.utils.PlatformConfigurator.ConfigurationFeature;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomTournamentView extends BasicView {
    /**
     * Folder prefix for every texture this view loads, both through Image and through
     * ei.addTexture.
     */
    private static final String texturesPathBase = "graphics/american/";

    /**
     * Picks the layout that init builds. INTRO and SELL_CAR reuse the selection layout with its
     * controls hidden, and init builds no layout for WAITING.
     */
    public enum Mode {
        INTRO, TOURNAMENT_SELECTION, WAITING, RESULT, SELL_CAR;
    }

    /**
     * Only read in this class: when the intro is closed, its negation is passed to the
     * close-tutorial event call.
     */
    public static boolean closedIntroX;

    /**
     * Actors that belong to the current mode only. clearPreviousModeActors removes and recycles
     * each of them and then empties the list, so these actors must not be recycled anywhere else
     * unless they are first taken out of the list.
     */
    private final List<IActor> currentModeOnlyActors = new ArrayList<IActor>();
    /**
     * Set only when the intro or sell-car layout is built. handleBack calls it in INTRO mode, and
     * the race button uses it as its listener in those layouts.
     */
    private OnClickListener introCloseListener = null;
    /**
     * Created in init while currentModeOnlySection is false, so it survives mode switches; each
     * mode sets its own text.
     */
    private Label title = null;
    private Image divider = null;
    /**
     * Not added as an actor, so process, touchDown and touchUp pass it the engine calls by hand.
     * It is created in init with no listener, and listeners are attached per mode.
     */
    private ButtonMain race = null;
    final CustomButton eventButton = new CustomButton();
    /**
     * Stays the starting mode unless the one-argument constructor sets another.
     */
    private Mode currentMode = Mode.TOURNAMENT_SELECTION;
    /**
     * Refreshed from the manager's ticket count every 21 process calls while it is visible.
     */
    private Label ticketsLabel = null;
    /**
     * The prize car image for the selected group. The radio listeners swap it out and take the old
     * one out of currentModeOnlyActors before recycling it.
     */
    private CarImage carImage;
    /**
     * Checks, in order, whether the selected group is already finished (stage-complete toast) and
     * whether the previous group is finished in the current or the old state (finish-previous
     * toast). Only when neither holds does it start a race. For example, if SUPER is selected and
     * MUSCLE is neither finished nor old-finished, the finish-previous toast shows and no race
     * starts; MUSCLE has no previous-group check.
     */
    final OnClickListener startRaceListener = new OnClickListener() {
        @Override
        public void click() {
            CustomTournamentManager manager = App.get(CustomTournamentManager.class);
            if (selectedMode == AmericanEventRaceLauncher.MUSCLE && manager.isGroupFinished(AmericanEventRaceLauncher.MUSCLE)) 
                RacingSurfaceView.instance.showToast(RacingSurfaceView.getString(R.string.X_MAS_TXT_STAGE_COMPLETE));
            else if (selectedMode == AmericanEventRaceLauncher.SUPER && manager.isGroupFinished(AmericanEventRaceLauncher.SUPER)) 
                RacingSurfaceView.instance.showToast(RacingSurfaceView.getString(R.string.X_MAS_TXT_STAGE_COMPLETE));
            else if (selectedMode == AmericanEventRaceLauncher.EXOTIC && manager.isGroupFinished(AmericanEventRaceLauncher.EXOTIC)) 
                RacingSurfaceView.instance.showToast(RacingSurfaceView.getString(R.string.X_MAS_TXT_STAGE_COMPLETE));
            else if (selectedMode == AmericanEventRaceLauncher.SUPER && !manager.isGroupFinished(AmericanEventRaceLauncher.MUSCLE) && !manager.isOldGroupFinished(AmericanEventRaceLauncher.MUSCLE)) 
                RacingSurfaceView.instance.showToast(RacingSurfaceView.getString(R.string.X_MAS_TXT_FINISH_PREV));
            else if (selectedMode == AmericanEventRaceLauncher.EXOTIC && !manager.isGroupFinished(AmericanEventRaceLauncher.SUPER) && !manager.isOldGroupFinished(AmericanEventRaceLauncher.SUPER))
                RacingSurfaceView.instance.showToast(RacingSurfaceView.getString(R.string.X_MAS_TXT_FINISH_PREV));
            else
                manager.startRace(selectedMode, RacingSurfaceView.instance, Engine.instance);
        }
    };
    /**
     * Static, so the chosen group survives when the view is rebuilt. The radio buttons use it to
     * preselect, and checkDialogs, startRaceListener and showResult all read it.
     */
    public static int selectedMode = AmericanEventRaceLauncher.MUSCLE;
    /**
     * While true, addActor and addActors record new actors as mode-only. Around each CarImage
     * constructor it is turned off and then back on before the image is added, so only the
     * finished image is recorded.
     */
    private boolean currentModeOnlySection = false;

    /**
     * Starts at 500 so the first process call after the countdown label exists passes the 500 ms
     * check at once and fills in the label.
     */
    private long timeUpdate = 500;
    /**
     * Created only in the SELL_CAR layout; while it is null, process skips the countdown.
     */
    private Label remainingTimeValue;
    
    
    /**
     * default is tournament selection
     */
    public CustomTournamentView() {
    }
    
    /**
     * Stores the requested mode; nothing is built until init reads it.
     */
    public CustomTournamentView(Mode currentMode) {
        this.currentMode = currentMode;
    }
    
    
    /**
     * Frame counter for the throttled ticket-label refresh in process.
     */
    long checkCounter = 0;
    
    /**
     * Shows a dialog for the resume and not-enough-tickets results and ignores every other result.
     * The resume cases need 2 or 3 tickets to restart from the previous stage. The ticket cases
     * offer a purchase. Both dialogs have setDismissable(false), so the player has to close them
     * or choose an option.
     */
    private void checkDialogs(CustomTournamentManager.StartRaceResult result, final EngineInterface ei) {
            final PlayerLayer pl = RacingSurfaceView.instance;
            final CustomTournamentManager manager = App.get(CustomTournamentManager.class);
            switch (result) {
            case NEED_RESUME_DIALOG:
            case NEED_RESUME_DIALOG3:
                final String title = RacingSurfaceView.getString(R.string.X_MAS_TXT_GET_BACK_ON_TRACK);
                // NEED_RESUME_DIALOG formats the message with 2 and NEED_RESUME_DIALOG3 with 3,
                // the same counts later shown in ticketsNeeded.
                String message = result == CustomTournamentManager.StartRaceResult.NEED_RESUME_DIALOG ? String.format(RacingSurfaceView.getString(R.string.X_MAS_TXT_GET_BACK_ON_TRACK_MSG), 2) : String.format(RacingSurfaceView.getString(R.string.X_MAS_TXT_GET_BACK_ON_TRACK_MSG), 3);
                AmericanEventDialog dialog = new AmericanEventDialog(ei, title, message, true);
                dialog.setDismissable(false);
                ISprite sprite = null;
                // The texture is registered under its key only if the engine has none yet, so
                // later dialogs reuse the loaded texture.
                if (ei.getTexture("tickets_bg") == null) ei.addTexture("tickets_bg", texturesPathBase + "getBackTicketBg.png", Config.RGB_565);
                sprite = ei.createSprite(ei.getTexture("tickets_bg"));
                sprite.setAlignHorizontal(SAlign.ALIGN_HORIZONTAL_CENTER);
                sprite.setXY(300, 270);
                dialog.addSprite(sprite);
                
                Text restartText = new Text(RacingSurfaceView.getString(R.string.X_MAS_TXT_RESTART_FROM), 205, 301);
                restartText.setOwnPaint(24, -1, Align.LEFT, pl.getMainFont());
                dialog.addText(restartText);

                int prevStage = manager.getPreviousStage(selectedMode);
                // Placed on the same baseline as restartText, 7 px past its measured width. A
                // longer localized prefix therefore moves the stage number to the right instead of
                // overlapping it.
                Text restartStage = new Text(String.format(RacingSurfaceView.getString(R.string.X_MAS_TXT_STAGE_NUM), prevStage), restartText.getX() + restartText.getTextWidth() + 7, restartText.getY());
                restartStage.setOwnPaint(24, -1123669, Align.LEFT, pl.getMainFont());
                dialog.addText(restartStage);
                
                int needTickets = (result == CustomTournamentManager.StartRaceResult.NEED_RESUME_DIALOG ? 2 : 3);
                Text ticketsNeeded = new Text(String.format(RacingSurfaceView.getString(R.string.X_MAS_TXT_NUM_TICKETS), needTickets), 270, 343); 

                ticketsNeeded.setOwnPaint(28, -1, Align.LEFT, pl.getMainFont());
                dialog.addText(ticketsNeeded);

                
                // Declining the resume returns to the selection layout unless it is already
                // showing, and reports the deny choice for the selected group.
                dialog.setOnCloseListener(new OnClickListener() {
                    @Override
                    public void click() {
                        if (currentMode != CustomTournamentView.Mode.TOURNAMENT_SELECTION)
                            showTournamentSelection();
                        App.get(FlurryEventManager.class).AMERICAN_REPLAY_POPUP_DENY(selectedMode);
                    }
                });
                
                // Continue closes the dialog, calls nextRacePrevStage with true and then starts
                // the race through the same checks as the race button. Finally it attaches
                // startRaceListener to the race button again.
                Button btnRestart = new Button(RacingSurfaceView.getString(R.string.X_MAS_TXT_CONTINUE), new OnClickListener() {
                    @Override
                    public void click() {
                        Engine.instance.closeDialog();
                        manager.nextRacePrevStage(selectedMode, true);
                        startRaceListener.click();
                        race.addListener(startRaceListener);
                    }
                });
                dialog.addButton(btnRestart);
                // Called with false when the dialog opens and with true once the player continues,
                // so the manager sees both steps of the replay choice.
                manager.nextRacePrevStage(selectedMode, false);
                // While the resume dialog is up, the race button gets a listener that goes back to
                // the selection layout.
                race.addListener(new OnClickListener() {
                        @Override
                        public void click() {
                        showTournamentSelection();
                        }
                        });
                ei.showDialog(dialog);
                break;
            case NOT_ENOUGHT_TICKETS1:
            case NOT_ENOUGHT_TICKETS2:
            case NOT_ENOUGHT_TICKETS3:
                // NOT_ENOUGHT_TICKETS2 gives 2 and NOT_ENOUGHT_TICKETS3 gives 3.
                // NOT_ENOUGHT_TICKETS1 gives 0, but its message below is never formatted, so that
                // 0 is never shown.
                int ticketsNeed2 = (result == CustomTournamentManager.StartRaceResult.NOT_ENOUGHT_TICKETS2 ? 2 : (result == CustomTournamentManager.StartRaceResult.NOT_ENOUGHT_TICKETS3 ? 3 : 0));
                // The first case uses the message for entering the event. The replay cases use the
                // continue message, filled in with 2 or 3.
                String message2 = result == CustomTournamentManager.StartRaceResult.NOT_ENOUGHT_TICKETS1 ? RacingSurfaceView.getString(R.string.X_MAS_TXT_NOT_ENOUGH_TICKETS_MSG) : String.format(RacingSurfaceView.getString(R.string.X_MAS_TXT_NOT_ENOUGH_TICKETS_TO_CONTINUE), ticketsNeed2);
                String title2 = RacingSurfaceView.getString(R.string.X_MAS_TXT_NOT_ENOUGH_TICKETS);
                AmericanEventDialog notEnoughTickets = new AmericanEventDialog(ei, title2, message2, true);
                notEnoughTickets.setDismissable(false);
                ISprite simpleSprite = null;
                if (ei.getTexture("dark_tickets_bg") == null) ei.addTexture("dark_tickets_bg", texturesPathBase + "darkBg.png", Config.RGB_565);
                simpleSprite = ei.createSprite(ei.getTexture("dark_tickets_bg"));
                simpleSprite.setAlignHorizontal(SAlign.ALIGN_HORIZONTAL_CENTER);
                simpleSprite.setXY(300, 270);
                notEnoughTickets.addSprite(simpleSprite);

                Text helpText = new Text(RacingSurfaceView.getString(R.string.X_MAS_TXT_YOU_HAVE), 205, 301);
                helpText.setOwnPaint(28, -1, Align.LEFT, pl.getMainFont());
                notEnoughTickets.addText(helpText);
                
                // Shows the player's current ticket count, placed 7 px after the measured "you
                // have" text.
                int tickets = App.get(CustomTournamentManager.class).getTicketCount();
                Text ticketsCnt = new Text(String.format(RacingSurfaceView.getString(R.string.X_MAS_TXT_NUM_TICKETS), tickets), helpText.getX() + helpText.getTextWidth() + 7, helpText.getY()); 
                ticketsCnt.setOwnPaint(28, -1, Align.LEFT, pl.getMainFont());
                notEnoughTickets.addText(ticketsCnt);
                
                if (ei.getTexture("get_more_tickets") == null) ei.addTexture("get_more_tickets", texturesPathBase + "getMore.png", Config.RGB_565);
                ISprite getMore = ei.createSprite(ei.getTexture("get_more_tickets"));
                getMore.setAlignHorizontal(SAlign.ALIGN_HORIZONTAL_CENTER);
                getMore.setXY(300, 315);
                // Tapping this sprite closes the dialog, starts the purchase of the TICKETS_10 SKU
                // and reports the click. The report says "enter" for the first case and "replay"
                // for the others, and the replay cases also call nextRacePrevStage with true.
                notEnoughTickets.addSprite(getMore, new OnClickListener() {
                    @Override
                    public void click() {
                        Engine.instance.closeDialog();
                        MainMenu.buyItem(SKUS.TICKETS_10.getSku(), RacingSurfaceView.instance);
                        App.get(FlurryEventManager.class).AMERICAN_NO_TICKETS_GET_MORE_CLICKED(selectedMode, result == CustomTournamentManager.StartRaceResult.NOT_ENOUGHT_TICKETS1 ? "enter" : "replay");
                        if (result == CustomTournamentManager.StartRaceResult.NOT_ENOUGHT_TICKETS2 || result == CustomTournamentManager.StartRaceResult.NOT_ENOUGHT_TICKETS3) {
                            App.get(CustomTournamentManager.class).nextRacePrevStage(selectedMode, true);
                        }
                    }
                });
                // Closing without buying returns to the selection layout unless it is already
                // showing.
                notEnoughTickets.setOnCloseListener(new OnClickListener() {
                    @Override
                    public void click() {
                        if (currentMode != CustomTournamentView.Mode.TOURNAMENT_SELECTION)
                            showTournamentSelection();     
                    }
                });
                // The replay cases call nextRacePrevStage with false when the dialog opens, just
                // as the resume dialog does.
                if (result == CustomTournamentManager.StartRaceResult.NOT_ENOUGHT_TICKETS2 || result == CustomTournamentManager.StartRaceResult.NOT_ENOUGHT_TICKETS3 )
                    App.get(CustomTournamentManager.class).nextRacePrevStage(selectedMode, false);

                ei.showDialog(notEnoughTickets);
                break; 
            default:
                break;
            }
    }
        
    @Override
    public void process(EngineInterface ei, long elapsed) {
        checkCounter++;
        // The counter must exceed 20, so the label refreshes on every 21st call and the counter
        // then goes back to 0.
        if (checkCounter > 20) {
            if (ticketsLabel != null && ticketsLabel.isVisible()) {
                ticketsLabel.setText(String.format(RacingSurfaceView.getString(R.string.X_MAS_TXT_TICKETS), App.get(CustomTournamentManager.class).getTicketCount())); 
            }
            checkCounter = 0;
        }
        // Checked on every frame, so a dialog appears on the first frame after the manager reports
        // one of the handled results.
        checkDialogs(App.get(CustomTournamentManager.class).getStartRaceResult(), ei);

        if (remainingTimeValue != null){
            timeUpdate += elapsed;
            // Adds up elapsed time and rebuilds the countdown text at most once per 500 ms.
            if(timeUpdate >= 500) {
                timeUpdate = 0;
                
                int[] remainingTime; 
                // Uses the event's own remaining time while it has seconds left, and after that
                // the time left to buy. Index 0 is days, 1 is hours and 2 is minutes.
                if (App.get(EventApi.class).getTimeLeftSec() > 0) 
                    remainingTime = App.get(EventApi.class).getRemainingTime();
                else                
                    remainingTime = App.get(EventApi.class).getRemainingTimeToBuy();
                
                // The "00" pattern pads to two digits, so 5 becomes "05".
                DecimalFormat format = new DecimalFormat("00");
                // The days part is left out when index 0 is 0. For {2,5,7} the text becomes
                // "[color=blue]02[color] days [color=blue]05[color] hours [color=blue]07[color]
                // minutes".
                String days = remainingTime[0] > 0 ? "[color=blue]" + format.format(remainingTime[0]) + "[color] days [color=blue]" : "";
                remainingTimeValue.setText( days + format.format(remainingTime[1]) + "[color] hours [color=blue]" + format.format(remainingTime[2]) + "[color] minutes");
                // The position and centring are set again after each text change, at the same
                // point used when the label was created.
                remainingTimeValue.setCoordinates(252, 437);
                remainingTimeValue.setAlign(H_ALIGN.CENTER, V_ALIGN.CENTER);
            }
        }
        
        // The race button is not in the actor list, so it is processed here.
        if (race != null) race.process(ei, elapsed);
    }

    @Override
    public void touchDown(EngineInterface ei, float x, float y) {
        // super dispatches to the registered actors; the race button has to be forwarded
        // separately.
        super.touchDown(x, y);
        if (race != null) race.touchDown(ei, x, y);
    }

    @Override
    public void touchUp(EngineInterface ei, float x, float y) {
        // Same forwarding as touchDown, so the race button sees the release that completes a tap.
        super.touchUp(x, y);
        if (race != null) race.touchUp(ei, x, y);
    }

    @Override
    public void init(EngineInterface ei, ViewListener viewListener) throws Exception {
        // These actors are added while currentModeOnlySection is false, so they stay for the life
        // of the view and no mode switch clears them.
        Image bg = new Image(texturesPathBase + "eventBg.jpg");
        bg.setLayer(1);
        addActor(bg);
        title = new Label(RacingSurfaceView.getString(R.string.X_MAS_TXT_ACW_HEADER));
        title.setTextSize(24);
        title.setCoordinates(85, 123);
        addActor(title);
        divider = new Image(texturesPathBase + "line.png");
        divider.setCoordinates(395, 132);
        divider.setLayer(2);
        addActor(divider);


        // On stage 1 of the selected group the button reads as entering the event, and otherwise
        // as a race.
        int raceStringId = R.string.TXT_RACE;
        if (App.get(CustomTournamentManager.class).getCurrentStage(selectedMode) == 1) {
            raceStringId = R.string.X_MAS_TXT_BUTTON_ENTER_EVENT;
        } 
        // setLabel is overridden to hide the button and fade it in, so every label change in this
        // view also replays the fade.
        race = new Button(RacingSurfaceView.getString(raceStringId), null){
            @Override
            public void setLabel(String str) {
                super.setLabel(str);
                hide();
                fadeIn();
            }
        };
        race.setXY(618, 390);

        
        // Both flags send init through showTournamentSelection, which reads them to hide the
        // selection controls and build the intro or sell-car layout on top.
        showSellCar = currentMode == Mode.SELL_CAR;
        showIntro = currentMode == Mode.INTRO;
        if (currentMode == Mode.TOURNAMENT_SELECTION || showIntro || showSellCar) showTournamentSelection();
        else if (currentMode == Mode.RESULT) showResult();
    }

    /**
     * Removes each recorded actor from the view, recycles it and then empties the list, so a
     * second call does nothing.
     */
    private void clearPreviousModeActors() {
        for (IActor actor: currentModeOnlyActors) {
            removeActor(actor);
            actor.recycle();
        }
        currentModeOnlyActors.clear();
    }
    
    /**
     * Rebuilds the group selection layout. The old mode's actors are cleared first, and everything
     * up to the race wiring is recorded as mode-only. When showIntro or showSellCar is set, the
     * controls are hidden and the intro or sell-car actors are added, tracked in their own list.
     */
    private void showTournamentSelection() {
        currentModeOnlySection = true;
        clearPreviousModeActors();
        currentMode = Mode.TOURNAMENT_SELECTION;
        
        // Reset because showResult writes the stage and opponent into the same title.
        title.setText(RacingSurfaceView.getString(R.string.X_MAS_TXT_ACW_HEADER));
        final Label challengePrize = new Label(RacingSurfaceView.getString(R.string.X_MAS_TXT_CHALLENGE_PRIZE));
        challengePrize.setTextAlign(Align.CENTER);
        challengePrize.setTextSize(22);
        challengePrize.setCoordinates(567, 165);
        addActor(challengePrize);
        final Image carPlace = new Image(texturesPathBase + "carPlace.png");
        carPlace.setCoordinates(420, 227);
        carPlace.setLayer(2);
        addActor(carPlace);
        // The resource text is split on line breaks, and each line becomes a label 29 px below the
        // previous one, starting at y 322. Two lines land at 322 and 351, the rows used by the
        // stage and reward labels.
        final String[] spend_tickets_str = RacingSurfaceView.getString(R.string.X_MAS_TXT_SPEND_TICKET_TO_ENTER).split("\n");
        final Label[] spend_ticket_to_start = new Label[spend_tickets_str.length];
        for (int i=0;i<spend_ticket_to_start.length;++i) {
            spend_ticket_to_start[i] = new Label(spend_tickets_str[i]);
            spend_ticket_to_start[i].setTextSize(24);
            spend_ticket_to_start[i].setCoordinates(410, i*29+322);
            addActor(spend_ticket_to_start[i]);
            // These lines show only on stage 1, while the stage and reward rows show only on other
            // stages, so the two sets never overlap on screen.
            if (App.get(CustomTournamentManager.class).getCurrentStage(selectedMode) != 1) spend_ticket_to_start[i].setVisible(false);
        }

        final Label currentStage = new Label(RacingSurfaceView.getString(R.string.X_MAS_TXT_CURRENT_STAGE));
        currentStage.setTextSize(24);
        currentStage.setTextColor(-1123669);
        currentStage.setCoordinates(410, 322);
        addActor(currentStage);
        // Shown as "n/7", for example "3/7"; showResult treats a passed stage 7 or higher as the
        // end of the group.
        final Label currentStageNum = new Label(String.valueOf(App.get(CustomTournamentManager.class).getCurrentStage(selectedMode))+"/7");
        currentStageNum.setTextAlign(Align.RIGHT);
        currentStageNum.setTextSize(24);
        currentStageNum.setCoordinates(700, 322);
        addActor(currentStageNum);
        final Label stageReward = new Label(RacingSurfaceView.getString(R.string.X_MAS_TXT_STAGE_REWARD));
        stageReward.setTextSize(24);
        stageReward.setTextColor(-1123669);
        stageReward.setCoordinates(410, 351);
        addActor(stageReward);
        // Shows the cash bonus the manager reports for the selected group's next stage.
        final Label stageRewardAmount = new Label("$"+String.valueOf(AmericanEventRaceLauncher.getCashBonus(selectedMode)));
        stageRewardAmount.setTextAlign(Align.RIGHT);
        stageRewardAmount.setTextSize(24);
        stageRewardAmount.setCoordinates(700, 351);
        addActor(stageRewardAmount);
        
        if (App.get(CustomTournamentManager.class).getCurrentStage(selectedMode) == 1) {               
            currentStageNum.setVisible(false);
            stageRewardAmount.setVisible(false);
            currentStage.setVisible(false);
            stageReward.setVisible(false);
        }
        
        // The prize car for the selected group.
        Car car = App.get(CustomTournamentManager.class).getPrizeCar(selectedMode, RacingSurfaceView.instance);
        currentModeOnlySection = false;
        carImage = new CarImage(car, 0.7f, 6, true);
        currentModeOnlySection = true;
        // Centred horizontally on the platform image, carImageDY pixels below its top.
        carImage.setCoordinates(carPlace.getX() + carPlace.getWidth() / 2, carPlace.getY() + carImageDY);
        addActor(carImage);
        // All three group buttons join this group; each one's listener acts only when its button
        // becomes checked.
        RadioButtonsGroup usaButtons = new RadioButtonsGroup();
        final RadioButton muscleCarsButton = new RadioButton(new Image(texturesPathBase + "usaBtn.png"), new Image(texturesPathBase + "usaBtnHighlight.png"));
        Label label4 = new Label(RacingSurfaceView.getString(R.string.X_MAS_TXT_ACW_MODE_MUSCLE));
        label4.setTextSize(28);
        label4.setCoordinates(10, 32);
        muscleCarsButton.setLabel(label4);
        muscleCarsButton.setLayer(8);
        // When this button is checked, the selected group becomes MUSCLE and the stage count,
        // reward (0 if the group is finished), prize car, row visibility and race label are all
        // refreshed. The SUPER and EXOTIC buttons repeat this with their own constant.
        muscleCarsButton.addStateListener(new StateListener<RadioButton>() {
            @Override
            public void stateChanged(RadioButton actor) {
                if (actor.isChecked()) {
                    selectedMode = AmericanEventRaceLauncher.MUSCLE;
                    currentStageNum.setText(String.valueOf(App.get(CustomTournamentManager.class).getCurrentStage(selectedMode))+"/7");
                    if (App.get(CustomTournamentManager.class).isGroupFinished(AmericanEventRaceLauncher.MUSCLE) ) stageRewardAmount.setText("$0");
                    else stageRewardAmount.setText("$"+ String.valueOf(AmericanEventRaceLauncher.getCashBonus(selectedMode)));
                    Car car = App.get(CustomTournamentManager.class).getPrizeCar(selectedMode, RacingSurfaceView.instance);
                    if (carImage != null) {
                        // Taking the image out of currentModeOnlyActors before recycling it keeps
                        // clearPreviousModeActors from removing or recycling it again.
                        carImage.remove();
                        currentModeOnlyActors.remove(carImage);
                        carImage.recycle();
                    }
                    currentModeOnlySection = false;
                    carImage = new CarImage(car, 0.7f, 6, true);
                    currentModeOnlySection = true;
                    carImage.setCoordinates(carPlace.getX() + carPlace.getWidth() / 2, carPlace.getY() + carImageDY);
                    addActor(carImage);
                    // The same stage-1 swap as at build time: the spend-ticket lines for stage 1,
                    // and the stage and reward rows otherwise.
                    if (App.get(CustomTournamentManager.class).getCurrentStage(selectedMode) == 1) {               
                        for (int i=0;i<spend_ticket_to_start.length;++i) spend_ticket_to_start[i].setVisible(true);
                        currentStageNum.setVisible(false);
                        stageRewardAmount.setVisible(false);
                        currentStage.setVisible(false);
                        stageReward.setVisible(false);
                    } else {
                        for (int i=0;i<spend_ticket_to_start.length;++i) spend_ticket_to_start[i].setVisible(false);
                        currentStageNum.setVisible(true);
                        stageRewardAmount.setVisible(true);
                        currentStage.setVisible(true);
                        stageReward.setVisible(true);
                    }
                    int raceStringId = R.string.TXT_RACE;
                    if (App.get(CustomTournamentManager.class).getCurrentStage(selectedMode) == 1) 
                        raceStringId = R.string.X_MAS_TXT_BUTTON_ENTER_EVENT;
                    
                    // Through the overridden setLabel this also makes the race button fade in
                    // again.
                    race.setLabel(RacingSurfaceView.getString(raceStringId));
                }   
            }
        });
        // Preselects the button that matches the static selectedMode, so a rebuilt view keeps the
        // group picked earlier.
        muscleCarsButton.setChecked(selectedMode == AmericanEventRaceLauncher.MUSCLE);
        muscleCarsButton.setCoordinates(75, 150);
        usaButtons.addMember(muscleCarsButton);
        addActor(muscleCarsButton);
        RadioButton sportCarsButton = new RadioButton(new Image(texturesPathBase + "usaBtn.png"), new Image(texturesPathBase + "usaBtnHighlight.png"));
        Label label2 = new Label(RacingSurfaceView.getString(R.string.X_MAS_TXT_ACW_MODE_SUPER));
        label2.setTextSize(28);
        label2.setCoordinates(10, 32);
        sportCarsButton.setLabel(label2);
        sportCarsButton.setLayer(8);
        // Same refresh as the muscle listener, for SUPER.
        sportCarsButton.addStateListener(new StateListener<RadioButton>() {
            @Override
            public void stateChanged(RadioButton actor) {
                if (actor.isChecked()) {
                    selectedMode = AmericanEventRaceLauncher.SUPER;
                    currentStageNum.setText(String.valueOf(App.get(CustomTournamentManager.class).getCurrentStage(selectedMode))+"/7");
                    if (App.get(CustomTournamentManager.class).isGroupFinished(AmericanEventRaceLauncher.SUPER) ) stageRewardAmount.setText("$0");
                    else stageRewardAmount.setText("$"+ String.valueOf(AmericanEventRaceLauncher.getCashBonus(selectedMode)));
                    Car car = App.get(CustomTournamentManager.class).getPrizeCar(selectedMode, RacingSurfaceView.instance);
                    if (carImage != null) {
                        carImage.remove();
                        currentModeOnlyActors.remove(carImage);
                        carImage.recycle();
                    }
                    currentModeOnlySection = false;
                    carImage = new CarImage(car, 0.7f, 6, true);
                    currentModeOnlySection = true;
                    carImage.setCoordinates(carPlace.getX() + carPlace.getWidth() / 2, carPlace.getY() + carImageDY);
                    addActor(carImage);
                    if (App.get(CustomTournamentManager.class).getCurrentStage(selectedMode) == 1) {               
                        for (int i=0;i<spend_ticket_to_start.length;++i) spend_ticket_to_start[i].setVisible(true);
                        currentStageNum.setVisible(false);
                        stageRewardAmount.setVisible(false);
                        currentStage.setVisible(false);
                        stageReward.setVisible(false);
                    } else {
                        for (int i=0;i<spend_ticket_to_start.length;++i) spend_ticket_to_start[i].setVisible(false);
                        currentStageNum.setVisible(true);
                        stageRewardAmount.setVisible(true);
                        currentStage.setVisible(true);
                        stageReward.setVisible(true);
                    }
                    int raceStringId = R.string.TXT_RACE;
                    if (App.get(CustomTournamentManager.class).getCurrentStage(selectedMode) == 1) 
                        raceStringId = R.string.X_MAS_TXT_BUTTON_ENTER_EVENT;
                    
                    race.setLabel(RacingSurfaceView.getString(raceStringId));
                }   
            }
        });
        // Checked only when SUPER is the stored group.
        sportCarsButton.setChecked(selectedMode == AmericanEventRaceLauncher.SUPER);
        sportCarsButton.setCoordinates(75, 210);
        usaButtons.addMember(sportCarsButton);
        addActor(sportCarsButton);
        
        RadioButton exoticCarsButton = new RadioButton(new Image(texturesPathBase + "usaBtn.png"), new Image(texturesPathBase + "usaBtnHighlight.png"));
        Label label3 = new Label(RacingSurfaceView.getString(R.string.X_MAS_TXT_ACW_MODE_EXOTIC));
        label3.setTextSize(28);
        label3.setCoordinates(10, 32);
        exoticCarsButton.setLabel(label3);
        exoticCarsButton.setLayer(8);
        // Same refresh as the muscle listener, for EXOTIC.
        exoticCarsButton.addStateListener(new StateListener<RadioButton>() {
            @Override
            public void stateChanged(RadioButton actor) {
                if (actor.isChecked()) {
                    selectedMode = AmericanEventRaceLauncher.EXOTIC;
                    currentStageNum.setText(String.valueOf(App.get(CustomTournamentManager.class).getCurrentStage(selectedMode))+"/7");
                    if (App.get(CustomTournamentManager.class).isGroupFinished(AmericanEventRaceLauncher.EXOTIC) ) stageRewardAmount.setText("$0");
                    else stageRewardAmount.setText("$"+ String.valueOf(AmericanEventRaceLauncher.getCashBonus(selectedMode)));
                    Car car = App.get(CustomTournamentManager.class).getPrizeCar(selectedMode, RacingSurfaceView.instance);
                    if (carImage != null) {
                        carImage.remove();
                        currentModeOnlyActors.remove(carImage);
                        carImage.recycle();
                    }
                    currentModeOnlySection = false;
                    carImage = new CarImage(car, 0.7f, 6, true);
                    currentModeOnlySection = true;
                    carImage.setCoordinates(carPlace.getX() + carPlace.getWidth() / 2, carPlace.getY() + carImageDY);
                    addActor(carImage);
                    if (App.get(CustomTournamentManager.class).getCurrentStage(selectedMode) == 1) {               
                        for (int i=0;i<spend_ticket_to_start.length;++i) spend_ticket_to_start[i].setVisible(true);
                        currentStageNum.setVisible(false);
                        stageRewardAmount.setVisible(false);
                        currentStage.setVisible(false);
                        stageReward.setVisible(false);
                    } else {
                        for (int i=0;i<spend_ticket_to_start.length;++i) spend_ticket_to_start[i].setVisible(false);
                        currentStageNum.setVisible(true);
                        stageRewardAmount.setVisible(true);
                        currentStage.setVisible(true);
                        stageReward.setVisible(true);
                    }
                    int raceStringId = R.string.TXT_RACE;
                    if (App.get(CustomTournamentManager.class).getCurrentStage(selectedMode) == 1) 
                        raceStringId = R.string.X_MAS_TXT_BUTTON_ENTER_EVENT;
                    
                    race.setLabel(RacingSurfaceView.getString(raceStringId));
                }   
            }
        });
        // Checked only when EXOTIC is the stored group.
        exoticCarsButton.setChecked(selectedMode == AmericanEventRaceLauncher.EXOTIC);
        exoticCarsButton.setCoordinates(75, 270);
        usaButtons.addMember(exoticCarsButton);
        addActor(exoticCarsButton);
        
        Image ticketsImage = new Image(texturesPathBase + "ticketBg.png");
        ticketsImage.setCoordinates(90, 337);
        ticketsImage.setLayer(2);
        addActor(ticketsImage);
        // Shows the ticket count at build time; process keeps it current afterwards.
        ticketsLabel = new Label(String.format(RacingSurfaceView.getString(R.string.X_MAS_TXT_TICKETS), App.get(CustomTournamentManager.class).getTicketCount()));
        ticketsLabel.setTextAlign(Align.CENTER);
        ticketsLabel.setTextSize(28);
        ticketsLabel.setCoordinates(ticketsImage.getX() + 180, ticketsImage.getY() + 33);
        addActor(ticketsLabel);
        
        // The help icon opens a help dialog with an OK button that closes it, and reports the
        // click.
        Image helpImage = new Image(texturesPathBase + "helpBtn.png") {
            @Override
            public boolean touchUp(float x, float y) {
                // touches just right of the icon (on the "help" label) count as touches on the icon
                float dx = x - (getAbsoluteX() + getWidth());
                // A release 0 to 55 px right of the icon's right edge is moved 56 px left before
                // the hit test. With the edge at 500, a release at x 520 gives dx 20 and is tested
                // at 464, inside the icon.
                if (super.touchUp(dx > 0 && dx < 55 ? x - 56 : x, y)) {
                    final EngineInterface ei = Engine.instance;
                    AmericanEventDialog helpDialog = new AmericanEventDialog(ei, RacingSurfaceView.getString(R.string.X_MAS_TXT_HELP), RacingSurfaceView.getString(R.string.X_MAS_TXT_AMERICAN_EVENT_HELP));
                    ButtonFixed okButton = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_OK), new OnClickListener() {
                        @Override
                        public void click() {
                            Engine.instance.closeDialog();
                        }
                    });
                    helpDialog.addButton(okButton);

                    ei.showDialog(helpDialog);
                    App.get(FlurryEventManager.class).AMERICAN_CLICKED_HELP();
                    return true;
                } 
                return false;
            }
        };
        helpImage.setCoordinates(411, 390);
        helpImage.setLayer(2);
        addActor(helpImage);
        
        // Tapping this image starts the TICKETS_10 purchase and reports it with the source "buy".
        Image buyTicketsButton = new Image(texturesPathBase + "getMore.png"){
            @Override
            public boolean touchUp(float x, float y) {
                if (super.touchUp(x, y)) {
                    MainMenu.buyItem(SKUS.TICKETS_10.getSku(), RacingSurfaceView.instance);
                    App.get(FlurryEventManager.class).AMERICAN_NO_TICKETS_GET_MORE_CLICKED(selectedMode, "buy");                    
                    return true;
                } 
                return false;
            }};
        // Positioned relative to the ticket background, so moving ticketsImage moves this button
        // with it.
        buyTicketsButton.setCoordinates(ticketsImage.getX()+104, ticketsImage.getY()+45);
        buyTicketsButton.setLayer(3);
        addActor(buyTicketsButton);
        
        Label help = new Label(RacingSurfaceView.getString(R.string.X_MAS_TXT_HELP));
        help.setTextSize(24);
        help.setCoordinates(helpImage.getX() + helpImage.getWidth() + 4, helpImage.getY() + helpImage.getHeight() / 2 + 10);
        addActor(help);
        // In plain selection mode the race button starts a race through the guard checks. The
        // intro branch below attaches further listeners.
        race.addListener(startRaceListener);
        race.show();
        // From here on, new actors are not recorded as mode-only; the intro actors are tracked in
        // introActors and removed by the close listener.
        currentModeOnlySection = false;
        
        // The intro and sell-car variants hide the selection controls and move the car platform
        // and prize caption left. They show the EXOTIC prize car with a character image and change
        // what the race button does.
        if (showIntro || showSellCar) {
            if (showSellCar) currentMode = Mode.SELL_CAR;
            else currentMode = Mode.INTRO;
            // Held by the close listener so the same actors can be shown again when the intro
            // ends.
            final Actor[] varToDisable = new Actor[] {
                    muscleCarsButton, sportCarsButton, exoticCarsButton, divider, currentStage, currentStageNum, 
                    stageReward, stageRewardAmount, ticketsImage, ticketsLabel, buyTicketsButton, helpImage, help, carImage
            };
            for (Actor actor: varToDisable)
                if (actor != null) actor.setVisible(false);
            for (int i=0;i<spend_ticket_to_start.length;++i) spend_ticket_to_start[i].setVisible(false);
            
            final List<IActor> introActors = new ArrayList<IActor>();
            // In SELL_CAR it hides the countdown and switches to the garage view. Otherwise it
            // reports the close and returns to TOURNAMENT_SELECTION. It also shows the hidden
            // controls again, moves the platform and caption back, resets the race label and
            // listener, removes the intro actors and reapplies the stage-1 row swap.
            introCloseListener = new OnClickListener() {
                @Override
                public void click() {
                    if (currentMode == Mode.SELL_CAR) {
                        if (remainingTimeValue != null) remainingTimeValue.setVisible(false);
                        RacingSurfaceView.instance.setNewView(new MyGarageView(), false);
                    } else {
                        App.get(FlurryEventManager.class).AMERICAN_CLICKED_CLOSE_TUTORPOPUP(!closedIntroX);
                        currentMode = Mode.TOURNAMENT_SELECTION;
                        // show the actors that were hidden for the intro
                        for (Actor actor: varToDisable)
                            if (actor != null) actor.setVisible(true);
                        // 420 and 567 are the positions the selection layout set above, undoing
                        // the intro's 96 and 241.
                        carPlace.setX(420);
                        challengePrize.setX(567);
                        challengePrize.setText(RacingSurfaceView.getString(R.string.X_MAS_TXT_CHALLENGE_PRIZE));
                        int raceStringId = R.string.TXT_RACE;
                        if (App.get(CustomTournamentManager.class).getCurrentStage(selectedMode) == 1) 
                            raceStringId = R.string.X_MAS_TXT_BUTTON_ENTER_EVENT;
                        race.setLabel(RacingSurfaceView.getString(raceStringId));
                        race.addListener(startRaceListener);
                        for (IActor actor : introActors) {
                            removeActor(actor);
                            actor.recycle();
                        }
                        
                        if (App.get(CustomTournamentManager.class).getCurrentStage(selectedMode) == 1) {               
                            for (int i=0;i<spend_ticket_to_start.length;++i) spend_ticket_to_start[i].setVisible(true);
                            currentStageNum.setVisible(false);
                            stageRewardAmount.setVisible(false);
                            currentStage.setVisible(false);
                            stageReward.setVisible(false);
                        } else {
                            for (int i=0;i<spend_ticket_to_start.length;++i) spend_ticket_to_start[i].setVisible(false);
                            currentStageNum.setVisible(true);
                            stageRewardAmount.setVisible(true);
                            currentStage.setVisible(true);
                            stageReward.setVisible(true);
                        }
                    }
                }
            };
            carPlace.setX(96);
            challengePrize.setX(241);
            if (currentMode == Mode.SELL_CAR) challengePrize.setText("Hurry to buy unique car!");
            else challengePrize.setText(RacingSurfaceView.getString(R.string.X_MAS_TXT_RACE_AND_WIN));
            // The intro always shows the EXOTIC group's prize car, whatever group is selected.
            CarImage introCarImage = new CarImage(App.get(CustomTournamentManager.class).getPrizeCar(AmericanEventRaceLauncher.EXOTIC, RacingSurfaceView.instance), 0.7f, 6, true);
            introCarImage.setCoordinates(carPlace.getX() + carPlace.getWidth() / 2, carPlace.getY() + carImageDY);
            addActor(introCarImage);
            introActors.add(introCarImage);
            Image personImage = new Image(texturesPathBase + "bigCowgirl.png");
            personImage.setCoordinates(453,67);
            personImage.setLayer(3);
            addActor(personImage);
            introActors.add(personImage);
            if (currentMode != Mode.SELL_CAR) {
                Image reward = new Image(texturesPathBase + "welcomeTicketBg.png");
                reward.setCoordinates(83,356);
                reward.setLayer(3);
                addActor(reward);
                introActors.add(reward);
                // The text is formatted with 10 and split on a line break. wor[1] is read below,
                // so the resource must contain a line break, or that read throws
                // ArrayIndexOutOfBoundsException.
                String worsify = String.format(RacingSurfaceView.getString(R.string.X_MAS_TXT_TICKETS_GOT), 10);
                String[] wor = worsify.split("\n");
                Label rewardLabel = new Label(wor[0]);
                rewardLabel.setTextAlign(Align.CENTER);
                rewardLabel.setTextSize(22);
                rewardLabel.setCoordinates(reward.getX() + 190, reward.getY() + 33);
                addActor(rewardLabel);
                introActors.add(rewardLabel);
                Label rewardLabel2 = new Label(wor[1]);
                rewardLabel2.setTextAlign(Align.CENTER);
                rewardLabel2.setTextSize(22);
                rewardLabel2.setCoordinates(reward.getX() + 190, reward.getY() + 63);
                addActor(rewardLabel2);
                introActors.add(rewardLabel2);
            }
            // The description belongs to the same EXOTIC prize car shown above, centred under it.
            String carDesc = App.get(CustomTournamentManager.class).getPrizeCar(AmericanEventRaceLauncher.EXOTIC, RacingSurfaceView.instance).getDescription();
            Label description = new Label(carDesc);
            description.setTextColor(Color.argb(255, 255, 245, 179));
            description.setTextAlign(Align.CENTER);
            description.setTextSize(22);
            description.setCoordinates(241, 331);
            addActor(description);
            introActors.add(description);

            // The sell-car layout picks the product, adds the countdown label that process fills
            // in, and writes the price on the race button.
            if (currentMode == Mode.SELL_CAR) {
                SKUS productId = SKUS.CAR_JAGUAR_XMAS;
                // discounted product during the last day (86400 seconds)
                if (App.get(EventApi.class).getTimeLeftToBuySec() < 86400L)            
                    productId = SKUS.CAR_JAGUAR_XMAS_DISCOUNT;
                remainingTimeValue = new Label("");
                remainingTimeValue.setCoordinates(252, 437);
                remainingTimeValue.setAlign(H_ALIGN.CENTER, V_ALIGN.CENTER);
                remainingTimeValue.setTextSize(20);
                addActor(remainingTimeValue);

                // When the paying interface has no price for the product, a fixed string is used,
                // based on the same 86400-second rule. For example, with 3600 s left to buy, the
                // discounted product and "4.99$" are used.
                String price = null;
                if (MainMenu.mPayingInterface.getPrice(productId) == null) 
                    price = App.get(EventApi.class).getTimeLeftToBuySec() < 86400L ? "4.99$" : "9.99$";
                else price = MainMenu.mPayingInterface.getPrice(productId);
                race.setLabel(price);

                final SKUS finalProductId = productId;
                // With the NO_SHOP_SCREEN feature the button only runs introCloseListener, which
                // opens the garage. Otherwise it opens BankScreen and starts the purchase of the
                // chosen product.
                race.addListener(PlatformConfigurator.isConfigurationFeature(ConfigurationFeature.NO_SHOP_SCREEN) ? introCloseListener : new OnClickListener() {
                    @Override public void click() {
                        RacingSurfaceView.instance.setNewView(new BankScreen(), false);
                        MainMenu.buyItem(finalProductId.getSku(), RacingSurfaceView.instance);
                    }
                });
            } else {
                // In the plain intro the button shows the event-start text, and pressing it runs
                // the same close listener as the back key.
                race.setLabel(RacingSurfaceView.getString(R.string.TXT_EVENT_START));
                race.addListener(introCloseListener);
            }
        }
    }

    /**
     * Returns "" for null or empty input. A name longer than size keeps its first size-3
     * characters and gets "...", so the result is exactly size characters long: a 16-character
     * name with size 14 gives 11 characters plus "...". If size is below 3 and the name is longer
     * than size, substring gets a negative end and throws.
     */
    static public String cropName(String name, int size) {
        if (name == null || name.equals("")) return "";
        String tempName = name.substring(0, name.length() > size ? size-3 : name.length());
        if (name.length() > size) tempName += "...";
        return tempName;
    }

    /**
     * Shows the finished race. It reads the manager's GroupInfo, puts the stage and opponent in
     * the title, shows a passed or failed image and heading, and lists the times from fastest to
     * slowest. On a pass it pays the reward. After the last stage it shows the prize dialog;
     * otherwise it relabels the race button.
     */
    public void showResult() {
        currentModeOnlySection = true;
        clearPreviousModeActors();
        currentMode = Mode.RESULT;
        GroupInfo info = App.get(CustomTournamentManager.class).getResult();
        int stage = App.get(CustomTournamentManager.class).getPreviousStage(selectedMode);
        String stageDescription = String.format(RacingSurfaceView.getString(R.string.X_MAS_TXT_STAGE_NUM), stage);
        // Yellow markup wraps the stage text, followed by the opponent's short description for the
        // result's car data.
        title.setText("[color=yellow]" + stageDescription + "[color] - " + App.get(CustomTournamentManager.class).getOpponent(RacingSurfaceView.instance, info.carData).getShortDescription());
        String picture = info.passed ? "fireworks.png" : "unclesam.jpg";
        Image resultImage = new Image(texturesPathBase + picture);
        // Aligned on the right edge at x 717, whatever the width of the chosen picture.
        resultImage.setCoordinates(717 - resultImage.getWidth(), 132);
        addActor(resultImage);
        String resultTitle = info.passed ? RacingSurfaceView.getString(R.string.X_MAS_TXT_CONGRATULATIONS) : RacingSurfaceView.getString(R.string.X_MAS_TXT_KNOCKED_OUT);
        Label resultLabel = new Label(resultTitle);
        resultLabel.setTextAlign(Align.CENTER);
        resultLabel.setTextSize(24);
        resultLabel.setCoordinates(567, 155);
        addActor(resultLabel);
        
        // Sorts info.raceInfos in place by ascending raceTime, so the fastest entry gets number 1.
        // The comparator returns the difference between the two times.
        Collections.sort(info.raceInfos, new Comparator<RaceInfo>() {
            @Override
            public int compare(RaceInfo object1, RaceInfo object2) {
                return object1.raceTime - object2.raceTime; 
            }
            
        });
        // Rows start at y 160 and move down 30 px each.
        int y = 160;
        int count = 1;        
        for (RaceInfo raceInfo : (List<RaceInfo>) info.raceInfos) {
            // count is post-incremented, so the first row reads "1. " and the next "2. ". Names
            // are cropped to 14 characters.
            String name = count++ + ". " + cropName(raceInfo.playerId, 14);
            // The player's own row is coloured blue by matching playerId with the manager's player
            // name.
            if (raceInfo.playerId.equals(App.get(CustomTournamentManager.class).getPlayerName())) name = "[color=blue]" + name;
            Label playerNameLabel = new Label(name);
            playerNameLabel.setTextSize(24);
            playerNameLabel.setCoordinates(85, y);
            addActor(playerNameLabel);
            // The time is divided by 1000 for display, so 12345 shows as "12.345". The value
            // 9999999 shows as "timeout".
            String time = String.valueOf((float)raceInfo.raceTime / 1000);
            if (raceInfo.raceTime == 9999999) 
                time = "timeout";
            Label timeLabel = new Label(time);
            timeLabel.setTextAlign(Align.RIGHT);
            timeLabel.setTextSize(24);
            timeLabel.setCoordinates(380, y);
            addActor(timeLabel);
            y += 30;
        }
        
        // On a pass it shows the previous stage's cash bonus and adds that bonus times the booster
        // cash multiplier to the player's cash. The cash is added on every call with a passed
        // result.
        if (info.passed) {
            Label label = new Label(RacingSurfaceView.getString(R.string.X_MAS_TXT_RACE_PRIZE_SMALL));
            label.setTextSize(24);
            label.setTextColor(-1123669);
            label.setCoordinates(410, 322);
            addActor(label);
            Label rewardLabel = new Label("$"+String.valueOf(AmericanEventRaceLauncher.getPreviousCashBonus(selectedMode)));
            rewardLabel.setTextAlign(Align.RIGHT);
            rewardLabel.setTextSize(24);
            rewardLabel.setCoordinates(700, 322);
            addActor(rewardLabel);
            RacingSurfaceView.instance.addCash(AmericanEventRaceLauncher.getPreviousCashBonus(selectedMode)*App.get(BoosterManager.class).getCashMultiplier());
            // The proceed line is left out once the previous stage is 7 or higher, since that case
            // ends the group below.
            if (!(info.passed && App.get(CustomTournamentManager.class).getPreviousStage(selectedMode) >= 7)) {
                Label nextStageLabel = new Label(RacingSurfaceView.getString(R.string.X_MAS_TXT_YOU_PROCEED_TO) + " [color=yellow]" + String.format(RacingSurfaceView.getString(R.string.X_MAS_TXT_STAGE_NUM), info.stage));
                nextStageLabel.setTextSize(24);
                nextStageLabel.setCoordinates(410, 380);
                addActor(nextStageLabel);
            }
        } else {
            // The text is split on a line break, and rii[1] is read, so the resource must hold two
            // lines.
            String ri = RacingSurfaceView.getString(R.string.X_MAS_TXT_IMPROVE_RESULT);
            String[] rii = ri.split("\n");
            Label label1 = new Label(rii[0]);
            label1.setTextAlign(Align.CENTER);
            label1.setTextSize(24);
            label1.setCoordinates(560, 341);
            addActor(label1);
            Label label2 = new Label(rii[1]);
            label2.setTextAlign(Align.CENTER);
            label2.setTextSize(24);
            label2.setCoordinates(560, 370);
            addActor(label2);
        }
        // Passing stage 7 or higher hides the race button, fetches the prize car and calls
        // finishGroup. It then shows a congratulations dialog with the car's sprites and a share
        // button, and sets the event prize flag once all groups are finished.
        if (info.passed && App.get(CustomTournamentManager.class).getPreviousStage(selectedMode) >= 7) {
            race.hide();
            final EngineInterface ei = Engine.instance;
            Car carPrize = App.get(CustomTournamentManager.class).getPrizeCar(selectedMode, RacingSurfaceView.instance);
            App.get(CustomTournamentManager.class).finishGroup(selectedMode, RacingSurfaceView.instance);
            final CarImage carImage = new CarImage(carPrize,0.7f, 6, true);
            carImage.setCoordinates(305, 270);
            AmericanEventDialog dialog = new AmericanEventDialog(ei, RacingSurfaceView.getString(R.string.X_MAS_TXT_CONGRATULATIONS), RacingSurfaceView.getString(R.string.X_MAS_TXT_CONGRATULATIONS_AMERICAN_MSG) + " " + carPrize.getShortDescription() + " " + RacingSurfaceView.getString(R.string.X_MAS_TXT_SPECIAL_EDITION), true){
                // Dismissing removes and recycles this dialog-only car image and then opens the
                // garage, set to come back to this view.
                @Override
                public void dismiss(EngineInterface ei) {
                    super.dismiss(ei);
                    carImage.remove();
                    carImage.recycle();
                    RacingSurfaceView.instance.setNewView( new MyGarageView().setNextScreen(CustomTournamentView.class), false); 
                }            
            };
            
            ISprite sprite = null;
            if (ei.getTexture("car_won_place") == null) ei.addTexture("car_won_place", texturesPathBase + "carPlace.png", Config.RGB_565);
            sprite = ei.createSprite(ei.getTexture("car_won_place"));
            sprite.setAlignHorizontal(SAlign.ALIGN_HORIZONTAL_CENTER);
            sprite.setXY(305, 270);
            dialog.addSprite(sprite);
            dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_SHARE), new OnClickListener(){
                @Override public void click() { MainMenu.instance.takeScreenshot(); }}));
            // Each Image part of the car image adds its sprite to the dialog, so the dialog draws
            // the car itself.
            for (IActor a : carImage.getImageParts()) if (a instanceof Image) dialog.addSprite(((Image)a).getSprite());
            ei.showDialog(dialog);
            if (App.get(CustomTournamentManager.class).isAllGroupFinished()) App.get(EventApi.class).setEventPrizeGot();
        } else {
            // A pass with a stage above 1 shows the race text; a failure or a stage of 1 shows the
            // next text. Either way, the button runs the guarded race start.
            int replayStringId = info.passed && info.stage > 1 ? R.string.TXT_RACE : R.string.TXT_NEXT;
            race.setLabel(RacingSurfaceView.getString(replayStringId));
            race.addListener(startRaceListener);
            race.show();
        }
        currentModeOnlySection = false;
    }
    
    /**
     * Returns this so it can be chained after the constructor; handleBack opens the stored screen.
     */
    public CustomTournamentView setNextScreen(Class<? extends GeneralView> nextScreen) {
        this.mNextScreen = nextScreen;
        return this;
    }
    
    private Class<? extends GeneralView> mNextScreen;
    
    @Override
    public boolean handleBack(EngineInterface ei) {
        if (currentMode == Mode.RESULT) {
            showTournamentSelection();
            return true;
        } else if (currentMode == Mode.INTRO && introCloseListener != null) {
            introCloseListener.click();
            return true;
        }
        if (mNextScreen != null) {
            try {
                // newInstance needs a public no-argument constructor on the stored view class; any
                // exception falls through to false.
                MainMenu.instance.getMainView().setNewView(mNextScreen.newInstance(), false);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                
            }
        }
        return false;
    }
    
    @Override
    public void keyDown(EngineInterface ei, int keyCode) {
    }
    @Override
    public void keyUp(EngineInterface ei, int keyCode) {
    }
    
    @Override 
    public void unloadView(EngineInterface ei) {
    }
    
    @Override
    public <T extends IActor> T addActor(T actor) {
        super.addActor(actor);
        if (currentModeOnlySection) currentModeOnlyActors.add(actor);
        return actor;
    }
    
    @Override
    public void addActors(IActor... actors) {
        super.addActors(actors);
        if (currentModeOnlySection) {
            for (IActor actor : actors) currentModeOnlyActors.add(actor);
        }
    }

    /**
     * Set by init from the starting mode; showTournamentSelection reads them to decide whether to
     * build the intro or the sell-car layout.
     */
    private boolean showIntro = false;
    private boolean showSellCar = false;
    
    /**
     * Vertical offset in pixels from the top of the car platform to the car image. It is used by
     * the selection, radio-listener and intro placements.
     */
    int carImageDY = 10;
}
