package com.bravalio.platform.android.gmchatnew.model;

import java.util.ArrayList;

/**
 * A group of the customer-service chat's emoji. Type 1 groups put "[#id]" tokens into the text;
 * other groups are stickers sent as pictures. Each skin's panel cuts the group into its own
 * pages: the default panel 7 x 4, dino and police-war rows of 7 (stickers 4 and 5), savage
 * survival rows of 7, everlegion rows of 9.
 */
public class EmojiGroup {
    private final int id;
    private final int groupType;
    private final String icon;
    private final ArrayList<Integer> emojis;
    private final ArrayList<Integer> defaultEmojis;

    public EmojiGroup(int id, int groupType, String icon, ArrayList<Integer> emojis, ArrayList<Integer> defaultEmojis) {
        this.id = id;
        this.groupType = groupType;
        this.icon = icon;
        this.emojis = emojis;
        this.defaultEmojis = defaultEmojis;
    }

    public int getID() {
        return id;
    }

    public int getGroupType() {
        return groupType;
    }

    public String getIcon() {
        return icon;
    }

    public boolean hasDefault() {
        return defaultEmojis != null && !defaultEmojis.isEmpty();
    }

    /** Pages of the given size; the default emoji, when there are some, lead the first page. */
    private ArrayList<ArrayList<Integer>> pages(int perPage) {
        ArrayList<Integer> all = new ArrayList<>();
        if (hasDefault()) {
            all.addAll(defaultEmojis);
        }
        all.addAll(emojis);
        ArrayList<ArrayList<Integer>> pages = new ArrayList<>();
        for (int i = 0; i < all.size(); i += perPage) {
            pages.add(new ArrayList<>(all.subList(i, Math.min(all.size(), i + perPage))));
        }
        if (pages.isEmpty()) {
            pages.add(new ArrayList<Integer>());
        }
        return pages;
    }

    public ArrayList<ArrayList<Integer>> getEmojiPages() {
        return pages(28);
    }

    public int getPageSize() {
        return getEmojiPages().size();
    }

    public ArrayList<ArrayList<Integer>> getDinoEmojiPages() {
        return pages(groupType == 1 ? 7 : 4);
    }

    public ArrayList<ArrayList<Integer>> getPwEmojiPages() {
        return pages(groupType == 1 ? 7 : 5);
    }

    public ArrayList<ArrayList<Integer>> getSsEmojiPages() {
        return pages(7);
    }

    public ArrayList<ArrayList<Integer>> getElEmojiPages() {
        return pages(9);
    }
}
