/*
 * Builds a horizontal strip of tab buttons, one per emoji group in EmojiConfig, docked to the
 * bottom left of a RelativeLayout parent. Each button loads its group icon asynchronously and
 * paints a black background when its position equals curIndex. A click goes through setCurIndex,
 * which moves the highlight and tells EmojiConfig to switch group. syncIndex only moves the
 * highlight. Event 1 rebinds every tab.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatInput.emojiView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.chatsystem.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.model.resource.EmojiGroup;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EmojiConfig;

import org.json.JSONObject;

public class CSEmojiTabLayout extends RecyclerView {
    private CSEmojiTabAdapter tabAdapter;
    private Context mContext;
    /**
     * Shared with the inner buttons, which read it during binding. Starting at 0 highlights the
     * first tab.
     */
    int curIndex = 0;

    public CSEmojiTabLayout(Context context) {
        super(context);

        mContext = context;
        initView();

        this.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        tabAdapter = new CSEmojiTabAdapter();
        this.setAdapter(tabAdapter);

        EventBus.getDefault().registerListener(1, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject message) {
                // A full rebind rereads the group count and icons from EmojiConfig.
                tabAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(135));
        ((RelativeLayout.LayoutParams)layoutParams).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ((RelativeLayout.LayoutParams)layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(layoutParams);
        setBackgroundColor(0xff1C1C1C);
    }

    private void setCurIndex(int index) {
        syncIndex(index);
        // syncIndex only repaints the tabs; the group actually changes in EmojiConfig on this
        // line, so external callers who have already switched the group should call syncIndex
        // instead.
        EmojiConfig.changeCurGroupAt(index);
    }

    public void syncIndex(int index) {
        curIndex = index;
        // The highlight moves only through rebinding, because each button compares curIndex during
        // setEmojiGroup; a full rebind repaints both the old and the new tab.
        tabAdapter.updateTabs();
    }

    private class CSEmojiTabAdapter extends Adapter<CSEmojiTabViewHolder> {
        public CSEmojiTabAdapter() {
            super();
        }

        @NonNull
        @Override
        public CSEmojiTabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CSEmojiTabButton tabButton = new CSEmojiTabButton(mContext);
            return new CSEmojiTabViewHolder(tabButton);
        }

        @Override
        public void onBindViewHolder(@NonNull CSEmojiTabViewHolder holder, int position) {
            // Buttons are recycled, so each bind must refresh the stored index that onClick later
            // reports.
            holder.tabButton.setEmojiGroup(EmojiConfig.getEmojiGroupAt(position), position);
        }

        @Override
        public int getItemCount() {
            // The count is read live, so the adapter must be notified whenever EmojiConfig's group
            // list changes.
            return EmojiConfig.getGroupNum();
        }

        public void updateTabs() {
            notifyDataSetChanged();
        }
    }

    private class CSEmojiTabViewHolder extends ViewHolder {
        CSEmojiTabButton tabButton;

        public CSEmojiTabViewHolder(CSEmojiTabButton itemView) {
            super(itemView);
            tabButton = itemView;
        }
    }

    private class CSEmojiTabButton extends AppCompatImageButton implements View.OnClickListener {
        int mIndex;

        public CSEmojiTabButton(Context context) {
            super(context);

            initView();
            setOnClickListener(this);
        }

        public void initView() {
            int tabBtnWidth = ChatSystemUtils.ui2px(160);
            int tabBtnHeight = LinearLayout.LayoutParams.MATCH_PARENT;
            // Example: a button 160 units wide inside the 135-unit strip, minus 50 horizontal and
            // 37 vertical padding per side, leaves a 60 by 61 unit area that FIT_XY stretches the
            // icon into.
            int tabBtnPadding = ChatSystemUtils.ui2px(50);

            int verticalPadding = ChatSystemUtils.ui2px(37);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabBtnWidth, tabBtnHeight);
            setLayoutParams(layoutParams);

            setPadding(tabBtnPadding, verticalPadding, tabBtnPadding, verticalPadding);
            setScaleType(ScaleType.FIT_XY);
        }

        public void setEmojiGroup(EmojiGroup group, int index) {
            mIndex = index;
            String iconName = group.getIcon();
            // No separator is inserted, so the base URL and icon name must join directly.
            String iconUrl = ChatResources.getResURL() + iconName;
            AsyncImageLoader.getInstance().setImageBitmapAsync(this, iconUrl);

            // Both branches set a colour because recycled buttons would otherwise keep the
            // highlight from an earlier bind.
            this.setBackgroundColor(curIndex == index ? 0xff000000 : 0x00000000);
        }

        @Override
        public void onClick(View view) {
            setCurIndex(mIndex);
        }
    };
}
