/*
 * Records one fight between an attacker and a defender avatar plus an integer outcome flag, each
 * read and written through accessors.
 */
package com.bravalio.platform.android.chatsystem.model.message;

import com.bravalio.platform.android.chatsystem.model.ChatAvatar;

public class FightMessage {

    private ChatAvatar attacker;

    private ChatAvatar defender;

    private int isWin;

    public ChatAvatar getAttacker() {
        return attacker;
    }

    public void setAttracker(ChatAvatar attacker) {
        this.attacker = attacker;
    }

    public ChatAvatar getDefender() {
        return defender;
    }

    public void setDefender(ChatAvatar defender) {
        this.defender = defender;
    }

    /**
     * Returns the stored int, not a boolean; it is 0 until setWin is called.
     */
    public int isWin() {
        return isWin;
    }

    public void setWin(int win) {
        isWin = win;
    }
}
