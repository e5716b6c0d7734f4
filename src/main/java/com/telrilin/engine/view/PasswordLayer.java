package com.telrilin.engine.view;

import android.util.Log;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.notice.NoticeHandler;
import cm.common.util.CalcUtils;
import cm.common.util.lang.StringHelper;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.NetworkCodes;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.PlayerDataVariables;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.api.tourney_events.TourneyEventManager;
import com.telrilin.engine.storage.Options;
import com.telrilin.utils.PlatformConfigurator;
import com.telrilin.utils.advertisement.AmazonGameCircleApi;
import com.mastercode.dragracing.DragRacingAPI;
import com.mastercode.dragracing.exceptions.RequestException;
import com.mastercode.dragracing.exceptions.RequestExceptionTypes;
import com.mastercode.dragracing.thrift.GetUserRequest;
import com.mastercode.dragracing.thrift.OsType;
import com.mastercode.dragracing.thrift.TourneyInfoResponse;
import com.mastercode.dragracing.thrift.UserChangeRequest;
import com.mastercode.dragracing.thrift.UserResponse;

/**
 * Holds the password sent with every server request and wraps the user, rating, tournament,
 * quick-race and world-record calls. The password is loaded by setupVariables or replaced by the
 * one the server returns on registration.
 */
public class PasswordLayer extends AppHandler implements NetworkCodes {
	private final static String PREFIX = NoticeHandler.getNoticePrefix(PasswordLayer.class);
	public static final String EVENT_USER_REGISTERED = PREFIX + "EVENT_USER_REGISTERED";
    private String password = null;
    public static String countryCode = "EE";
	
	public void setupVariables() {
        App.get(PlayerDataHolder.class).getVar().setUserID(App.get(Options.class).getStringOption("userID"));
		password = App.get(Options.class).getStringOption("password");
	}
	
	public void updatePassword() {
		// Appends a random integer from 0 to 999999 to the current password, so a null password
		// becomes text starting with "null".
		password = password + (int)(Math.random() * 1000000);
		App.get(Options.class).setStringOption("PASSWORD", password);
	}
	
	/**
	 * set new user name on server
	 * @param newName new player user name
	 * @return < 0 for unknown error
     *         200 success
	 *         811 name already used
	 *         812 syntax error
	 */
	public int setNewUserName(String newName) {
        // No uid goes with this request; only the password identifies the player.
        UserChangeRequest ucr = new UserChangeRequest(password);
		ucr.setName(newName);
		try {
			DragRacingAPI.UserManager.setUserAdditionalInfo(ucr);
			
			return 200;
		} catch (RequestException e) {
			// Server error 623 maps to 811 and 620 maps to 812. Every other RequestException maps
			// to -1. Other exception types are not caught here.
			if (e.getType().equals(RequestExceptionTypes.getById(623))) {
				return 811;
		    }else if (e.getType().equals(RequestExceptionTypes.getById(620))) {
				return 812;		  	    
		    } else {
		    	return -1;
		    }
		}
	}
	
	/**
	 * register new user
	 * @param userName new user name
	 * @param countryCode
	 */
	public void registerUser(final String userName, String countryCode) {
		registerUser(userName, countryCode, false);
	}

	/**
	 * register new user
	 * @param userName new user name
	 * @param countryCode
	 * @param showtoast show a toast with the new name on success
	 */
	public void registerUser(final String userName, final String countryCode, final boolean showtoast) {
		// Runs off the caller's thread. Success is reported only through the EVENT_USER_REGISTERED
		// notice, never by a return value.
		App.runAsync(new Runnable() {
			public void run() {
				String name = userName;
				Exception error = null;

				// on failure append a random digit to the name and retry until it reaches 20 characters
				do {
					try {
						// Sends the stored "password" option, not the field. The field is
						// overwritten with the password the server returns.
						UserResponse userResp = DragRacingAPI.UserManager.register(name, OsType.findByValue(1), countryCode, App.get(Options.class).getStringOption("password"));
						password = userResp.getPassword();

						// Clearing the error keeps the final failure toast from showing after an
						// earlier attempt failed.
						error = null;
						if (showtoast) {
							App.get(ToastHelper.class).showToast(PlayerLayer.getString(R.string.TXT_NAME_SET) + " " + name);
						}

                        // The notice carries the name actually registered, which may have extra
                        // digits, plus the uid and the server password.
                        fireNotice(EVENT_USER_REGISTERED, name, userResp.getUid(), password);
						break;
					} catch (RequestException e) {
						error = e;
						// Each failed attempt adds one digit. For example, "Racer1234" (9 chars)
						// allows at most 11 attempts before the name reaches 20. A name already 20
						// or longer is tried once.
						name = name + CalcUtils.random().nextInt(10);
					} catch (Exception e) {
						// Other exceptions also retry and are recorded as the error.
						error = e;
						name = name + CalcUtils.random().nextInt(10);
					}
				} while (name.length() < 20);

				// Non-null only when every attempt failed.
				if (error != null) {
					App.get(ToastHelper.class).showToast(error.getMessage());
				}
			}
		});
	}
	
