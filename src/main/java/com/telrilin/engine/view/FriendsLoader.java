/*
 * Keeps the player's friend list in memory and stores it in friends.dat through
 * FileStreamProvider. addFriend and updateFriendInfo get a friend's user ID and best race results
 * through PlayerLayer.getUserIDFromServer and BestResultsManager.getBestRaceData. They then change
 * the shared friends list, write it back with saveFriends, and report the outcome with notices and
 * toasts. The file holds an int count followed by that many FriendStatistic records; save writes
 * it and load reads it back. loadFriends reads the file only while the list is empty, so clear
 * must run first if a reload should replace the data.
 */
package com.telrilin.engine.view;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.notice.NoticeHandler;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.util.array.ArrayUtils;
import cm.common.util.io.IOHelper;
import cm.common.util.lang.StringHelper;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.BestResultsManager;
import com.telrilin.DragRacing.api.FileStreamProvider;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.CloudSaveApi;
import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.IStorage;
import com.telrilin.engine.game.FriendStatistic;
import com.telrilin.engine.game.RaceResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;

public class FriendsLoader extends AppHandler implements IStorage {
    public static final String saveFriendsFile = "friends.dat";
    /**
     * Both event names share this prefix, which is taken from CloudSaveApi and not from this
     * class, so listeners must match the full prefixed strings.
     */
    private static final String PREFIX = NoticeHandler.getNoticePrefix(CloudSaveApi.class);
    public static final String EVENT_FRIEND_ADDED = PREFIX + "EVENT_FRIEND_ADDED";
    public static final String EVENT_REFRESH_FRIEND_VIEW = PREFIX + "EVENT_REFRESH_FRIEND_VIEW";

    private ArrayList<FriendStatistic> friends = new ArrayList<FriendStatistic>();
    /**
     * Orders friends by name with StringHelper.compare; the only key that save and load pass to
     * ArrayUtils.keepUnique is therefore the name, not the user ID.
     */
    Comparator<FriendStatistic> comparator = new Comparator<FriendStatistic>() {
        @Override
        public int compare(FriendStatistic o1, FriendStatistic o2) {
            return StringHelper.compare(o1.getName(), o2.getName());
        }
    };

    public void saveFriends() {
        try {
            // The whole list is serialized into memory first and then written to the file in one
            // write; 2048 bytes per friend is only the starting capacity, and the buffer grows as
            // needed.
            ByteArrayOutputStream out1 = new ByteArrayOutputStream(friends.size() * 2048);
            final SerializeDataOutput output = new SerializeDataOutput(out1);

            save(output);

            FileOutputStream fos = App.get(FileStreamProvider.class).openFileOutput(saveFriendsFile);
            try {
                fos.write(out1.toByteArray());
            } finally {
                IOHelper.safeClose(output);
                IOHelper.safeClose(fos);
            }
        } catch (IOException e) {
            // Failures are printed and swallowed, so callers such as addFriend carry on and still
            // show their success toast.
            e.printStackTrace();
        }
    }

    /**
     * Sends the live friends list itself with the notice, so receivers see any later changes to
     * it.
     */
    public void refreshFriendsView(int indexOfSelectedItem) {
        fireNotice(EVENT_REFRESH_FRIEND_VIEW, friends);
    }

