/*
 * Displays emoji groups as a horizontal RecyclerView of tab buttons. Item count and groups come
 * from EmojiConfig, and each icon loads asynchronously from ChatResources.getResURL() plus the
 * group's icon name. curIndex marks the selected tab, and binding compares each position against
 * it to pick the highlight. A tap calls setCurIndex, which updates curIndex, rebinds every tab and
 * tells EmojiConfig to switch group. syncIndex moves only the highlight and does not call
 * EmojiConfig.
 */
package com.bravalio.platform.android.gmchatnew.ui.input.emojiView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.EmojiGroup;
import com.bravalio.platform.android.gmchatnew.utils.ChatResources;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.EmojiConfig;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;

public class CSEmojiTabLayout extends RecyclerView {

    private Context mContext;

    private CSEmojiTabAdapter tabAdapter;

    /**
     * Compared with each tab's position at bind time; changing it alone has no visible effect
     * until the adapter rebinds.
     */
    int curIndex = 0;
    /**
     * Read only by the generic branch of setEmojiGroup; stays 0, which is transparent, for games
     * not in the switch.
     */
    int tabBtnActiveColor;


    public CSEmojiTabLayout(Context context) {
        super(context);
        mContext = context;


        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169:
            {
                tabBtnActiveColor = 0xFF454541;
                break;
            }
            case 127:
            case 140:
            case 178:
            {
                tabBtnActiveColor = 0xFF000000;
                break;
            }
            case 133:
            {
                tabBtnActiveColor = 0xFFFF0000;
                break;
            }
            case 174:
            {
                tabBtnActiveColor = 0xFF3B3935;
                break;
            }
            case 141:
            {
                tabBtnActiveColor = Color.rgb(0x86,0x7b,0x69);
                break;
            }

        }

