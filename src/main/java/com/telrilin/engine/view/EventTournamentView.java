/*
 * Builds and runs the screen for the active tournament event. On init it lays out a header with
 * the event timer, a left panel (eligibility, car, score, reward), a middle panel with two
 * distance radio buttons and a rewards button, a leaderboard of up to ten rows, a scrollable strip
 * of the player's eligible cars and a ticket counter. Each frame, process refreshes cash, tickets,
 * labels and the timer, and switches to mode selection once the event has ended and a new one has
 * been fetched. The race button runs startRace, which asks the server for an opponent, decodes the
 * Base64 Thrift battle response and hands it to a race view through startRaceNow.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.Toast;

import cm.common.gdx.app.App;
import cm.common.gdx.notice.Notice;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.RewardApi;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.api.ads.AdvertisementApi;
import com.telrilin.DragRacing.api.tourney_events.TourneyEventManager;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarImage;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.tournament.event.TournamentEvent;
import com.telrilin.engine.tournament.event.TournamentEventPool;
import com.telrilin.engine.tournament.event.TournamentEventTicketManager;
import com.telrilin.engine.tournament.event.TournamentLeaderBoardRow;
import com.telrilin.engine.tournament.event.TournamentRewardType;
import com.telrilin.engine.ui.Image;
import com.telrilin.engine.ui.Label;
import com.telrilin.engine.ui.RadioButton;
import com.telrilin.engine.ui.RadioButtonsGroup;
import com.telrilin.engine.ui.StateListener;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.ImageButton;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.engine.view.race.RaceView;
import com.mastercode.dragracing.thrift.BattleResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.thrift.TDeserializer;

public class EventTournamentView extends BasicView {
    Typeface electrotomeFont;
    ArrayList<CarImage> carImages = new ArrayList<CarImage>();
    TournamentEvent eventData;
    /**
     * Static, so it is shared by every instance of this view: the AdvertisementApi subscription in
     * init is made by the first instance only and is not repeated on later visits.
     */
    static boolean addedEvents;
    private EngineInterface e;

    private ButtonFixed mRewardButton;

    /**
     * Race length sent to the opponent request and to the race API; loaded from Options in
     * addMiddlePart and changed by the two radio buttons.
     */
    private int selectedDistance = 400;
    private final int DISTANCE400 = 400;
    private final int DISTANCE800 = 800;

    private CashBox mCashPanel;
    private ImageButton mRaceButton;
    ISprite mAddTicket;
    /**
     * Set when a touch-down lands on the add-ticket sprite outside the car strip; reset on every
     * touch-down and when the ticket store opens.
     */
    boolean touchInBuy;

    /**
     * Car strip drag state: firstTouch marks the start of a gesture and is reset in touchUp, and
     * scrollingX marks a gesture that became a drag so touchUp does not treat it as a tap.
     */
    boolean firstTouch = true, scrollingX = false;
    /**
     * xScroll is the strip's horizontal offset and is kept between -xScrollMax and 0;
     * scrollStartThreshold is the dead zone a finger must pass before a drag starts.
     */
    float lastX = 0, scrollStartThreshold = 0, xScroll = 0, xScrollMax = 0;
    /**
     * Player cars that pass the event's car rule; index i here matches the sprite named i +
     * "frame" and carImages.get(i).
     */
    ArrayList<PlayerCarSetting> goodCars = new ArrayList<PlayerCarSetting>();
    private int selectedCar = 0;
    private Text txtTicketsCount;
    private Text txtTicketsTimer;
    /**
     * True while an opponent request is pending; startRace returns at once while it is set, so
     * repeated taps send no duplicate requests.
     */
    private boolean connecting;
    /**
     * Set from the receiveEvent callback; process reads it and performs the view switch on its own
     * frame.
     */
    private boolean openLobby;

    private Text txtTimer;
    private Text txtEligible;
    private Text txtCar;
    private Text txtScore;
    private Text txtReward;
    private final int MaxRacerCount = 10;
    /**
     * Leaderboard name and score texts kept so addRightPart can remove the previous rows before
     * drawing new ones.
     */
    private ArrayList<Text> txtRacersNames = new ArrayList<Text>(MaxRacerCount);
    private ArrayList<Text> txtRacersScore = new ArrayList<Text>(MaxRacerCount);
    private boolean addedVideoTicket = false;

    @Override
    public void init(EngineInterface e, ViewListener listener) throws Exception {
        this.listener = listener;
        this.e = e;

        eventData = TournamentEventPool.getInstance().getActiveEvent();

        // set ad banner here
        MainMenu.instance.setAdVisible(true, true);

        e.setLoadingImage("graphics/loading.jpg");
        e.setBackgroundColor(Color.GRAY);
        e.addTexture("menu_bg", "graphics/menu_bg.jpg", Config.RGB_565);
        e.addSprite("menu_bg", "menu_bg", 0, 0).setLayer(2);

        electrotomeFont = listener.getMainFont();
        addHeaderTexts(e);
        addLeftPart(e);
        addMiddlePart(e);
        addRightPart(e);

        setupMiniCars(e);
        addTicketsBar(e);

        Log.d("EVENT_VIDEO", "consumeEventsFor=" );
        // Subscribes to advertisement notices once per process, so consumeNotice receives video
        // completion events that grant tickets.
        if (!addedEvents) {
            consumeEventsFor(AdvertisementApi.class);
            addedEvents = true;
        }
        mRaceButton = new ImageButton(RacingSurfaceView.getString(R.string.TXT_RACE), "graphics/events/ico-ticket.png", e, listener, new OnClickListener() {
            @Override
            public void click() {
                startRace();
            }
        });
        mRaceButton.setImageOffset(-23, -12);
        mRaceButton.setTextShiftX(-20);
        mRaceButton.setXY(690, 417);

        mCashPanel = new CashBox(e, listener, 735, 735, 15, 15);
        mCashPanel.setPlayerMoney(listener.getPlayerCash(), listener.getPlayerRespectPoints());
        mCashPanel.show();
        // Runs last because its callback calls addRightPart, which replaces the rows drawn by the
        // earlier addRightPart call.
        updateLeaderBoard();
    }

    /**
     * Throttles leaderboard requests to at most one per 60 seconds, even across visits, using a
     * timestamp in Options. Example: last update at 100000 ms and now 150000 gives a delta of
     * 50000, so nothing is sent and the board keeps the rows built from the event's cached data.
     * At 170000 the delta is 70000 and a request goes out. The timestamp is saved when the request
     * is sent, not when the reply arrives.
     */
    private void updateLeaderBoard() {
        Options options = App.get(Options.class);
        long counter = System.currentTimeMillis();
        long lastUpdate = options.getLongOption("last_update_event_leaderboard", 0);
        long delta = counter - lastUpdate;
        Log.d("EventTournamentView", "delta =" + delta);
        if (delta > 60000) {
            App.get(TourneyEventManager.class).receiveLeaderBoard(eventData, new Runnable() {
                @Override
                public void run() {
                    Log.d("EventTournamentView", "update leaderboard");
                    // Redraws the leaderboard from the event's refreshed data; addRightPart clears
                    // its earlier texts first, so rows do not pile up.
                    addRightPart(e);
                }
            });
            options.setLongOption("last_update_event_leaderboard", counter);
            options.save();
        } else {
            Log.d("EventTournamentView", "new board leaderbord");
        }

    }

    /**
     * Shows an icon, a "current/max" ticket count and the delay until the next ticket; process
     * refreshes both texts every frame. mAddTicket is the tap target that opens the ticket store.
     */
    private void addTicketsBar(EngineInterface e) {
        e.addTexture("ticket_sprite", "graphics/events/ico-ticket.png", Config.RGB_565);
        e.addSprite("tickets", "ticket_sprite", 462, 12).setLayer(15);

        e.addTexture("addcash", "graphics/menu/addcash.png", Config.ARGB_8888);

        TournamentEventTicketManager tticketManager = TournamentEventTicketManager.getInstance();
        txtTicketsCount = new Text(tticketManager.getTicketCount() + "/" + tticketManager.getMaxTicketCount(), 462 + 33, 34);
        txtTicketsCount.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
        e.addText(txtTicketsCount);

        txtTicketsTimer = new Text(TournamentEventTicketManager.getInstance().getNextTicketDelayString(), 462 + 33, 60);
        txtTicketsTimer.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
        e.addText(txtTicketsTimer);

        mAddTicket = e.addSprite("add_ticket", "addcash", 462 + 97, 16, 15);
    }

    /**
     * Guards run in this order: a pending request, an ended event, no eligible cars (shows a
     * dialog) and no tickets (opens the store). Only when all pass does it set connecting and
     * request an opponent for the selected car with its upgrades applied. No ticket is spent here;
     * startRaceNow spends it once a reply has decoded.
     */
    private void startRace() {
        if (connecting) {
            return;
        }

        if (eventData.getRemainingTimer() == 0) {
            return;
        }

        if (goodCars.size() == 0) {
            ButtonFixed db;
            RacingDialog npcd = new RacingDialog(TournamentEventPool.getInstance().getActiveEvent().getEventType().getDescription(), RacingSurfaceView.getString(R.string.TXT_NO_ELIGIBLE_CARS), 0);
            db = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_OK), RacingDialog.closeDialogClick, true);
            npcd.addButton(db);
            Engine.instance.showDialog(npcd);
            return;
        }

        if (TournamentEventTicketManager.getInstance().getTicketCount() == 0) {
            EventTournamentsTicketStore d = new EventTournamentsTicketStore(listener);
            e.showDialog(d);
            return;
        }

        connecting  = true;
        // selectedCar stays within goodCars, because setupMiniCars resets an index that no longer
        // fits and touchUp only stores indices of drawn frames.
        final PlayerCarSetting playerCarSetting = goodCars.get(selectedCar);
        CarModelData carModelData = App.get(CarModelData.class);
        final Car car = carModelData.getCar(e, playerCarSetting.getCarType());
        car.setUpgrades(playerCarSetting.getUpgradeLevels());
        Log.d("EVENT", "startRace");
        int randomLevelShift = TournamentEventPool.getInstance().getActiveEvent().getEventType().getRandomLevelShift();
        // The request carries the built car, the chosen distance, the event type's random level
        // shift and the active event id; the callback receives a success flag and a string
        // payload.
        App.get(TourneyEventManager.class).receiveOpponent(car, selectedDistance, randomLevelShift, TournamentEventPool.getInstance().getActiveEvent().getId(), new TourneyEventManager.ReceiveOpponentInterface() {
            public void onFinish(boolean success, String data) {
                // Cleared before the reply is handled, so a failed or undecodable reply still lets
                // the player try again.
                connecting = false;
                Log.d("EVENT", "after receiveOpponent success=" + success + " data=" + data);
                if (success) {
                    try {
                        // The payload is Base64 text holding a Thrift-serialized BattleResponse;
                        // only its race bytes go on to startRaceNow. Any exception here is printed
                        // and the screen stays as it is, with no ticket spent.
                        byte[] result = Base64.decodeBase64(data.getBytes("UTF-8"));
                        BattleResponse bs = new BattleResponse();

                        TDeserializer td = new TDeserializer();
                        td.deserialize(bs, result);

                        Log.d("EVENT", "before startRaceNow");

                        startRaceNow(car, playerCarSetting, bs.getRace());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    showToast(RacingSurfaceView.getString(R.string.TXT_CONNECT_ERR));
                }
            }
        });
    }

    /**
     * Spends one ticket before the race data is checked, so a broken, newer-version or same-name
     * opponent still uses a ticket and only shows a toast. racingApi is reset before distance,
     * event flag and hero car are set, so those settings are not lost to the reset. Only the
     * success branch marks the opponent as online, switches to the race view and hides the banner.
     */
    private void startRaceNow(Car car, CarSetting playerCarSetting, byte[] data) {
        TournamentEventTicketManager.getInstance().spendTicket();
        RacingApi racingApi = App.get(RacingApi.class);
        RaceView r = new RaceView();
        racingApi.reset();
        // Event races carry no cash or respect win bonus on the race view.
        r.raceWinBonus = 0;
        r.raceWinRespectBonus = 0;
        racingApi.setDistance(selectedDistance);
        racingApi.setEventRace(true);
        racingApi.setHeroCar(playerCarSetting);
        Log.d("EVENT", "before setRaceData");
        // setRaceData returns a status code; the three compared codes each map to a toast, and any
        // other value is taken as success.
        int setRaceResult = r.setRaceData(data, listener);
        Log.d("EVENT", "after setRaceData");
        if (setRaceResult == RaceView.OPPONENT_DATA_IS_BROKEN) {
            showToast(RacingSurfaceView.getString(R.string.TXT_OPPONENT_DATA_BROKEN));
        } else if (setRaceResult == RaceView.OPPONENT_DATA_IS_NEW) {
            showToast(RacingSurfaceView.getString(R.string.TXT_OPPONENT_HAS_NEWER_VERSION));
        } else if (setRaceResult == RaceView.OPPONENT_DATA_IS_SAME_NAME_USER) {
            showToast(RacingSurfaceView.getString(R.string.TXT_NO_OPPONENT_FOUND));
        } else {
            racingApi.setOnlineOpponent(true);

            Log.d("EVENT", "before setNewView");
            listener.setNewView(r, false);
            // set ad banner here
            MainMenu.instance.setAdVisible(false, true);
        }
    }

    /**
     * Long toasts are shown through the shared ToastHelper.
     */
    private void showToast(String value) {
        App.get(ToastHelper.class).showToast(value, null, Toast.LENGTH_LONG);
    }

    @Override
    public void process(EngineInterface e, long dt) {
        super.process(e, dt);
        mCashPanel.setPlayerMoney(listener.getPlayerCash(), listener.getPlayerRespectPoints());
        // The strip fits five cars, and each extra car adds 120 px of scroll range. Example: 8
        // eligible cars give max(0, 3) * 120 = 360, so xScroll may run from -360 to 0.
        xScrollMax = Math.max(0, goodCars.size() - 5) * 120;
        // Tile 0 of the arrow is shown while more cars lie to the right of the visible five, tile
        // 1 otherwise; with no cars the arrow is hidden.
        if (goodCars.size() > 5 && xScroll > -xScrollMax) e.getSprite("arrow").setTileIndex(0);
        else e.getSprite("arrow").setTileIndex(1);
        if (goodCars.size() > 0) SSprite.showSprite("arrow");
        else SSprite.hideSprite("arrow");

        txtTimer.setText(eventData.getRemainingTimerString());
        // While the timer is zero or below, a new event is requested on every frame until a
        // callback sets openLobby.
        if (eventData.getRemainingTimer() <= 0)
        {
            App.get(TourneyEventManager.class).receiveEvent(new Runnable() {
                @Override
                public void run() {
                    openLobby = true;
                }
            });
        }

        // Returns right after switching views so no further updates run against this screen.
        if (openLobby) {
            listener.setNewView(new ModeSelectionView(), false);
            return;
        }

        updateLabels();

        TournamentEventTicketManager tticketManager = TournamentEventTicketManager.getInstance();
        txtTicketsCount.setText(tticketManager.getTicketCount() + "/" + tticketManager.getMaxTicketCount());
        txtTicketsTimer.setText(tticketManager.getNextTicketDelayString());
        mRaceButton.process(e, dt);
        mCashPanel.process(e, dt);
        mRewardButton.process(e, dt);
    }

    /**
     * Touches below y 410 drive the car strip. The first touchDown of a gesture records x; further
     * touchDown calls before touchUp resets firstTouch count as drag moves. Once a move passes the
     * 7 px dead zone, the threshold drops to 0 and lastX is moved to the current x, so the strip
     * does not jump by the dead-zone distance. Example: start at 300 and move to 290 gives no
     * shift yet; a next move to 250 shifts xScroll by -40.
     */
    @Override
    public void touchDown(EngineInterface e, float x, float y) {
        super.touchDown(x, y);
        touchInBuy = false;
        if (y > 410) {
            // scroll
            if (firstTouch) {
                lastX = x;
                firstTouch = false;
                scrollingX = false;
                scrollStartThreshold = 7;
            } else if (Math.abs(x - lastX) > scrollStartThreshold) {
                if (scrollStartThreshold > 0) lastX = x;
                scrollStartThreshold = 0;
                scrollingX = true;
                xScrollMax = Math.max(0, goodCars.size() - 5) * 120;
                xScroll += x - lastX;
                lastX = x;
                // Clamps the offset so the first car never moves right of its start and the last
                // car never scrolls past the fifth slot.
                if (xScroll < -xScrollMax) xScroll = -xScrollMax;
                else if (xScroll > 0) xScroll = 0;
                // Each car is placed at 23 + i * 120 + xScroll; for index 2 with xScroll -40 that
                // is x 223.
                for (int i = 0; i < goodCars.size(); i++)
                moveMiniCar(e, i, (int)(23 + i*120 + xScroll), 463, 0.3f, App.get(CarModelData.class).getCar(e, goodCars.get(i).getIdx()), i == selectedCar);
            }
        } else if (mAddTicket.touchedIn(x, y)) {
            touchInBuy = true;
        }

        // The buttons and cash panel get every touch, including strip drags, and do their own hit
        // tests.
        mRaceButton.touchDown(e, x, y);
        mCashPanel.touchDown(e, x, y);
        mRewardButton.touchDown(e, x, y);
    }

    /**
     * Ends a gesture by resetting firstTouch. A drag is consumed without selecting anything. A tap
     * is checked in order against the add-ticket sprite, two test sprites and then the car frames,
     * which use a 25 px touch margin.
     */
    @Override
    public void touchUp(EngineInterface e, float x, float y) {
        super.touchUp(x, y);
        mRaceButton.touchUp(e, x, y);
        mCashPanel.touchUp(e, x, y);
        mRewardButton.touchUp(e, x, y);
        firstTouch = true;
        if (scrollingX) {
            scrollingX = false;
        } else if (mAddTicket.touchedIn(x, y)) {
            touchInBuy = false;
            EventTournamentsTicketStore d = new EventTournamentsTicketStore(listener);
            e.showDialog(d);
        } else if (e.getSprite("add_testuser1") != null && e.getSprite("add_testuser1").touchedIn(x, y)) {
            TournamentEventTicketManager.getInstance().setTicketCount(0);
        } else if (e.getSprite("add_testuser2") != null && e.getSprite("add_testuser2").touchedIn(x, y)) {
            App.get(TourneyEventManager.class).addTestUser(TournamentEventPool.getInstance().getActiveEvent(), 100);
            App.get(ToastHelper.class).showToast("added 100 user", null, Toast.LENGTH_LONG);
        } else {
            int touchedCar = -1;
            for (int i = 0; i < goodCars.size(); i++) {
                ISprite s = e.getSprite(i + "frame");
                // Frames are named by index, so a missing name ends the search.
                if (s == null) break;
                if (s.touchedIn(x, y, 25)) {
                    touchedCar = i; break;
                }
            }
            // Highlights only the tapped frame and resets the rest, then saves the index so the
            // next visit opens with the same car, and updates the car name label.
            if (touchedCar >= 0) {
                for (int i = 0; i < goodCars.size(); i++) {
                    ISprite s = e.getSprite(i + "frame");
                    if (s == null) break;
                    if (touchedCar == i) {
                        s.setTexture(e.getTexture("frameHL"));
                        selectedCar = i;
                        Options options = App.get(Options.class);
                        options.setIntOption("event_last_car_index", touchedCar);
                        options.save();
                        setCarName(e, goodCars.get(selectedCar));
                    }
                    else s.setTexture(e.getTexture("frame"));
                }
            }
        }

    }

    /**
     * The car name label shows the short description of the car model built from the setting's car
     * type.
     */
    private void setCarName(EngineInterface e, PlayerCarSetting playerCar) {
        CarModelData carModelData = App.get(CarModelData.class);
        Car car = carModelData.getCar(e, playerCar.getCarType());
        txtCar.setText(car.getShortDescription());
    }

    /**
     * The car image sits 56 px right of its frame at y 464, whatever y is passed; the frame goes
     * at y 421 on layer 7. Only the highlighted car also sets the car name label.
     */
    private void addMiniCar(EngineInterface e, String car_id, int x, int y, float scale, PlayerCarSetting playerCar, boolean highlighted) {
        CarImage carImage = new CarImage(playerCar, scale, 8, false);
        carImage.setCoordinates(x + 56, 464);
        addActor(carImage);
        carImages.add(carImage);
        if (!highlighted) e.addSprite(car_id + "frame", "frame", x, 421).setLayer(7);
        else {
            e.addSprite(car_id + "frame", "frameHL", x, 421).setLayer(7);
            setCarName(e, playerCar);
        }
    }

    /**
     * Moves the image and frame of one strip slot to the new x; any exception, such as an index
     * with no image or frame, is printed and the move is skipped.
     */
    private void moveMiniCar(EngineInterface e, int index, int x, int y, float scale, Car car, boolean highlighted) {
        try {
            carImages.get(index).setX(x + 56 + 2);
            e.getSprite(index + "frame").setXY(x, 421);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the indexed frame sprites and detaches and recycles every car image, leaving
     * carImages empty.
     */
    private void clearCarList(EngineInterface e) {
        for (int i = 0; i < goodCars.size(); i++) e.removeSprite(i + "frame");
        for (CarImage carImage : carImages) {
            carImage.remove();
            carImage.recycle();
        }
        carImages.clear();
    }

    /**
     * Builds each player car with its upgrades before asking the event's rule, since the rule
     * receives the upgraded car. A car that throws while being built is skipped without notice.
     * The saved index is restored and falls back to 0 when it no longer fits, for example a saved
     * 4 with only 3 eligible cars.
     */
    private void setupMiniCars(EngineInterface e) {
        PlayerDataHolder playerDataHolder = App.get(PlayerDataHolder.class);
        ArrayList<PlayerCarSetting> result = playerDataHolder.getVar().getPlayerCars();

        goodCars.clear();
        for (PlayerCarSetting playerCar : result) {
            Car car;
            try {
                CarModelData carModelData = App.get(CarModelData.class);
                car = carModelData.getCar(null, playerCar.getCarType());
                car.setUpgrades(playerCar.getUpgradeLevels());
                if (eventData.getEventType().isAllowCar(car)) goodCars.add(playerCar);
            } catch (Exception ex) {
            }
        }
        // Frame textures are loaded at 116 x 50, matching the slot size used by the strip layout.
        e.addTexture("frame", "graphics/garage/frame.png", 116, 50);
        e.addTexture("frameHL", "graphics/garage/frame_hl.png", 116, 50);
        e.addTexture("overlay", "graphics/menu/menu_bg_fragment.jpg", Config.ARGB_8888);
        e.addSprite("overlay", "overlay", 614, 410).setLayer(13);
        e.addTexture("arrowt", "graphics/menu/arrow_rt.png");
        ISprite spriteArrow = e.addSprite("arrow", "arrowt", 565, 415);
        spriteArrow.setLayer(14);
        // The arrow texture is split into two tiles, which process chooses between.
        spriteArrow.setTiles(1,2);
        spriteArrow.setScaleIndex(1f);
        selectedCar = App.get(Options.class).getIntOption("event_last_car_index", 0);

        if (selectedCar >= goodCars.size()) selectedCar = 0;
        for (int i = 0; i < goodCars.size(); i++)
        {
            addMiniCar(e, ""+i, (int)(23 + i*120 + xScroll), 463, 0.25f, goodCars.get(i), i == selectedCar);
        }
        // With no eligible cars, a message takes the strip's place; startRace shows a dialog in
        // the same case.
        if (goodCars.size() == 0) {
            Text t;
            t = new Text(RacingSurfaceView.getString(R.string.TXT_NO_ELIGIBLE_CARS), 25, 455);
            t.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
            e.addText(t);
        }
    }

    /**
     * Event name and "top racers" titles, each with an icon 25 px to its left. The timer text
     * starts as a placeholder that process replaces on the first frame.
     */
    private void addHeaderTexts(EngineInterface e) {
        Text t;
        t = new Text(RacingSurfaceView.getString(R.string.TXT_EVENT) + ": " + eventData.getEventType().getName(), 55, 115);
        t.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
        e.addText(t);

        txtTimer = new Text("12:10:33", 433, 115);
        txtTimer.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
        e.addText(txtTimer);

        e.addTexture("timerSprite", "graphics/events/ico-timer.png", Config.RGB_565);
        e.addSprite("timerSprite", "timerSprite", txtTimer.getX() - 25, 92).setLayer(9);

        t = new Text(RacingSurfaceView.getString(R.string.TXT_TOP_RACERS), 575, 115);
        t.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
        e.addText(t);

        e.addTexture("cup", "graphics/events/ico-top.png", Config.RGB_565);
        e.addSprite("cupSprite", "cup", t.getX() - 25, 95).setLayer(9);
    }

    /**
     * Four rows at y offsets 0, 70, 126 and 180 from 150, with labels at x 45 and values at x 175.
     * The placeholder values are replaced by updateLabels at the end of this method, and txtCar by
     * setCarName.
     */
    private void addLeftPart(EngineInterface e) {
        e.addTexture("listitem_red", "graphics/events/frame-events.png", Config.RGB_565);
        e.addTexture("listitem_grey", "graphics/events/frame-events-grey.png", Config.RGB_565);

        e.addSprite("itemEligible", "listitem_red", 25, 150).setLayer(9);
        e.addSprite("itemCar", "listitem_grey", 25, 150 + 70).setLayer(9);
        e.addSprite("itemScore", "listitem_grey", 25, 150 + 126).setLayer(9);
        e.addSprite("itemReward", "listitem_grey", 25, 150 + 180).setLayer(9);

        Text t;
        t = new Text(RacingSurfaceView.getString(R.string.TXT_ELIGIBLE), 45, 180); t.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT, electrotomeFont); e.addText(t);
        t = new Text(RacingSurfaceView.getString(R.string.TXT_YOUR_CAR), 45, 180 + 70); t.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT, electrotomeFont); e.addText(t);
        t = new Text(RacingSurfaceView.getString(R.string.TXT_SCORE), 45, 180 + 126); t.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT, electrotomeFont); e.addText(t);
        t = new Text(RacingSurfaceView.getString(R.string.TXT_REWARD), 45, 180 + 180); t.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT, electrotomeFont); e.addText(t);

        txtEligible = new Text(eventData.getEventType().getDescription(), 175, 180); txtEligible.setOwnPaint(24, 0xff8ADDFF, Paint.Align.LEFT, electrotomeFont); e.addText(txtEligible);
        txtCar = new Text("", 175, 180 + 70); txtCar.setOwnPaint(24, 0xff8ADDFF, Paint.Align.LEFT, electrotomeFont); e.addText(txtCar);
        txtScore = new Text("1 420", 175, 180 + 126); txtScore.setOwnPaint(24, 0xff8ADDFF, Paint.Align.LEFT, electrotomeFont); e.addText(txtScore);
        txtReward = new Text("Top 50%", 175, 180 + 180); txtReward.setOwnPaint(24, 0xff8ADDFF, Paint.Align.LEFT, electrotomeFont); e.addText(txtReward);
        updateLabels();

    }

    /**
     * Reads score and reward from the active event every frame. "%3d" pads to three characters, so
     * 7 shows as "  7" and 1420 as "1420". A negative reward index means no reward tier and clears
     * the text; otherwise it indexes TournamentRewardType.values().
     */
    public void updateLabels() {
        int score = TournamentEventPool.getInstance().getActiveEvent().getScore();
        txtScore.setText(String.format("%3d", score));

        int rewardIndex = TournamentEventPool.getInstance().getActiveEvent().getPlayerRewardIndex();
        if (rewardIndex >= 0) {
            String rewardText = RacingSurfaceView.getString(TournamentRewardType.values()[rewardIndex].getDescrResID());
            txtReward.setText(rewardText);
        } else {
            txtReward.setText("");
        }
    }

    /**
     * Loads the saved distance (400 by default) and builds two grouped radio buttons whose
     * listeners act only when their button becomes checked: they set the distance, play a click
     * and save it. Each button fades in over 500 ms whenever it is made visible. Labels are
     * centred in a 66 px width, so a 40 px label starts at x 13.
     */
    private void addMiddlePart(EngineInterface e) {
        Options options = App.get(Options.class);
        selectedDistance = options.getIntOption("tournamendSelecteDistance", DISTANCE400);

        e.addTexture("center_car", "graphics/menu/settings_graphic2.jpg", Config.RGB_565);
        e.addSprite("center_car", "center_car", 410, 126).setLayer(9);

        RadioButtonsGroup buttonGroup = new RadioButtonsGroup();
        RadioButton ddd = new RadioButton(new Image("graphics/menu/mode_selection/ledOff.png"), new Image("graphics/menu/mode_selection/ledOn.png")) {
            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                fadeIn(500);
            }
        };
        Label label = new Label(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_confirm_download));
        label.setCoordinates((66.0F - label.getWidth()) / 2, 20);
        ddd.setLabel(label);
        ddd.setLayer(10);
        ddd.addStateListener(new StateListener<RadioButton>() {
            @Override
            public void stateChanged(RadioButton radioButton) {
                if (radioButton.isChecked()) {
                    selectedDistance = DISTANCE400;
                    SoundManager.playSound(SoundManager.SND_CLICK);
                    storeSelectDistance();
                }
            }
        });
        ddd.setChecked(selectedDistance == DISTANCE400);
        ddd.setCoordinates(450, 305);

        RadioButton ddd2 = new RadioButton(new Image("graphics/menu/mode_selection/ledOff.png"), new Image("graphics/menu/mode_selection/ledOn.png")) {
            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                fadeIn(500);
            }
        };
        Label label2 = new Label(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_ad));
        label2.setCoordinates((66.0F - label2.getWidth()) / 2, 20);
        ddd2.setLabel(label2);
        ddd2.setLayer(10);
        ddd2.addStateListener(new StateListener<com.telrilin.engine.ui.RadioButton>() {
            @Override
            public void stateChanged(RadioButton radioButton) {
                if (radioButton.isChecked()) {
                    selectedDistance = DISTANCE800;
                    SoundManager.playSound(SoundManager.SND_CLICK);
                    storeSelectDistance();
                }
            }
        });
        ddd2.setChecked(selectedDistance == DISTANCE800);
        ddd2.setCoordinates(450, 305 + 45);

        buttonGroup.addMembers(ddd, ddd2);
        addActors(ddd, ddd2);

        mRewardButton = new ButtonFixed("graphics/menu/button0.png", RacingSurfaceView
                .getString(R.string.TXT_REWARDS), new OnClickListener() {
            @Override
            public void click() {
                showRewardPopup();
            }
        });
        mRewardButton.setTextSize(26);
        mRewardButton.setTextShiftY(-7);
        mRewardButton.setXY(480, 140);
    }

    /**
     * Persists the distance right away, so it is restored the next time addMiddlePart runs.
     */
    private void storeSelectDistance() {
        Options options = App.get(Options.class);
        options.setIntOption("tournamendSelecteDistance", selectedDistance);
        App.get(Options.class).save();
    }

    /**
     * Shows up to ten rows and always includes the player. With 15 rows and the player at position
     * 3, rows 0 to 9 are drawn with row 3 highlighted. With the player at 20, the count drops to 9
     * and the player is added as row "21." in the tenth place. Null rows are skipped.
     */
    private void addRightPart(EngineInterface e) {
        for (Text txtRacersName : txtRacersNames) {
            e.removeText(txtRacersName);
        }
        for (Text txtRacerScore : txtRacersScore) {
            e.removeText(txtRacerScore);
        }
        txtRacersNames.clear();
        txtRacersScore.clear();

        List<TournamentLeaderBoardRow> topPlayers = TournamentEventPool.getInstance().getActiveEvent().getLeaderBoard();
        int playerPos = TournamentEventPool.getInstance().getActiveEvent().getPlayerPos();
        int racerCount = Math.min(topPlayers.size(), MaxRacerCount);
        boolean hasPlayer = false;

        if (playerPos < racerCount) {
            hasPlayer = true;
        } else {
            racerCount--;
        }

        for (int i = 0; i < racerCount; i++) {
            TournamentLeaderBoardRow v = topPlayers.get(i);
            if (v == null) {
                continue;
            }
            addRow(i, v.getName(), v.getScore(), i == playerPos);
        }

        if (!hasPlayer) {
            int playerScore = TournamentEventPool.getInstance().getActiveEvent().getScore();
            addRow(playerPos, App.get(PlayerDataHolder.class).getVar().getUserName(), playerScore, true);
        }
    }

    /**
     * Rows stack by how many are already drawn, 28 px apart from y 148, not by pos, so a skipped
     * null row leaves no gap. The label shows pos + 1, and the player's name gets the highlight
     * colour. The score, always in that colour, is right-aligned at x 762 and taken from the
     * active event for the player's own row.
     */
    private void addRow(int pos, String initName, long score, boolean isPlayer) {
        int offset = txtRacersNames.size() * 28;
        int startY = 148;
        int playerColor = 0xffeedaab;
        int color = 0xffffffff;
        int tcolor1 = isPlayer ? playerColor : color;

        Text t = new Text(pos + 1 + ". " + initName, 555, startY + offset);
        t.setOwnPaint(24, tcolor1, Paint.Align.LEFT, electrotomeFont);
        e.addText(t); shorten(t, 160); txtRacersNames.add(t);

        long showScore = isPlayer ? TournamentEventPool.getInstance().getActiveEvent().getScore() : score;
        t = new Text(showScore + "", 762, startY + offset);
        t.setOwnPaint(24, playerColor, Paint.Align.RIGHT, electrotomeFont);
        e.addText(t); txtRacersScore.add(t);
    }

    /**
     * Removes trailing characters until the text fits width pixels. If any were removed, the last
     * two remaining characters are replaced by "...". Example: a name that first fits as "1.
     * LongNa" ends as "1. Long...".
     */
    private void shorten(Text t, float width) {
        String s = t.getText();
        boolean shortened = false;
        while (t.getTextWidth() > width) {
            shortened = true;
            t.setText(s.substring(0, s.length() - 1));
            s = t.getText();
        }
        if (shortened) {
            s = s.substring(0, s.length() - 2) + "...";
        }
        t.setText(s);
    }

    /**
     * Opens a popup listing the active event's tournament rewards.
     */
    private void showRewardPopup() {
        EventTournamentRewardPopup eventTournamentRewardPopup = new EventTournamentRewardPopup(listener, TournamentEventPool.getInstance().getActiveEvent().getTournamentRewards());
        Engine.instance.showDialog(eventTournamentRewardPopup);
    }

    /**
     * Only a notice matching a completed video with the TicketStore reason grants tickets, two
     * each time. Every notice is passed to the base class first.
     */
    @Override
    public void consumeNotice(Notice notice) {
        super.consumeNotice(notice);
        Log.d("EVENT_VIDEO", "consumeNotice=" + notice);

        boolean isRV = notice.is(AdvertisementApi.EVENT_VIDEO_COMPLETED, RewardApi.VideoReason.TicketStore, Notice.ICheck.EQUALS, 0);

        Log.d("EVENT_VIDEO", "isRV=" + isRV + " addedVideoTicket=" + addedVideoTicket);
        if (isRV) {
            addedVideoTicket = true;
            TournamentEventTicketManager.getInstance().addTicketCount(2);
            Log.d("EVENT_VIDEO", "add_ticket=" + notice);
        }
    }

    @Override
    public boolean handleBack(EngineInterface e) {
        listener.setNewView(new ModeSelectionView(), false);
        return true;
    }
}
