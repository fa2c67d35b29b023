/*
 * A bottom bar of emoji group tabs, one per group in EmojiConfig, shows each group's icon, loaded
 * asynchronously from the resource URL. Tapping a tab moves the highlight and then tells
 * EmojiConfig to change the current group to that position; syncIndex moves only the highlight.
 * The highlight is curIndex read at bind time, so every change rebinds all tabs, and an ADD_EMOJI
 * event does the same.
 */
package com.bravalio.platform.android.chatsystem.widget.chatInput.emojiView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.model.resource.EmojiGroup;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EmojiConfig;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;

import org.json.JSONObject;

public class CSEmojiTabLayout extends RecyclerView {
    private Context mContext;

    private CSEmojiTabAdapter tabAdapter;

    /**
     * Package-visible position of the highlighted tab, read by each CSEmojiTabButton when it is
     * bound.
     */
    int curIndex = 0;

    public CSEmojiTabLayout(Context context){
        super(context);
        mContext = context;
        initView();

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        if (Constant.language.equals("ar_SA")) {
            layoutManager.setReverseLayout(true);
        }
        setLayoutManager(layoutManager);
        tabAdapter = new CSEmojiTabAdapter();
        setAdapter(tabAdapter);

        // The group count can change on ADD_EMOJI, so the whole list is rebound rather than single
        // items.
        EventBus.getDefault().registerListener(EventCode.ADD_EMOJI, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject msg) {
                tabAdapter.notifyDataSetChanged();
            }
        });

    }

    private void initView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(135));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(layoutParams);
        setBackgroundColor(0xff1c1c1c);
    }

    /**
     * The highlight is updated before EmojiConfig is told about the new group.
     */
    private void setCurIndex(int index) {
        syncIndex(index);
        EmojiConfig.changeCurGroupAt(index);
    }

    public void syncIndex(int index) {
        // Unlike the slide tab bar there is no early return on an unchanged index; each call
        // rebinds every tab and so asks the loader for every icon again.
        curIndex = index;
        tabAdapter.updateTabs();
    }

    private class CSEmojiTabAdapter extends RecyclerView.Adapter<CSEmojiTabViewHolder> {

        @Override
        public CSEmojiTabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CSEmojiTabButton view = new CSEmojiTabButton(mContext);
            CSEmojiTabViewHolder viewHolder = new CSEmojiTabViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull CSEmojiTabViewHolder holder, int position) {
            // The same position picks the group and becomes the button's own index, so a click
            // maps back to the group shown.
            holder.tabButton.setEmojiGroup(EmojiConfig.getEmojiGroupAt(position), position);
        }

        @Override
        public int getItemCount() {
            return EmojiConfig.getGroupNum();
        }

        public void updateTabs() {
            notifyDataSetChanged();
        }
    }

    private class CSEmojiTabViewHolder extends RecyclerView.ViewHolder {
        public CSEmojiTabButton tabButton;

        public CSEmojiTabViewHolder(CSEmojiTabButton v){
            super(v);
            this.tabButton = v;
        }
    }

    /**
     * Each button is its own click listener; mIndex is rewritten on every bind, so a recycled
     * button reports its current position.
     */
    private class CSEmojiTabButton extends AppCompatImageButton implements View.OnClickListener {
        int mIndex ;

        public CSEmojiTabButton(Context context){
            super(context);
            initView();
            setOnClickListener(this);
        }

        public void initView() {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(160), LayoutParams.MATCH_PARENT);
            setLayoutParams(layoutParams);
            // In a 160-unit wide, 135-unit high slot this padding leaves roughly 60 by 61 units,
            // and FIT_XY stretches the icon to fill it.
            setPadding(ChatSystemUtils.ui2px(50),ChatSystemUtils.ui2px(37),ChatSystemUtils.ui2px(50),ChatSystemUtils.ui2px(37));
            setScaleType(ImageView.ScaleType.FIT_XY);
        }

        public void setEmojiGroup(EmojiGroup emojiGroup, int index) {
            mIndex = index;
            String icon = emojiGroup.getIcon();
            // The icon name is appended to the resource base URL.
            String url = ChatResources.getResURL() + icon;
            AsyncImageLoader.getInstance().setImageBitmapAsync(this, url);
            // The background is set in both cases because recycled buttons would otherwise keep a
            // stale black highlight.
            setBackgroundColor(curIndex == index ? 0xff000000 : 0x00000000);
        }

        @Override
        public void onClick(View v) {
            setCurIndex(mIndex);
        }
    }

}