        initView();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, HORIZONTAL, false);
        // 显示顺序为从右到左
        if (Constant.language.equals("ar_SA")) {
            // With reverse layout, position 0 appears at the right edge.
            linearLayoutManager.setReverseLayout(true);
        }
        setLayoutManager(linearLayoutManager);
        tabAdapter = new CSEmojiTabAdapter();
        setAdapter(tabAdapter);
    }

    /**
     * Bar height is 135 UI units, except 90 for game 133, which also gets 25-unit side margins and
     * a transparent background.
     */
    private void initView() {
        RelativeLayout.LayoutParams lp;
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169:
            {
                setBackgroundColor(0xFF000000);
                lp = new RelativeLayout.LayoutParams(  RelativeLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(135));
                break;
            }
            case 141:
            {
                setBackgroundColor(0xFF6a5a4a);
                lp = new RelativeLayout.LayoutParams(  RelativeLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(135));
                break;
            }
            case 174:
            {
                setBackgroundColor(0xFF4A4942);
                lp = new RelativeLayout.LayoutParams(  RelativeLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(135));
                break;
            }
            case 176:
            {
                setBackgroundColor(0xFFB4C7E1);
                lp = new RelativeLayout.LayoutParams(  RelativeLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(135));
                setPadding(ChatSystemUtils.ui2px(30), 0, 0, ChatSystemUtils.ui2px(27));
                break;
            }
            case 133:
            {
                setBackgroundColor(0);
                lp = new RelativeLayout.LayoutParams(  RelativeLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(90));
                lp.setMargins(ChatSystemUtils.ui2px(25), 0, ChatSystemUtils.ui2px(25), 0);
                break;
            }
            default:
            {
                setBackgroundColor(0xFF1C1C1C);
                lp = new RelativeLayout.LayoutParams(  RelativeLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(135));
                break;
            }
        }
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(lp);
    }

    /**
     * Used for user taps and panel resets; it changes the highlight and EmojiConfig's current
     * group together.
     */
    public void setCurIndex(int idx) {
        syncIndex(idx);
        EmojiConfig.changeCurGroupAt(idx);
    }

    /**
     * Moves only the highlight, without notifying EmojiConfig.
     */
    public void syncIndex(int idx) {
        curIndex = idx;
        // A full rebind is needed because both the old and the new selected tab must redraw their
        // background.
        tabAdapter.updateTabs();
    }

    private class CSEmojiTabAdapter extends RecyclerView.Adapter<CSEmojiTabViewHolder> {

        @Override
        public CSEmojiTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CSEmojiTabButton itemView = new CSEmojiTabButton(mContext);
            return new CSEmojiTabViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CSEmojiTabViewHolder holder, int position) {
            // Binding also stores the position in the button, so its click reports the tab it
            // currently shows.
            holder.tabButton.setEmojiGroup(EmojiConfig.getEmojiGroupAt(position), position);
        }

        @Override
        public int getItemCount() {
            // The count is read from EmojiConfig on every call, so with zero groups the bar is
            // empty.
            return EmojiConfig.getGroupNum();
        }

        public void updateTabs() {
            notifyDataSetChanged();
        }
    }

    private class CSEmojiTabViewHolder extends RecyclerView.ViewHolder {
        CSEmojiTabButton tabButton;

        public CSEmojiTabViewHolder(CSEmojiTabButton tabButton) {
            super(tabButton);
            this.tabButton = tabButton;
        }
    }

    private class CSEmojiTabButton extends androidx.appcompat.widget.AppCompatImageButton implements View.OnClickListener {

        int mIndex;

        public CSEmojiTabButton(Context context) {
            super(context);
            initView(context);
            setOnClickListener(this);
        }

        public void initView(Context context) {
            if(Constant.gameID == 133) {
                // Box is 164x90 units with 42 units padding on each side and 5 on top and bottom,
                // leaving an 80x80 area the FIT_XY icon fills.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(82*2), ChatSystemUtils.ui2px(45*2));
                setLayoutParams(lp);
                setPadding(ChatSystemUtils.ui2px(21 * 2), ChatSystemUtils.ui2px(5), ChatSystemUtils.ui2px(21*2), ChatSystemUtils.ui2px(5));
                setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (Constant.gameID == 176) {
                // Box is 146x108 units with 25 units padding on each side and 10 on top and
                // bottom, leaving a 96x88 icon area.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(73* 2), ChatSystemUtils.ui2px(54  * 2));
                setLayoutParams(lp);
                setPadding(ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(5  * 2), ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(5 * 2));
                setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                // Width is 160 units with 50 units padding on each side, giving a 60-unit-wide
                // icon. Height matches the bar, so a 135-unit bar with 37 units padding top and
                // bottom leaves 61 units.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(80 * 2), LayoutParams.MATCH_PARENT);
                setLayoutParams(lp);
                setPadding(ChatSystemUtils.ui2px(25 * 2), ChatSystemUtils.ui2px(37), ChatSystemUtils.ui2px(25*2), ChatSystemUtils.ui2px(37));
                setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

        public void setEmojiGroup(EmojiGroup emojiGroup, int tabIndex){
            mIndex = tabIndex;
            String icon = emojiGroup.getIcon();
            // The icon name is appended directly to the resource base URL.
            String iconUrl = ChatResources.getResURL() + icon;
            if (Constant.gameID == 133) {
                AsyncImageLoader.getInstance().setImageBitmapAsync(this, iconUrl);
                // The else branch clears the background, because recycled buttons keep the one
                // from a previous bind.
                if(curIndex == tabIndex){
                    setBackground(ChatSystemUtils.getLocalDrawable("projectg_chat_emoji_tab_select_bg"));
                }else{
                    setBackground(null);
                }
            } else if (Constant.gameID == 176) {
                AsyncImageLoader.getInstance().setImageBitmapAsync(this, iconUrl);
                if (curIndex == tabIndex) {
                    setBackground(ChatSystemUtils.getLocalDrawable("pw_gm_chat_emoji_group_bg"));
                } else {
                    setBackground(null);
                }
            } else {
                AsyncImageLoader.getInstance().setImageBitmapAsync(this, iconUrl);
                // Selected tabs get the game's active colour and the others fully transparent
                // 0x00000000, which also resets recycled buttons.
                setBackgroundColor(curIndex == tabIndex?tabBtnActiveColor:0x00000000);
            }
        }

        @Override
        public void onClick(View v) {
            // mIndex is the position from the latest bind, so the tap selects the group this
            // button currently shows.
            setCurIndex(mIndex);
        }
    }
}
