/*
 * Stand-in for Play Games Services v2 (see PlayGamesSdk): gives the local player.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        try {
            return Tasks.forResult(PlayGamesSdk.localPlayer());
        } catch (IllegalStateException e) {
            return Tasks.forException(e);
        }
    }
}
