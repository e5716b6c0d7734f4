// Stands in for Google Play games' entry point: achievements and scores are kept in memory, snapshots in the app's files.
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
    public static final Snapshots Snapshots = new Snapshots();

    private Games() {
    }

    /**
     * @return the name of the device's first Google account, null if it has none
     */
    public static String getCurrentAccountName(GoogleApiClient client) {
        client.checkConnected();
        Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : null;
    }
}
