/*
 * Splits a group's emoji ids into pages of rows×cols cells (4×7 unless setPanelNums changes it)
 * for a paged picker. When default emojis exist, page 0 is a mixed page from getDefaultPage and
 * the ordinary pages follow it. The constructors, setPanelNums and the first setDefaultEmojis call
 * all rebuild the pages. Replacing the defaults of the group returned by EmojiConfig.getCurGroup
 * posts UPDATE_DEFAULT_EMOJIS on the EventBus.
 */
package com.bravalio.platform.android.chatsystem.model.resource;

import com.bravalio.platform.android.chatsystem.utils.EmojiConfig;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;

import java.util.ArrayList;

public class EmojiGroup {
    private int id;
    private String icon;
    private int height;
    private int width;
    private int rows = 4;
    private int cols = 7;
    private ArrayList<Integer> emojis;
    private ArrayList<Integer> defaultEmojis;
    private ArrayList<ArrayList<Integer>> emojiPages;

    public EmojiGroup(int id, ArrayList<Integer> emojis) {
        this.id = id;
        this.emojis = emojis;
        setEmojiPages();
    }

    public EmojiGroup(int id, ArrayList<Integer> emojis,ArrayList<Integer> defaultEmojis) {
        this.id = id;
        this.emojis = emojis;
        this.defaultEmojis = defaultEmojis;
        setEmojiPages();
    }

    public boolean hasDefault(){
        return defaultEmojis!=null;
    }

    public void setDefaultEmojis(ArrayList<Integer> defaultEmojis){

        // A null argument is ignored, so defaults cannot be cleared this way. The first time
        // defaults arrive, the list must gain a new first page, so everything is rebuilt. After
        // that, only page 0 is replaced in place.
        if(defaultEmojis!=null){
            if(this.defaultEmojis==null){
                this.defaultEmojis = defaultEmojis;
                setEmojiPages();
            }else{
                this.defaultEmojis = defaultEmojis;
                emojiPages.set(0,getDefaultPage());

                // EmojiGroup does not override equals, so this compares identity with the current
                // group.
                if(EmojiConfig.getCurGroup().equals(this)){
                    EventBus.getDefault().postMessage(EventCode.UPDATE_DEFAULT_EMOJIS,null);
                }
            }
        }
    }

    public void setPanelNums(int rows, int cols){
        this.rows = rows;
        this.cols = cols;
        setEmojiPages();
    }

    public int getID() {
        return id;
    }

    public ArrayList<Integer> getEmojis() {
        return emojis;
    }

    public void setIcon(String icon){
        this.icon = icon;
    }

    public String getIcon(){
        return icon;
    }

    private void setEmojiPages(){
        if(emojiPages==null){
            emojiPages = new ArrayList<>();
        }else{
            // rebuild from scratch so the default page stays first
            emojiPages.clear();
        }
        // For example, 30 emojis at 4×7 give pages of 28 and 2. An empty emoji list still adds one
        // empty page, so getPageSize is at least 1.
        int perPageNum = cols*rows;
        if(hasDefault()){
            emojiPages.add(getDefaultPage());
        }
        int size = emojis.size();
        ArrayList<Integer> curPage = new ArrayList<>();
        for(int i=0;i<size;i++){
            if(i%perPageNum==0&&i!=0){
                emojiPages.add(curPage);
                curPage = new ArrayList<>();
            }
            curPage.add(emojis.get(i));
        }
        emojiPages.add(curPage);
    }

    private ArrayList<Integer> getDefaultPage(){
        ArrayList<Integer> defaultPage = new ArrayList<>();
        int pre;
        int perPageNum = cols*rows;
        // The first three cells of each row come from defaultEmojis, three per row, and the rest
        // from emojis, advancing four per row. Four per row equals cols-3 when cols is 7. With
        // 4×7, row 1, column 5 takes emojis.get(1*4+5-3) = emojis.get(6). In that case
        // defaultEmojis needs at least 12 entries and emojis at least 16, or get throws
        // IndexOutOfBoundsException.
        for(int i=0;i<perPageNum;i++){
            pre = i/cols;
            int off = i%cols;
            if(off<3){
                defaultPage.add(defaultEmojis.get(pre*3+off));
            }else{
                defaultPage.add(emojis.get(pre*4+off-3));
            }
        }
        return defaultPage;
    }

    public ArrayList<ArrayList<Integer>> getEmojiPages(){
        return emojiPages;
    }

    public int getPageSize(){
        return emojiPages.size();
    }
}
