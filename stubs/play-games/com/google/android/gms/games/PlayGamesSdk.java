/*
 * Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2), which
 * no registry here serves. A sign-in service is not rebuilt: this device has one local player,
 * always signed in, kept in the app's own preferences. Only the members the project calls exist,
 * and every answer is a real com.google.android.gms.tasks.Task.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public final class PlayGamesSdk {
    private static Context appContext;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The local player, created on first use with a random id like the service's "g" ids.
     */
    static synchronized Player localPlayer() {
        if (appContext == null) {
            throw new IllegalStateException("PlayGamesSdk.initialize was not called");
        }
        SharedPreferences prefs = appContext.getSharedPreferences("play_games_stand_in", Context.MODE_PRIVATE);
        String playerId = prefs.getString("player_id", null);
        if (playerId == null) {
            playerId = "g" + String.format("%019d", new Random().nextLong() & Long.MAX_VALUE);
            prefs.edit().putString("player_id", playerId).apply();
        }
        return new Player(playerId, "Player " + playerId.substring(playerId.length() - 4));
    }
}
