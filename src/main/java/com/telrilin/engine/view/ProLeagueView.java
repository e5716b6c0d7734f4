/*
 * Runs the pro league screen: a grid of 11 level tiles (indexes 0 to 9 are numbered levels, index
 * 10 is the random level), a top-racer column, distance tabs and a horizontally scrollable strip
 * of the player's cars that match the chosen level. init must run first, because it creates the
 * sprites that touchUp, process and keyUp later look up by name. Picking a tile starts a
 * background fetch of that level's rating table, and parseRatingTable turns it into the racers
 * list. process rebuilds every text each frame from the shared selection state. The race button
 * hands level, distance and car list to a WaitingView.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.PaintHolder;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarImage;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.game.Racer;
import com.telrilin.engine.game.booster.MonetizationDialog;
import com.telrilin.engine.game.booster.StarterPackMonetizationDialog;
import com.telrilin.engine.game.starterpack.StarterPackManager;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.utils.PlatformConfigurator;

import java.util.ArrayList;
import java.util.Arrays;

public class ProLeagueView extends BasicView {
  /**
   * Rows shown in the top-racer column; replaced as a whole by parseRatingTable, possibly from a
   * background thread, and left empty to show lockedHintText instead.
   */
  ArrayList<Racer> racers = new ArrayList<Racer>();
  /**
   * Raw rating table per level index 0..10; a null slot means that level has not been fetched yet.
   */
  String[] levelTopArray = new String[11];

  private CashBox mCashPanel;

  private String lockedHintText = "";

  /**
   * Index of the chosen unlocked tile, -1 while nothing is chosen; 10 means the random level.
   */
  private int selectedLevel = -1;
  /**
   * Set when a locked tile is tapped; where it is 0 or more it takes priority over selectedLevel
   * for the hall of fame and for d-pad navigation.
   */
  private int selectedLockedLevel = -1;
  /**
   * Position inside goodCars, not a car idx.
   */
  private int selectedCar = 0;
  public int distance = DragRacingConstants.DISTANCE_400;
  boolean distance400Selected = true;
  /**
   * Owned cars whose level after upgrades equals selectedLevel; rebuilt on each level tap except
   * for the random level.
   */
  ArrayList<CarSetting> goodCars = new ArrayList<>();

  /**
   * True once a drag has passed the dead zone; the next touchUp then only ends the drag.
   */
  boolean scrollingX = false;
  /**
   * Set by touchUp so the next touchDown records a fresh start point.
   */
  boolean firstTouch = false;
  float lastX = 0;
  float xScroll = 0;
  float xScrollMax = 0;
  /**
   * Pixels a finger must move before a drag starts scrolling; 7 on a new touch, 0 once scrolling.
   */
  float scrollStartThreshold = 0;
  /**
   * Lets at most one hall-of-fame load start; this class never resets it.
   */
  boolean openHallOfFameOnce = false;
  boolean connecting = false;
  ArrayList<CarImage> carImages = new ArrayList<CarImage>();
  /**
   * Frames left during which level-tile taps are ignored; process counts it down.
   */
  int clickTimeout = 0;

  Text[] ranktexts = new Text[11];
  Typeface electrotomeFont;

  final static int KEYCODE_ENTER = 66;
  final static int KEYCODE_BUTTON_START = 108;

  boolean disconnect = false;

  private static final String hintText = RacingSurfaceView.getString(R.string.TXT_ACHIEVE_RANK);
  private static final String hintTextRandom = RacingSurfaceView.getString(R.string.TXT_ACHIEVE_RANK_RANDOM);

  public static String proRaceID = null;

  ViewListener listener;

  private boolean initComplete = false;

  /**
   * Sum of ratings over levels 0..9 needed to unlock the random level.
   */
  static final int minRandomRate = 4000;

  private ButtonMain mNextButton;

  /**
   * Indexed by the previous level (i - 1); that level's rating must reach the value to unlock
   * level i. With every entry 0, the check passes whenever the previous rating is not negative.
   */
  static final int[] minLevelRate = new int[]{
          0, //1
          0, //2
          0, //3
          0, //4
          0, //5
          0, //6
          0, //7
          0, //8
          0, //9
          0, //10
          0, //11
          0, //12
          0, //13
  };

  private MonetizationDialog starterPackDialog;

  @Override
  public void process(EngineInterface engine, long gameTime) {
    if (clickTimeout > 0) {
      clickTimeout--;
    }

    updateTexts(engine);

    // Five 120 px car slots fit on screen, so only the extra cars can scroll; for example 8 cars
    // give 3 * 120 = 360.
    xScrollMax = Math.max(0, goodCars.size() - 5) * 120;
    // Tile 0 while cars remain hidden to the right and the level is not the random one, tile 1
    // otherwise.
    if (goodCars.size() > 5 && xScroll > -xScrollMax && selectedLevel != 10) {
      engine.getSprite("arrow").setTileIndex(0);
    } else {
      engine.getSprite("arrow").setTileIndex(1);
    }

    if (goodCars.size() > 0) {
      SSprite.showSprite("arrow");
    } else {
      SSprite.hideSprite("arrow");
    }
    mNextButton.process(engine, gameTime);
    mCashPanel.process(engine, gameTime);
  }

  /**
   * Below y 410 (the car strip), the first touchDown after a touchUp records the start point.
   * Later touchDown calls before the next touchUp scroll the strip once movement exceeds the dead
   * zone.
   */
  public void touchDown(final EngineInterface engine, float x, float y) {
    if (y > 410) {
      if (firstTouch) {
        lastX = x;
        firstTouch = false;

        scrollingX = false;
        scrollStartThreshold = 7;
      } else if (Math.abs(x - lastX) > scrollStartThreshold) {
        if (scrollStartThreshold > 0) {
          lastX = x;
        }
        scrollStartThreshold = 0;

        scrollingX = true;

        xScrollMax = Math.max(0, goodCars.size() - 5) * 120;
        xScroll += x - lastX;
        lastX = x;
        // Keeps xScroll between -xScrollMax and 0, so the first car never moves right of its start
        // and the last never leaves the fifth slot.
        if (xScroll < -xScrollMax) {
          xScroll = -xScrollMax;
        } else if (xScroll > 0) {
          xScroll = 0;
        }

        // Each frame lands at 23 + i * 120 + xScroll; for example i = 2 and xScroll = -120 put it
        // at x 143.
        for (int i = 0; i < goodCars.size(); i++) {
          moveMiniCar(engine, i, (int) (23 + i * 120 + xScroll), 464 - 1, 0.3f, App.get(CarModelData.class).getCar(engine, goodCars.get(i).getIdx()), i == selectedCar);
        }
      }
    }
    // A locked tile that has been tapped is used for the hall of fame before the unlocked
    // selection.
    if ((selectedLevel >= 0 || (selectedLockedLevel >= 0)) && engine.isTouched("hall", x, y, 20) && !openHallOfFameOnce) {
      openHallOfFameOnce = true;

      // The table is fetched off the calling thread, and the new view is set from that background
      // thread.
      App.runAsync(new Runnable() {
        @Override
        public void run() {
          String ratings = App.get(PasswordLayer.class).getTopUserRatingTable(selectedLockedLevel >= 0
                  ? selectedLockedLevel : selectedLevel);

          TopRacesView tr = new TopRacesView();
          tr.ratings = ratings;
          tr.selectedLevel = selectedLockedLevel >= 0 ? selectedLockedLevel : selectedLevel;
          listener.setNewView(tr, false);
        }
      });
    } else {
      mNextButton.touchDown(engine, x, y);
      mCashPanel.touchDown(engine, x, y);
    }
  }

  /**
   * Posted to the view handler so the toast is shown on that handler's thread, not on the engine
   * or a background thread.
   */
  private void showToast(final String msg) {
    listener.getViewHandler().post(new Runnable() {
      @Override
      public void run() {
        App.get(ToastHelper.class).showToast(msg, null, 0);
      }
    });
  }

  /**
   * connecting stays true after the first call, so repeated presses never create a second
   * WaitingView.
   */
  private void startRace() {
    if (connecting) {
      return;
    }
    if (selectedLevel < 0) {
      return;
    }
    connecting = true;

    // The random level races without a chosen car, so no car idx is stored for it.
    if (selectedLevel != 10) {
      // Read back as PRO_SELECTED_CAR when a level is tapped, so the same car is highlighted
      // again.
      App.get(Options.class).setIntOption("PRO_SELECTED_CAR", goodCars.get(selectedCar).getIdx());
    }

    WaitingView wv = new WaitingView();
    wv.distance = distance;
    wv.selectedLevel = selectedLevel;
    wv.goodCars = goodCars;
    wv.selectedCar = selectedCar;
    if (selectedLevel != 10) { //Not random
      App.get(PlayerDataHolder.class).getVar().setPlayerSelectedCarIdx(goodCars.get(selectedCar).getIdx());
    }
    listener.setNewView(wv, false);
  }

  /**
   * Linear search of the owned cars by idx; returns null when none matches.
   */
  private CarSetting getOwnCarSetting(int idx) {
    for (CarSetting setting : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
      if (setting.getIdx() == idx) {
        return setting;
      }
    }
    return null;
  }

  /**
   * Only the image x (frame x + 58) and the frame sprite x change; any exception, such as an index
   * beyond carImages, is printed and ignored.
   */
  private void moveMiniCar(EngineInterface engine, int i, int x, int y, float scale, Car car, boolean selected) {
    try {
      final CarImage carImage = carImages.get(i);
      carImage.setX(x + 58);
      engine.getSprite(i + "frame").setXY(x, 421);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates the car image at frame x + 56 and a frame sprite named idx + "frame" on layer 7.
   * touchUp and clearCarList find the frame by that name, so idx must be the car's position in
   * goodCars.
   */
  private void addMiniCar(EngineInterface engine, String idx, int x, int y, float scale, CarSetting setting, boolean selected) {
    final String carTextureName = "texture" + idx;

    Car car = App.get(CarModelData.class).getCar(engine, setting.getCarType());

    int carHeight = car.wheel1.y;

    final int edge = 0;

    int carCenter = edge + Math.max(0, 0);

    int realEdge = 0;
    try {
      realEdge = carCenter + Math.max(
              Integer.parseInt(car.getWheel1Name().charAt(car.getWheel1Name().length() - 1) + "") + 53,
              Integer.parseInt(car.getWheel1Name().charAt(car.getWheel1Name().length() - 1) + "") + 53);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Each image is kept in carImages so clearCarList can remove and recycle it.
    CarImage img = new CarImage(setting, scale, 8, false);
    img.setCoordinates(x + 56, 464);
    addActor(img);
    carImages.add(img);

    if (!selected) {
      engine.addSprite(idx + "frame", "frame", x, 421).setLayer(7);
    } else {
      engine.addSprite(idx + "frame", "frameHL", x, 421).setLayer(7);
    }
  }

  /**
   * Frames are removed by counting goodCars, so this must run before goodCars is replaced, as
   * touchUp does.
   */
  private void clearCarList(EngineInterface engine) {
    for (int i = 0; i < goodCars.size(); i++) {
      engine.removeSprite(i + "frame");
    }
    for (CarImage carImage : carImages) {
      carImage.remove();
      carImage.recycle();
    }
    carImages.clear();
  }

  /**
   * For example, ten levels rated 400 each sum to exactly 4000 and unlock the random level.
   */
  private boolean isRandomUnlocked() {
    int rating = 0;
    for (int i = 0; i < 10; i++) {
      rating += App.get(PasswordLayer.class).getPlayerRating(i);
    }

    return rating >= minRandomRate;
  }

  /**
   * Checks in order: the end of a drag, the distance tabs, the button and cash panel, the car
   * frames, and last the level tiles. Each earlier match returns before the later ones are tested.
   */
  public void touchUp(final EngineInterface engine, float x, float y) {
    firstTouch = true;

    if (scrollingX) {
      scrollingX = false;
      return;
    }
    // The distance choice is saved so init restores it next time.
    if (engine.isTouched("distance_1_4", x, y, 10)) {
      App.get(Options.class).setBooleanOption("distance400Selected", true);
      distance400Selected = true;
      setDistanceSelection(engine);
      return;
    } else if (engine.isTouched("distance_1_2", x, y, 10)) {
      App.get(Options.class).setBooleanOption("distance400Selected", false);
      distance400Selected = false;
      setDistanceSelection(engine);
      return;
    } else {
      mNextButton.touchUp(engine, x, y);
      mCashPanel.touchUp(engine, x, y);
    }

    // Frames are looked up by position; the search stops at the first missing frame or the first
    // hit.
    int currentCarSelected = -1;
    for (int i = 0; i < goodCars.size(); i++) {
      ISprite s = engine.getSprite(i + "frame");
      if (s == null) {
        break;
      }
      if (s.touchedIn(x, y, 25)) {
        currentCarSelected = i;
        break;
      }
    }
    // Exactly one frame gets the highlight texture, and selectedCar follows it.
    if (currentCarSelected >= 0) {
      for (int i = 0; i < goodCars.size(); i++) {
        ISprite s = engine.getSprite(i + "frame");
        if (s == null) {
          break;
        }
        if (currentCarSelected != i) {
          s.setTexture(engine.getTexture("frame"));
        } else {
          s.setTexture(engine.getTexture("frameHL"));
          selectedCar = i;
        }
      }
      return;
    }

    // Blocks level taps for two frames after a level change.
    if (clickTimeout > 0) {
      return;
    }

    int currentLevelSelected = -1;
    for (int i = 0; i < 11; i++) {
      // Tile sprites are named by a localized prefix plus the index, the same names init created.
      if (engine.isTouched(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + i, x, y, 30)) {
        currentLevelSelected = i;
        break;
      }
    }
    if (currentLevelSelected <= 10 && currentLevelSelected >= 0) {
      // Saved so init can restore this level through setSelected.
      App.get(PlayerApi.class).setProLeagueIdx(currentLevelSelected);
      clickTimeout = 2;
      // The old car strip goes while goodCars still describes it.
      clearCarList(engine);

      // Every tile is repainted. Levels 0..9 count as unlocked here; only tile 10 is checked
      // through isRandomUnlocked.
      for (int i = 0; i < 11; i++) {
        boolean levelUnlocked = true;
        int rating = App.get(PasswordLayer.class).getPlayerRating(i);
        if (i == 10) {
          levelUnlocked = isRandomUnlocked();
        }

        if (levelUnlocked) {
          ISprite s = engine.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + i);
          s.setTexture(engine.getTexture("pro_frame"));
          if (currentLevelSelected == i) {
            selectedLevel = i;
            selectedLockedLevel = -1;
            s = engine.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + currentLevelSelected);
            s.setTexture(engine.getTexture("pro_frame_sel"));

            s = engine.getSprite("checkbox" + i);
            s.setTexture(engine.getTexture("checkbox_on"));
            // Fills racers from the cache or through a background fetch.
            updateLevelInfo(currentLevelSelected);

            if (currentLevelSelected != 10) {
              // Each owned car's level is computed after applying its upgrades; cars whose model
              // lookup throws are skipped.
              ArrayList<PlayerCarSetting> ownerCars = App.get(PlayerDataHolder.class).getVar().getPlayerCars();
              goodCars.clear();
              for (CarSetting ownerCar : ownerCars) {
                try {
                  Car pc = App.get(CarModelData.class).getCar(null, ownerCar.getCarType());
                  pc.setUpgrades(ownerCar.getUpgradeLevels());
                  if (pc.getCarLevel() == selectedLevel) {
                    goodCars.add(ownerCar);
                  }
                } catch (Exception e) {
                }
              }
              selectedCar = 0;

              // The car last raced is selected again when it is in the list; otherwise the first
              // car is.
              int prevSelectedCar = App.get(Options.class).getIntOption("PRO_SELECTED_CAR", 0);

              for (int j = 0; j < goodCars.size(); j++) {
                if (goodCars.get(j).getIdx() == prevSelectedCar) {
                  selectedCar = j;
                  break;
                }
              }

              xScrollMax = Math.max(0, goodCars.size() - 5) * 120;
              // A car beyond the fifth slot is scrolled to the third slot. For example,
              // selectedCar 7 gives -600, and with 9 cars the clamp below limits that to -480.
              if (selectedCar > 4) {
                xScroll = (selectedCar - 2) * -120;
              }
              if (xScroll < -xScrollMax) {
                xScroll = -xScrollMax;
              } else if (xScroll > 0) {
                xScroll = 0;
              }
              for (int j = 0; j < goodCars.size(); j++) {
                addMiniCar(engine, "" + j, (int) (23 + j * 120 + xScroll), 464 - 1, 0.25f, goodCars.get(j), j == selectedCar);
              }
            }
          } else {
            engine.getSprite("checkbox" + i).setTexture(engine.getTexture("checkbox_off"));
          }
        } else {
          ISprite s = engine.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + i);
          s.setTexture(engine.getTexture("pro_frame_locked"));
          if (currentLevelSelected == i) {
            selectedLockedLevel = i;
            s = engine.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + i);
            s.setTexture(engine.getTexture("pro_frame_sel"));
            // An empty racers list makes updateTexts show the lock hint in the top-racer column.
            racers.clear();

            goodCars.clear();

            // The random hint shows the required total and the player's rating; other levels show
            // minLevelRate of the previous level and the level number i.
            if (i == 10) {
              lockedHintText = String.format(hintTextRandom, minRandomRate, App.get(PlayerDataHolder.class).getPlayerRating());
            } else {
              lockedHintText = String.format(hintText, minLevelRate[i - 1], i);
            }
          }
        }
      }
    }
  }

  /**
   * Records are split on "~~" and their fields on "~", with field 1 the name and field 3 the
   * rating. The player's own record follows "~~~" as place then rating. Racers are sorted with
   * Racer.comparator and renumbered from 0, cut to ten, and the player's row is placed in them.
   * Any failure, including an empty list, returns an empty list.
   */
  private ArrayList<Racer> parseRatingTable(String ratingTable, int firstPlace, int levelId) {
    try {
      ArrayList<Racer> result = new ArrayList<>();

      final String tokenPlayer = "" + '~' + '~' + '~';
      final String token1 = "" + '~' + '~';

      int playerRating = -1;
      int playerPlace = -1;

      // the player's own entry follows the "~~~" token
      int myratingBegin = ratingTable.indexOf(tokenPlayer);
      // The "~~~" token is used only when it is found after position 0.
      if (myratingBegin > 0) {
        try {
          // For "~~~5~1234~" the second part splits to "5" and "1234", so the rating is 1234 and
          // the place text below is "5".
          String[] myratings = ratingTable.split(tokenPlayer);
          if (myratings[1] != null) {
            myratings = myratings[1].split("" + '~');
          }
          playerRating = (int) Double.parseDouble(myratings[1]);
          if (playerRating > 0) {
            App.get(PlayerDataHolder.class).setPlayerRating(levelId, playerRating);
          }

          int placeBegin = myratingBegin + 3;
          String placeText = ratingTable.substring(placeBegin, ratingTable.indexOf('~', placeBegin));

          try {
            playerPlace = Integer.parseInt(placeText);
          } catch (Exception e) {
          }

          // The player's part is cut off so the loop below sees only the other racers.
          ratingTable = ratingTable.substring(0, myratingBegin);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      String[] ratingLines = ratingTable.split(token1);

      int i = firstPlace;
      for (final String line : ratingLines) {
        if (line.length() == 0) {
          break;
        }

        String[] atoms = line.split("" + '~');

        Racer racer = new Racer(
                atoms[1],
                (int) Double.parseDouble(atoms[3]),
                i);

        i++;

        result.add(racer);
      }

      // a place of 80000 is replaced by one estimated from the player's rating
      boolean realPlace = playerPlace != 80000;
      if (!realPlace) {
        // For example, selectedLevel 3 gives 80000 / 2 = 40000. The estimate uses selectedLevel,
        // not levelId.
        playerPlace = (int) (80000.0 / Math.sqrt(selectedLevel + 1));
      }

      Racer[] sorted = result.toArray(new Racer[0]);
      Arrays.sort(sorted, Racer.comparator);
      result.clear();
      int place = 0;
      for (Racer racer : sorted) {
        racer.place = place;
        result.add(racer);
        place++;
      }

      // Rating of the last sorted entry, taken before the list is cut to ten, together with the
      // full count.
      int lowestRating = result.get(result.size() - 1).rating;
      int racersCount = result.size();
      while (result.size() > 10) {
        result.remove(10);
        result.trimToSize();
      }

      // The player's row replaces the entry that isPlayer() marks, or else the last kept row.
      int playerIndex = result.size() - 1;
      for (Racer racer : result) {
        if (racer.isPlayer()) {
          playerIndex = racer.place;
          break;
        }
      }

      int lastTopRating = result.get(result.size() - 1).rating;
      // lowestRating is raised to at least the tenth rating / 1.001; for example 5005 gives 5000.
      float minRating = lastTopRating / 1.001f;
      if (lowestRating < minRating) {
        lowestRating = (int) minRating;
      }

      Racer player;
      if (playerRating < lastTopRating) {
        if (!realPlace) {
          if (playerRating > lowestRating) {
            playerPlace = 10;
          } else {
            // For example, rating 2500, lowestRating 5000, estimate 40000 and 50 racers give
            // 0.5^1.8 * 40000 ≈ 11487, plus 50, which is 11537.
            playerPlace = (int) ((float) Math.pow(1.0f - (float) playerRating / lowestRating, 1.8f) * playerPlace) + racersCount;
          }
        }
        player = new Racer(App.get(PlayerDataHolder.class).getVar().getUserName(), playerRating, playerPlace);
        result.set(playerIndex, player);
      } else {
        // A player at or above the tenth rating gets i, the counter after the last parsed line;
        // the renumbering below replaces it.
        player = new Racer(App.get(PlayerDataHolder.class).getVar().getUserName(), playerRating, i);
        result.set(playerIndex, player);
      }

      Racer[] sortedWithPlayer = result.toArray(new Racer[0]);
      Arrays.sort(sortedWithPlayer, Racer.comparator);
      result.clear();
      place = 0;
      for (Racer racer : sortedWithPlayer) {
        // a player below the top list keeps the own place
        if (playerRating >= lastTopRating || racer != player) {
          racer.place = place;
        }
        result.add(racer);
        place++;
      }

      return result;
    } catch (Exception e) {
      e.printStackTrace();
      return new ArrayList<>();
    }
  }

  /**
   * A cached table is parsed right away. Otherwise it is fetched in the background and parsed only
   * if the user still has this level selected and no locked tile, so a late reply cannot overwrite
   * another level's list.
   */
  private void updateLevelInfo(final int currentLevelSelected) {
    if (levelTopArray[currentLevelSelected] == null) {
      App.runAsync(new Runnable() {
        @Override
        public void run() {
          String table = App.get(PasswordLayer.class).getUserRatingTable(currentLevelSelected);
          levelTopArray[currentLevelSelected] = table;
          if (table != null && currentLevelSelected == selectedLevel && selectedLockedLevel < 0) {
            racers = parseRatingTable(table, 1, currentLevelSelected);
          }
        }
      });
    } else {
      String table = levelTopArray[currentLevelSelected];
      racers = parseRatingTable(table, 1, currentLevelSelected);
    }
  }

  @Override
  public void unloadView(EngineInterface engine) {

  }

  public ProLeagueView() {
  }

  @Override
  public void init(final EngineInterface engine, ViewListener listener) throws Exception {
    this.listener = listener;
    MainMenu.instance.setAdVisible(true, true);
    engine.setLoadingImage("graphics/loading.jpg");
    engine.setBackgroundColor(Color.GRAY);

    engine.addTexture("menu_bg", "graphics/menu_bg.jpg", Config.RGB_565);
    engine.addSprite("menu_bg", "menu_bg", 0, 0).setLayer(2);

    electrotomeFont = listener.getMainFont();

    engine.addTexture("divider", "graphics/divider.png", Config.RGB_565);
    engine.addSprite("divider", "divider", 510, 126).setLayer(9);
    engine.addTexture("frame", "graphics/garage/frame.png", 116, 50);
    engine.addTexture("frameHL", "graphics/garage/frame_hl.png", 116, 50);
    engine.addTexture("pro_frame_locked", "graphics/menu/pro_frame_locked.png");
    engine.addTexture("pro_frame", "graphics/menu/pro_frame.png");
    engine.addTexture("pro_frame_sel", "graphics/menu/pro_frame_sel.png");
    engine.addTexture("checkbox_off", "graphics/menu/checkbox_off.png");
    engine.addTexture("checkbox_on", "graphics/menu/checkbox_on.png");
    engine.addTexture("lock", "graphics/menu/lock.png");

    engine.addTexture("tab", "graphics/menu/tab.png");
    engine.addSprite("distance_1_4", "tab", 255, 78).setTiles(1, 2);
    engine.addSprite("distance_1_2", "tab", 378, 78).setTiles(1, 2);

    engine.addTexture("overlay", "graphics/menu/menu_bg_fragment.jpg", Config.ARGB_8888);
    engine.addSprite("overlay", "overlay", 614, 410).setLayer(13);

    engine.addTexture("arrowt", "graphics/menu/arrow_rt.png");
    ISprite arrowt = engine.addSprite("arrow", "arrowt", 565, 415);
    arrowt.setLayer(14);
    arrowt.setTiles(1, 2);
    arrowt.setScaleIndex(1.0f);

    distance400Selected = App.get(Options.class).getBooleanOption("distance400Selected");
    setDistanceSelection(engine);

    // Three tiles per row, 150 px apart, with rows 64 px apart; for example i = 4 lands at x 210,
    // y 205.
    for (int i = 0; i < 11; i++) {
      final int ratingt = App.get(PasswordLayer.class).getPlayerRating(i);
      int x = 60 + i % 3 * 150;
      int y = 141 + i / 3 * 64;
      // A tile is unlocked by its own positive rating, by being the first level, or by the
      // previous level reaching minLevelRate; tile 10 uses the random rule instead.
      boolean levelUnlocked = ratingt > 0 || i == 0;
      if (!levelUnlocked) {
        levelUnlocked = App.get(PasswordLayer.class).getPlayerRating(i - 1) >= minLevelRate[i - 1]; //prev player rating check
      }
      if (i == 10) {
        levelUnlocked = isRandomUnlocked();
      }
      String texture = "pro_frame";
      if (!levelUnlocked) {
        texture = "pro_frame_locked";
      }
      if (levelUnlocked) {
        engine.addSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + i, texture, x, y);
        engine.addSprite("checkbox" + i, "checkbox_off", x + 2, y + 2).setLayer(10);
      } else {
        ISprite grayOut = engine.addSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + i, texture, x, y);
        engine.addSprite("checkbox" + i, "lock", x + 2, y + 5).setLayer(10);
      }
    }

    mNextButton = new Button(RacingSurfaceView.getString(R.string.TXT_RACE), new OnClickListener() {
      @Override
      public void click() {
        if (selectedLevel >= 0) {
          // The locked toast is shown only while a lock hint is set and both the racer list and
          // the car list are empty.
          if ((racers.size() == 0 && goodCars.size() == 0 && selectedLevel != 10 && lockedHintText.length() > 0)) {
            showToast(RacingSurfaceView.getString(R.string.TXT_LEVEL_LOCKED));
          } else if (goodCars.size() == 0 && selectedLevel != 10) {
            // The level number in the toast is 1-based.
            showToast(String.format(RacingSurfaceView.getString(R.string.TXT_DONT_HAVE_LEVEL_CAR), selectedLevel + 1));
          } else {
            startRace();
          }
        } else {
          showToast(RacingSurfaceView.getString(R.string.TXT_SELECT_LEVEL));
        }
      }
    });
    mNextButton.setXY(690, 417);

    mCashPanel = new CashBox(engine, listener, 735, 735, 15, 15);

    mCashPanel.setPlayerMoney(listener.getPlayerCash(), listener.getPlayerRespectPoints());
    mCashPanel.show();

    // The flag is cleared before the dialog is shown, so it appears once.
    if (App.get(Options.class).getBooleanOption("showPLdialog")) {
      App.get(Options.class).setBooleanOption("showPLdialog", false);
      RacingDialog dialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_NEW_RANKING),
              RacingSurfaceView.getString(R.string.TXT_NEW_RANKING_MSG),
              0);
      dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_OK), new OnClickListener() {
        @Override
        public void click() {
          engine.closeDialog();
        }
      }, true));
      engine.showDialog(dialog);
    }
    if (MainMenu.mPayingInterface != null && PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.OLD_SP)) {
      starterPackDialog = new StarterPackMonetizationDialog();
      StarterPackManager starterPackManager = App.get(StarterPackManager.class);
      starterPackManager.setupView(null, starterPackDialog);
      // The manager records that the dialog was shown, so the starter pack dialog opens only while
      // that has not been recorded.
      if (!starterPackManager.wasSPDialogShown()) {
        starterPackManager.onSPDialogShown();
        engine.showDialog(starterPackDialog);
      }
    }
    initComplete = true;
    // Restores the saved level by simulating a tap 25 px inside that tile.
    setSelected(App.get(PlayerApi.class).getProLeagueIdx());
  }

  /**
   * All texts are cleared and added again every frame, so text objects do not outlive a frame.
   * ranktexts keeps references to the latest rank labels.
   */
  private void updateTexts(EngineInterface engine) {
    engine.clearTexts();

    Text text;

    text = new Text(RacingSurfaceView.getString(R.string.TXT_PRO_LEAGUE), 55, 115);
    text.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
    engine.addText(text);

    text = new Text(RacingSurfaceView.getString(R.string.TXT_TOP_RACERS), 550, 115);
    text.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
    engine.addText(text);

    final int colorUnlockedLabel = 0xffeedaab;

    for (int i = 0; i < 11; i++) {
      final int ratingt = App.get(PasswordLayer.class).getPlayerRating(i);

      int x = 60 + i % 3 * 150;
      int y = 141 + i / 3 * 64;

      // Same unlock rule as init, so the labels match the tile textures.
      boolean levelUnlocked = ratingt > 0 || i == 0;
      if (!levelUnlocked) {
        levelUnlocked = App.get(PasswordLayer.class).getPlayerRating(i - 1) >= minLevelRate[i - 1]; //prev player rating check
      }

      if (i == 10) {
        levelUnlocked = isRandomUnlocked();
      }

      int color = Color.GRAY;
      if (levelUnlocked) {
        if (ratingt > 0) {
          text = new Text(RacingSurfaceView.getString(R.string.TXT_RANK) + " " + ratingt, x + 60, y + 50);
          text.setOwnPaint(20, Color.WHITE, Paint.Align.CENTER, electrotomeFont);
          engine.addText(text);
          ranktexts[i] = text;
        } else {
          text = new Text(RacingSurfaceView.getString(R.string.TXT_NOT_RANKED), x + 60, y + 50);
          text.setOwnPaint(20, Color.WHITE, Paint.Align.CENTER, electrotomeFont);
          engine.addText(text);
          ranktexts[i] = text;
        }
        color = colorUnlockedLabel;
      } else {
        text = new Text(RacingSurfaceView.getString(R.string.TXT_LOCKED), x + 60, y + 50);
        text.setOwnPaint(20, Color.WHITE, Paint.Align.CENTER, electrotomeFont);
        engine.addText(text);
      }
      if (i == 10) {
        text = new Text(RacingSurfaceView.getString(R.string.TXT_RANDOM), x + 30, y + 27);
      } else {
        text = new Text(String.format(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_NO), i + 1), x + 30, y + 27);
      }
      text.setOwnPaint(25, color, Paint.Align.LEFT, electrotomeFont);
      engine.addText(text);
    }

    for (int i = 0; i < racers.size(); i++) {
      Racer racer = racers.get(i);

      // -1 is the int for opaque white; the player's own name gets the label colour instead.
      int labelColor = -1;
      if (racer.name.equals(App.get(PlayerDataHolder.class).getVar().getUserName())) {
        labelColor = colorUnlockedLabel;
      }

      // A place of -1 or lower prints "-"; other places print 1-based.
      if (racer.place <= -1) {
        text = new Text(String.format("%1$s. %2$s", "-", racer.name), 550, 152 + i * 27);
      } else {
        text = new Text(String.format("%1$d. %2$s", racer.place + 1, racer.name), 550, 152 + i * 27);
      }
      text.setOwnPaint(22, labelColor, Paint.Align.LEFT, electrotomeFont);
      // Names are cut to fit 160 px before the rating column at x 766.
      shorten(text, 160);

      engine.addText(text);

      text = new Text(String.format("%1$d", racer.rating), 766, 152 + i * 27);
      text.setOwnPaint(22, colorUnlockedLabel, Paint.Align.RIGHT, electrotomeFont);
      engine.addText(text);
    }

    // Without racers the lock hint is wrapped to 200 px; the loading text only supplies the paint
    // used for measuring.
    if (racers.size() == 0) {
      Text lockedHintTextBounds = new Text(RacingSurfaceView.getString(R.string.TXT_LOADING), 0, 0);
      lockedHintTextBounds.setOwnPaint(24, -1, Paint.Align.LEFT, electrotomeFont);
      ArrayList<String> strs = ((Engine) engine).splitString(lockedHintText, lockedHintTextBounds.getOwnPaintWhite(), 200, 0, ' ');
      for (int i = 0; i < strs.size(); i++) {
        text = new Text(strs.get(i), 550, 152 + i * 31);
        text.setOwnPaint(24, -1, Paint.Align.LEFT, electrotomeFont);
        engine.addText(text);
      }
    }


    // The active distance tab's label sits 4 px higher than the inactive one.
    text = new Text(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_comment_num), 323.5f, 80 + (distance400Selected ? 30 : 34));
    text.setOwnPaintWhite(distance400Selected ? App.get(PaintHolder.class).getActiveTabPaint() :
            App.get(PaintHolder.class).getInactiveTabPaint());
    engine.addText(text);

    text = new Text(RacingSurfaceView.getString(R.string.TXT_1_2MI), 446.5f, 80 + (!distance400Selected ? 30 : 34));
    text.setOwnPaintWhite(!distance400Selected ? App.get(PaintHolder.class).getActiveTabPaint() :
            App.get(PaintHolder.class).getInactiveTabPaint());
    engine.addText(text);

    mNextButton.resetText(engine);
    mCashPanel.resetText(engine);
  }

  /**
   * Characters are dropped from the end until the text fits, then the last two are replaced by
   * "..."; for example "Alexander" trimmed to "Alexan" becomes "Alex...".
   */
  private void shorten(Text t, float textWidth) {
    String myText = t.getText();
    boolean shortString = false;
    while (t.getTextWidth() > textWidth) {
      shortString = true;
      t.setText(myText.substring(0, myText.length() - 1));
      myText = t.getText();
    }
    if (shortString) {
      t.setText(myText.substring(0, myText.length() - 2) + "...");
    } else {
      t.setText(myText);
    }
  }

  @Override
  public boolean handleBack(EngineInterface engine) {
    listener.setNewView(new ModeSelectionView(), false);
    return true;
  }

  /**
   * The selected tab shows tile 1, and distance follows the tab that is chosen.
   */
  private void setDistanceSelection(EngineInterface engine) {
    if (distance400Selected) {
      engine.getSprite("distance_1_4").setTileIndex(1);
      engine.getSprite("distance_1_2").setTileIndex(0);
      distance = DragRacingConstants.DISTANCE_400;
    } else {
      engine.getSprite("distance_1_4").setTileIndex(0);
      engine.getSprite("distance_1_2").setTileIndex(1);
      distance = DragRacingConstants.DISTANCE_800;
    }
  }

  @Override
  public void keyUp(EngineInterface engine, int keyCode) {
    if (!initComplete) {
      return;
    }
    int selectedLevelTemp = (selectedLockedLevel >= 0 ? selectedLockedLevel : selectedLevel);
    switch (keyCode) {
      case KEYCODE_ENTER:
      case KEYCODE_BUTTON_START:
      case KeyEvent.KEYCODE_DPAD_CENTER:
        if (selectedLevelTemp >= 0) {
          mNextButton.click(engine);
        }
        break;

      case KeyEvent.KEYCODE_DPAD_UP:
        if (selectedLevelTemp > 2) {
          touchUp(engine,
                  engine.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + (selectedLevelTemp - 3)).getX() + 25,
                  engine.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + (selectedLevelTemp - 3)).getY() + 25);
        }
        break;

      case KeyEvent.KEYCODE_DPAD_DOWN:
        if (selectedLevelTemp < 8) {
          if (selectedLevelTemp >= 0) {
            touchUp(engine,
                    engine.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + (selectedLevelTemp + 3)).getX() + 25,
                    engine.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + (selectedLevelTemp + 3)).getY() + 25);
          } else {
            touchUp(engine,
                    engine.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + 0).getX() + 25,
                    engine.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + 0).getY() + 25);
          }
        }
        break;

      case KeyEvent.KEYCODE_DPAD_LEFT:
        if (selectedLevelTemp > 0) {
          touchUp(engine,
                  engine.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + (selectedLevelTemp - 1)).getX() + 25,
                  engine.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + (selectedLevelTemp - 1)).getY() + 25);
        }
        break;

      case KeyEvent.KEYCODE_DPAD_RIGHT:
        if (selectedLevelTemp < 10) {
          touchUp(engine,
                  engine.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + (selectedLevelTemp + 1)).getX() + 25,
                  engine.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + (selectedLevelTemp + 1)).getY() + 25);
        }
        break;
    }
  }

  /**
   * Uses the shared engine instance; the tile sprite for levelId must already exist, so it is
   * called only after init has created the grid.
   */
  private void setSelected(int levelId) {
    EngineInterface engine = Engine.instance;
    touchUp(engine,
            engine.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + (levelId)).getX() + 25,
            engine.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + (levelId)).getY() + 25);
  }

  @Override
  public void keyDown(EngineInterface engine, int keyCode) {
    if (!initComplete) {
      return;
    }
    switch (keyCode) {
      case KeyEvent.KEYCODE_BUTTON_L1:
      case KeyEvent.KEYCODE_BUTTON_R1:
        distance400Selected = !distance400Selected;
        App.get(Options.class).setBooleanOption("distance400Selected", distance400Selected);
        setDistanceSelection(engine);
        break;
    }
  }
}
