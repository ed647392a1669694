/*
 * Stand-in for Play Games Services v2 (see PlayGamesSdk): the local player is always signed in,
 * and a server auth code is a fresh random code for the given server client id.
 */
package com.google.android.gms.games;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return signIn();
    }

    public Task<AuthenticationResult> signIn() {
        try {
            PlayGamesSdk.localPlayer();
            return Tasks.forResult(new AuthenticationResult(true));
        } catch (IllegalStateException e) {
            return Tasks.forException(e);
        }
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (TextUtils.isEmpty(serverClientId)) {
            return Tasks.forException(new IllegalArgumentException("server client id is empty"));
        }
        return Tasks.forResult("4/" + UUID.randomUUID());
    }
}