	/**
	 * get the player name from the server
	 * @return player name
	 */
	public String getName() {
		GetUserRequest request = new GetUserRequest();
		request.setPassword(password);
		request.setUid(App.get(PlayerDataHolder.class).getVar().getUserID());
		
		try {
			UserResponse answer = DragRacingAPI.UserManager.getUserInfo(request);
			return answer.getName();
		} catch (RequestException e) {
			// Returns an empty string on a server error. Other exceptions propagate to the caller.
			return "";
		}
	}
	
	/**
	 * get the player's rating from the server (0 on error)
	 * @param type - rating type id
	 * @return rating value
	 */
	public int getUserRating(int type) {
		try {
			String str = DragRacingAPI.Tourney.receiveRating(password, type);
			// The rating value follows a "~~~" marker plus one more character. For example,
			// "x~~~:12.7" gives markerIndex=1 and data "12.7", which returns 12 because the cast
			// truncates.
			int markerIndex = str.indexOf("~~~");
			if (markerIndex < 0) {
				return 0;
			}
			String data = str.substring(markerIndex + 4);
			Log.e("rating net", ": " + data);
			return (int) Float.parseFloat(data);
		} catch (Exception e) {
		}
		// A missing marker or any exception also yields 0, so 0 does not distinguish failure from
		// a real rating.
		return 0;
	}
	
	/**
	 * get the top users by type
	 * @param type - rating type id
	 * @return raw string answer from the serveer
	 */
	public String getTopUserRatingTable(int type) {
		// Any exception gives an empty string.
		String answer = "";
		try {
			answer = DragRacingAPI.Tourney.receiveRating(password, type);
		} catch (Exception e) {
			
		}
		
		return answer;
	}
	
	/**
	 * get the users rating table by type
	 * @param type - rating type id
	 * @return raw string answer from the serveer
	 */
	public String getUserRatingTable(int type) {
		// Only a RequestException is caught here. Other exceptions propagate.
		String answer = "";
		try {
			answer = DragRacingAPI.Tourney.receiveRating(password, type);
		} catch (RequestException e) {
		}
		
		return answer;
	}
	
	/**
	 * cancel the last registered tournament
	 * @param tourType - type of the tournament
	 * @param carClass - class of the car
	 * @param distance - distance of the tournament
	 */
	public void cancelTournament(final String tourType, final int carClass, final int distance) {
		// Fire-and-forget: failures are only printed.
		App.runAsync(new Runnable() {
			public void run() {
				try {
					System.out.println("CANCEL TOURNAMENT CALL dist: " + distance + " level: " + carClass);
					int onlineDis = getOnlineDistance(distance);

					DragRacingAPI.Tourney.CancelTourney(password, carClass, onlineDis, tourType);
				} catch (RequestException e) {
					e.printStackTrace();
					System.out.println("CANCEL TOURNAMENT EXCEPTION");
				}
			}
		});
	}
	
	/**
	 * set the tournament race info (report to the server)
	 * @param tourneyType - type of the tournament
	 * @param carClass - class of the car
	 * @param distance - distance of the tournament
	 * @param playerTime - player tournament's result
	 * @param isWin - is win or not
	 * @param info - info to report about race
	 */
	public void setTournamentRaceResult(String tourneyType, int carClass, int distance, int playerTime, boolean isWin, byte[] info) {
		try {
			DragRacingAPI.Tourney.sendResult(password, tourneyType, carClass, info);
		} catch (RequestException e) {
		}
	}
	public void setTournamentRaceResult(String tourneyType, int carClass, int distance, int playerTime, byte[] info) {
		// This overload always reports the race as a win.
		setTournamentRaceResult(tourneyType, carClass, distance, playerTime, true, info);
	}
	
