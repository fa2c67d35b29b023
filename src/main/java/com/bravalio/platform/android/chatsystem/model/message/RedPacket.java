/*
 * Holds a red packet's content text, its opened and unopened icons, an extra fixed text and an
 * integer clicked flag; all but the fixed text come in through the constructor.
 */
package com.bravalio.platform.android.chatsystem.model.message;

public class RedPacket {

    private String unOpenIcon;

    private String openIcon;

    private String content;

    private String fixedContent;

    private int isClicked;

    /**
     * Arguments come content first, then the opened and then the unopened icon, an order that
     * differs from the field declarations, so two swapped icon strings would compile unnoticed.
     */
    public RedPacket(String content, String openIcon, String unOpenIcon, int isClicked) {
        this.content = content;
        this.openIcon = openIcon;
        this.unOpenIcon = unOpenIcon;
        this.isClicked = isClicked;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String title) {
        this.content = title;
    }

    public String getOpenIcon() {
        return openIcon;
    }

    public void setOpenIcon(String openIcon) {
        this.openIcon = openIcon;
    }

    public String getUnOpenIcon() {
        return unOpenIcon;
    }

    public void setUnOpenIcon(String unOpenIcon) {
        this.unOpenIcon = unOpenIcon;
    }

    public String getFixedContent() {
        return fixedContent;
    }

    public void setFixedContent(String fixedContent) {
        this.fixedContent = fixedContent;
    }

    public int getIsClicked() {
        return isClicked;
    }

    public void setIsClicked(int isClicked) {
        this.isClicked = isClicked;
    }
}
