/*
 * Bridges game events to Amazon GameCircle achievements and leaderboards. setup() starts client
 * initialization on the activity's UI thread and registers for AchievementApi events. The service
 * callback later stores the ready client in agsClient, which every submission reads. Until that
 * callback fires, or after dispose() clears the field, achievement updates and scores are logged
 * and dropped rather than queued.
 */
package com.telrilin.utils.advertisement;

import cm.common.gdx.android.GdxApp2Activity;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;
import cm.common.gdx.notice.Notice;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.telrilin.engine.game.AchievementApi;
import com.telrilin.engine.game.DragRacingConstants;

import java.util.EnumSet;

public class AmazonGameCircleApi extends AppHandler implements SetupListener {
  private GdxApp2Activity activity;

  /**
   * Runs once the GameCircle service answers initialize(); a successful start is the only place
   * agsClient becomes non-null.
   */
  private final AmazonGamesCallback callback = new AmazonGamesCallback() {
    @Override
    public void onServiceReady(AmazonGamesClient amazonGamesClient) {
      System.out.println("AmazonClient onServiceReady");
      agsClient = amazonGamesClient;
      AmazonGameCircleApi.this.agsClient.setPopUpLocation(PopUpLocation.BOTTOM_CENTER);
    }

    @Override
    public void onServiceNotReady(AmazonGamesStatus reason) {
      System.out.println("AmazonClient onServiceNotReady " + reason);
    }
  };

  /**
   * Only these two features are requested at initialization, matching the two kinds of data this
   * class sends.
   */
  private final EnumSet<AmazonGamesFeature> features = EnumSet.of(AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards);

  private AmazonGamesClient agsClient;

  public AmazonGameCircleApi(GdxApp2Activity activity) {
    this.activity = activity;
  }

  /**
   * Maps a level and distance pair to a leaderboard id. The float score is cast to long, so its
   * fraction is discarded: 12.9f is submitted as 12. Pairs with no table entry send nothing.
   */
  public void sendLeaderBoardScore(int level, int distance, float score) {
    System.out.println("AMAZON SEND SCORE " + level + " " + distance + " " + DragRacingConstants.DISTANCE_800 + " " + DragRacingConstants.DISTANCE_400);
    String id = Leaderbords.getLeaderBoardID(level, distance);
    if (id != null) {
      sendLeaderBoardScore(id, (long) score);
    }
  }

  @Override
  public void consumeNotice(Notice notice) {
    super.consumeNotice(notice);
    // Only completed achievements are forwarded, each reported at full progress of 100.
    if (notice.is(AchievementApi.EVENT_ACHIEVEMENT_COMPLETED)) {
      sendAchivement(notice.getArg(AchievementApi.AchievementStages.class, 1).ordinal(), 100f);
    }
  }

  private void sendAchivement(int achivement, float score) {
    // Keys are one-based: achievement ordinal 0 is sent as key "1", ordinal 4 as "5".
    sendAchivement("" + (achivement + 1), score);
  }

  private void sendAchivement(String key, float score) {
    if (agsClient == null) {
      System.out.println("AmazonClient null sendAchivement ");
      return;
    }
    agsClient.getAchievementsClient().updateProgress(key, score);
  }

  private void sendLeaderBoardScore(final String key, final long score) {
    if (agsClient == null) {
      System.out.println("AmazonClient null sendLeaderBord ");
      return;
    }

    // The callback only logs failures; a failed score is not retried.
    agsClient.getLeaderboardsClient().submitScore(key, score).setCallback(new AGResponseCallback<SubmitScoreResponse>() {
      @Override
      public void onComplete(SubmitScoreResponse response) {
        if (response.isError()) {
          System.out.println("AmazonClient submitScore failed " + key + " " + score);
        }
      }
    });
  }

  // ---------------------------- AppHandler

  @Override
  public void dispose() {
    super.dispose();
    // If the service never became ready, there is nothing to release.
    if (agsClient == null) return;
    AmazonGamesClient.release();
    agsClient = null;
  }

  private void init() {
    // Initialization is posted to the UI thread; any exception it throws is printed and swallowed,
    // leaving agsClient null.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          AmazonGamesClient.initialize(activity, callback, features);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public void setup() {
    System.out.println("AmazonClient setup");
    init();
    consumeEventsFor(AchievementApi.class);
  }

  /**
   * Lookup table from zero-based level and race distance to leaderboard id. Its names are
   * one-based, so level 2 at DISTANCE_800 maps to "lvl3_half_mile".
   */
  private enum Leaderbords {
    LEVEL1_1(0, DragRacingConstants.DISTANCE_400, "lvl1_quarter_mile"),
    LEVEL2_1(1, DragRacingConstants.DISTANCE_400, "lvl2_quarter_mile"),
    LEVEL3_1(2, DragRacingConstants.DISTANCE_400, "lvl3_quarter_mile"),
    LEVEL4_1(3, DragRacingConstants.DISTANCE_400, "lvl4_quarter_mile"),
    LEVEL5_1(4, DragRacingConstants.DISTANCE_400, "lvl5_quarter_mile"),
    LEVEL6_1(5, DragRacingConstants.DISTANCE_400, "lvl6_quarter_mile"),
    LEVEL7_1(6, DragRacingConstants.DISTANCE_400, "lvl7_quarter_mile"),
    LEVEL8_1(7, DragRacingConstants.DISTANCE_400, "lvl8_quarter_mile"),
    LEVEL9_1(8, DragRacingConstants.DISTANCE_400, "lvl9_quarter_mile"),
    LEVEL10_1(9, DragRacingConstants.DISTANCE_400, "lvl10_quarter_mile"),

    LEVEL1_2(0, DragRacingConstants.DISTANCE_800, "lvl1_half_mile"),
    LEVEL2_2(1, DragRacingConstants.DISTANCE_800, "lvl2_half_mile"),
    LEVEL3_2(2, DragRacingConstants.DISTANCE_800, "lvl3_half_mile"),
    LEVEL4_2(3, DragRacingConstants.DISTANCE_800, "lvl4_half_mile"),
    LEVEL5_2(4, DragRacingConstants.DISTANCE_800, "lvl5_half_mile"),
    LEVEL6_2(5, DragRacingConstants.DISTANCE_800, "lvl6_half_mile"),
    LEVEL7_2(6, DragRacingConstants.DISTANCE_800, "lvl7_half_mile"),
    LEVEL8_2(7, DragRacingConstants.DISTANCE_800, "lvl8_half_mile"),
    LEVEL9_2(8, DragRacingConstants.DISTANCE_800, "lvl9_half_mile"),
    LEVEL10_2(9, DragRacingConstants.DISTANCE_800, "lvl10_half_mile"),
    ;

    private int lvl;
    int dis;
    String leaderBordID;

    private Leaderbords(int lvl, int dis, String leaderBordID) {
      this.lvl = lvl;
      this.dis = dis;
      this.leaderBordID = leaderBordID;
    }

    /**
     * Scans the values linearly and returns the first match. It returns null for any pair absent
     * from the table, such as level 10 or a distance other than the two constants.
     */
    public static String getLeaderBoardID(int lvl, int dis) {
      for (Leaderbords l : Leaderbords.values()) {
        if (l.dis == dis && l.lvl == lvl) {
          return l.leaderBordID;
        }
      }
      return null;
    }

  }
}