	/**
	 * try to register for the tournament
	 * @param tourType - type of the tournament
	 * @param distance - distance of the tournament
	 * @param carClass - class of the car
	 * @return tournament instance
	 */
	public TourneyInfoResponse registerToTournament(int tourType, int distance, int carClass) {
		try {
			// try to register
			int onlineDis = getOnlineDistance(distance);
			// The distance is rounded to the server's two values before the request (see
			// getOnlineDistance).
			return DragRacingAPI.Tourney.RegisterTourney(password, tourType, onlineDis, carClass);
		} catch (RequestException e) {
			System.out.println("REGISTER ERROR");
			e.printStackTrace();
			App.get(ToastHelper.class).showToast(e.getMessage());
		} catch (Exception e) {
			System.out.println("REGISTER ERROR");
			e.printStackTrace();
		}
		// Null on any failure. A toast is shown only for a RequestException.
		return null;
	}
	
	public TourneyInfoResponse registerToDriversTournament(int distance) {
		return registerToTournament(10, distance, 0);
	}
	
	
	public void sendRaceData(final int level, final int distance, final int playerTime, final byte []dataPos) {
		App.runAsync(new Runnable() {
			public void run() {
				try {
					int onlineDis = getOnlineDistance(distance);
					// The server receives the rounded distance, while the GameCircle leaderboard
					// receives the raw distance.
					DragRacingAPI.QuickBattleManager.sendQuickBattleBasicRecord(password, level, onlineDis, playerTime, dataPos);

					AmazonGameCircleApi gc = App.get(AmazonGameCircleApi.class);
					// The GameCircle service may be absent, so the score is only sent when it is
					// registered.
					if (gc != null) {
						gc.sendLeaderBoardScore(level, distance, playerTime);
					}
				} catch (RequestException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * get quick game level information 
	 * @param level - level of car class
	 * @param distance - distance of the race
	 * @return quick race basic record data
	 */
	public byte[] getRaceData(int level, int distance) {
		try {
			int onlineDis = getOnlineDistance(distance);
			// Any failure, including a null response, returns null.
			byte[] race = DragRacingAPI.QuickBattleManager.receiveQuickBattleBasicRecord(password, level, onlineDis).getRace();
			Log.e("getRaceData", "OK");
			return race;
		} catch (Exception e) {
			Log.e("getRaceData", e.getMessage());
			return null;
		}
	}
	
	/**
	 * try to set the player's world record 
	 * @param data - race data
	 * @param carClass - class of the car
	 * @param distance - distance of the tournament
	 * @param playerTime - player tournament's result
	 * @param speed - max speed in the last drag race
	 * @return is world record
	 */
	public boolean publishBestData(byte[] data, int carClass, int distance, int playerTime, int speed) {
		try {
			int onlineDis = getOnlineDistance(distance);
			DragRacingAPI.WorldRecords.sendRecord(password, carClass, onlineDis, speed, playerTime, data);
		} catch (RequestException e) {
			// True means only that sendRecord did not throw; only a RequestException produces
			// false.
			return false;
		}
		return true;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void register() {
		// Three paths: a returning user with a saved name, offline mode with placeholder data, or
		// server registration.
		boolean newUserName = App.get(Options.class).getBooleanOption("newUserName", false);
		boolean hasLoadedName = !StringHelper.isEmpty(App.get(PlayerDataHolder.class).getVar().getUserName());
		if (newUserName && hasLoadedName) {
			setupVariables();
			App.get(TourneyEventManager.class).init();
		} else if (App.get(PlatformConfigurator.class).isOfflineMode()) {
			PlayerDataVariables var = App.get(PlayerDataHolder.class).getVar();
			// Offline placeholder identity. Setting newUserName makes later launches take the
			// first branch once a name is loaded.
			var.setUserName("Racer");
			var.setUserID("1");
			
			Options options = App.get(Options.class);
			options.setStringOption("password", "1");
			options.setStringOption("userID", "1");
			options.setBooleanOption("newUserName", true);
			App.get(TourneyEventManager.class).init();
		} else {
			// Reuses a loaded name if there is one, otherwise uses "Racer" plus
			// CalcUtils.random(1000, 9999). The static countryCode (default "EE") is sent.
			registerUser(hasLoadedName ? App.get(PlayerDataHolder.class).getVar().getUserName() : "Racer" + CalcUtils.random(1000, 9999), countryCode);
		}
	}

	public int getPlayerRating(int ratingType) {
		return App.get(PlayerDataHolder.class).getPlayerRating(ratingType);
	}
    public static int getOnlineDistance(int dis) {
        // Maps any distance to 400 or 800: 402 gives 400, while 500 and 1000 give 800.
        return  dis < 500? 400: 800;
    }
}
