/*
 * Holds a chat room's creator avatar, its member avatars and an integer do-not-disturb value, all
 * read and written through plain accessors.
 */
package com.bravalio.platform.android.chatsystem.model.channel;

import com.bravalio.platform.android.chatsystem.model.ChatAvatar;

import java.util.ArrayList;

public class ChatRoom {

    private ChatAvatar creator;

    private int noDisturb;

    /**
     * Null until setMembers is called; getMembers returns this same list, not a copy.
     */
    private ArrayList<ChatAvatar> members;

    public ChatRoom(ChatAvatar avatar) {
        creator = avatar;
    }

    public ChatAvatar getCreator() {
        return creator;
    }

    public void setCreator(ChatAvatar creator) {
        this.creator = creator;
    }

    public ArrayList<ChatAvatar> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<ChatAvatar> members) {
        this.members = members;
    }

    public int getNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(int noDisturb) {
        this.noDisturb = noDisturb;
    }
}