    public void addFriend(final String trimmedUserName) {
        // The checks and the lookup run inside a Runnable handed to App.runAsync, and every
        // outcome reaches the user as a PlayerLayer toast rather than as a return value.
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                PlayerLayer playerLayer = App.get(PlayerLayer.class);
                PlayerDataHolder holder = App.get(PlayerDataHolder.class);
                // Names are compared ignoring case: adding "Bob" while logged in as "bob" is
                // refused, and "bob" counts as already present next to a stored "Bob", in which
                // case the toast shows the stored spelling.
                if (holder.getVar().getUserName().equalsIgnoreCase(trimmedUserName)) {
                    playerLayer.showToast(PlayerLayer.getString(R.string.TXT_YOU_CANT_BE_YOUR_FRIEN));
                    return;
                }
                for (FriendStatistic f : friends) {
                    if (trimmedUserName.equalsIgnoreCase(f.getName())) {
                        playerLayer.showToast(String.format(PlayerLayer.getString(R.string.TXT_PLAYER_IN_YOUR_LIST), f.getName()));
                        return;
                    }
                }
                String userID = PlayerLayer.getUserIDFromServer(trimmedUserName);
                // A null ID means the name was not found, and nothing is added.
                if (userID == null) {
                    playerLayer.showToast(PlayerLayer.getString(R.string.TXT_PLAYER_NOT_FOUND));
                    return;
                }
                // Any exception while fetching results or building the record shows the loading
                // error; if it comes after friends.add, the friend stays in the list.
                try {
                    BestResultsManager manager = App.get(BestResultsManager.class);
                    Hashtable<Integer, RaceResult> allLevels = BestResultsManager.getBestRaceData(userID);
                    FriendStatistic friend = new FriendStatistic(trimmedUserName, userID, allLevels);
                    // The friend is added before saveFriends so the new entry reaches the file,
                    // and the notice fires only after the save.
                    friends.add(friend);
                    saveFriends();
                    fireNotice(EVENT_FRIEND_ADDED);
                    playerLayer.showToast(PlayerLayer.getString(R.string.TXT_YOU_NOW_FRIEND) + " " + trimmedUserName);
                } catch (Exception e) {
                    playerLayer.showToast(PlayerLayer.getString(R.string.TXT_LOADING_DATA_ERR));
                }
            }
        });
    }

    /**
     * Fetches the stored friend's best results again by user ID and replaces its statistics; an
     * index outside the list throws inside the try and ends with the upload error toast, with
     * nothing saved.
     */
    public void updateFriendInfo(int indexOfSelectedItem) {
        PlayerLayer playerLayer = App.get(PlayerLayer.class);
        try {
            playerLayer.showToast(PlayerLayer.getString(R.string.TXT_PLEASE_WAIT));
            FriendStatistic friend = friends.get(indexOfSelectedItem);
            BestResultsManager manager = App.get(BestResultsManager.class);
            Hashtable<Integer, RaceResult> allLevels = BestResultsManager.getBestRaceData(friend.getId());
            friend.setStatistic(allLevels);
            saveFriends();
            playerLayer.showToast(PlayerLayer.getString(R.string.TXT_UPDATED_STATS) + " " + friend.getName());
            refreshFriendsView(indexOfSelectedItem + 1);
        } catch (Exception e) {
            playerLayer.showToast(PlayerLayer.getString(R.string.TXT_UPLOADING_DATA_ERR));
        }
    }

    //getters
    public int getFriendsAmount() {
        return friends.size();
    }

    /**
     * Returns the live list, so whatever a caller changes in it is what saveFriends writes later.
     */
    public ArrayList<FriendStatistic> getFriends() {
        return friends;
    }

    /**
     * An invalid index makes remove throw; the exception is swallowed, so the file and the view
     * are left untouched.
     */
    public void deleteFriend(int indexOfSelectedItem) {
        try {
            friends.remove(indexOfSelectedItem);
            saveFriends();
            refreshFriendsView(0);
        } catch (Exception e) {
        }
    }

    public void loadFriends() {
        // A non-empty list counts as already loaded or added to, and the file is not read again;
        // call clear first to force a reload.
        if (friends.size() > 0) {
            return;
        }
        try {
            FileInputStream fis;
            fis = App.get(FileStreamProvider.class).openFileInput(saveFriendsFile);
            byte[] buffer;
            try {
                buffer = new byte[fis.available()];
                fis.read(buffer);
            } finally {
                IOHelper.safeClose(fis);
            }
            SerializeDataInput input = new SerializeDataInput(new ByteArrayInputStream(buffer));

            load(input);

            IOHelper.safeClose(input);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load(SerializeDataInput in) {
        try {
            // The first int is the record count written by save; each record is then read by the
            // FriendStatistic constructor and appended to the current list.
            int allFriends = in.readInt();
            for (int i = 0; i < allFriends; i++) {
                friends.add(new FriendStatistic(in));
            }
            ArrayUtils.keepUnique(friends, comparator);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void save(SerializeDataOutput out) {
        try {
            // keepUnique runs before the count is taken, so the written count equals the number of
            // records that follow, and load can rely on it.
            ArrayUtils.keepUnique(friends, comparator);

            // save friends
            int allFriends = friends.size();
            out.writeInt(allFriends);
            for (FriendStatistic f : friends) {
                f.save(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save() {
        saveFriends();
    }

    @Override
    public void clear() {
        // Empties only the in-memory list; friends.dat stays as it is, and the next loadFriends
        // reads it again.
        friends.clear();
    }

}
