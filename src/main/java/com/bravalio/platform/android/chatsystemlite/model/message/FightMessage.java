/*
 * Holds the two avatars of a fight and an integer win flag. With no constructor, the avatars start
 * null and the flag starts at 0 until they are set.
 */
package com.bravalio.platform.android.chatsystemlite.model.message;

import com.bravalio.platform.android.chatsystemlite.model.ChatAvatar;

public class FightMessage {
    private ChatAvatar attacker;
    private ChatAvatar defender;
    private int isWin;

    public ChatAvatar getAttacker() {
        return attacker;
    }

    public ChatAvatar getDefender() {
        return defender;
    }

    public int isWin() {
        return isWin;
    }

    /**
     * Sets the attacker that getAttacker returns.
     */
    public void setAttracker(ChatAvatar attracker) {
        this.attacker = attracker;
    }

    public void setDefender(ChatAvatar defender) {
        this.defender = defender;
    }

    public void setWin(int win) {
        isWin = win;
    }
}
