/*
 * Stand-in for Google Play services' Play Games API (a service that can't be had here and is not
 * rebuilt): sign-out, the current player, achievements and leaderboards. Unlocks and scores are
 * logged under the tag "PlayGames"; the achievement and leaderboard screens are plain intents.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	public static final String TAG = GoogleApiClient.TAG;
	/**
	 * Plain strings here, where Play services has an Api and a Scope object.
	 */
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	public static void signOut(GoogleApiClient client) {
		checkConnected(client);
		Log.i(TAG, "signOut");
	}

	static void checkConnected(GoogleApiClient client) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
	}

	public static final class Players {
		public static Player getCurrentPlayer(GoogleApiClient client) {
			return client.isConnected() ? new Player() : null;
		}
	}

	public static final class Achievements {
		public static void unlock(GoogleApiClient client, String id) {
			checkConnected(client);
			Log.i(TAG, "unlock " + id);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}

	public static final class Leaderboards {
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			checkConnected(client);
			Log.i(TAG, "submitScore " + leaderboardId + " " + score);
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}
	}
}
