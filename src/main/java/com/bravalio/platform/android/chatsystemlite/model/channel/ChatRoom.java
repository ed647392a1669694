/*
 * Holds a chat room's creator, its member list and an integer do-not-disturb value as plain
 * mutable state, with no checks on any of them.
 */
package com.bravalio.platform.android.chatsystemlite.model.channel;

import com.bravalio.platform.android.chatsystemlite.model.ChatAvatar;

import java.util.ArrayList;

public class ChatRoom {
    private ChatAvatar creator;
    /**
     * Stays null until setMembers is called. The getter and the setter hand over the same list
     * reference, so changes made through either one are shared.
     */
    private ArrayList<ChatAvatar> members;
    private int noDisturb;

    public ChatRoom(ChatAvatar creator) {
        this.creator = creator;
    }

    public ChatAvatar getCreator() {
        return creator;
    }

    public ArrayList<ChatAvatar> getMembers() {
        return members;
    }

    public int getNoDisturb() {
        return noDisturb;
    }

    public void setCreator(ChatAvatar creator) {
        this.creator = creator;
    }

    public void setMembers(ArrayList<ChatAvatar> members) {
        this.members = members;
    }

    public void setNoDisturb(int noDisturb) {
        this.noDisturb = noDisturb;
    }
}
