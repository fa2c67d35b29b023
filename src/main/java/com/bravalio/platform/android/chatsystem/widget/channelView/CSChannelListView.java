/*
 * Lists channels, one CSChannelView row per channel id taken from ChatChannelUtils.getChannelList.
 * Each row's data is looked up by id when the row is bound. The whole list reloads when an
 * ADD_CHANNELS or UPDATE_CHANNEL_LIST event arrives. updateView refreshes a single visible row,
 * and setShowTopId tracks which row has its top panel slid open, closing the old one before
 * opening the new.
 */
package com.bravalio.platform.android.chatsystem.widget.channelView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravalio.platform.android.chatsystem.ChatGestureDetector;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;

import java.util.ArrayList;

import org.json.JSONObject;

public class CSChannelListView extends ListView {
    private Context mContext;
    private CSChannelListAdapter adapter;
    /**
     * Holds the id of the row whose panel is open; -1 means none is open.
     */
    private int showTopId = -1;

    public CSChannelListView(Context context) {
        super(context);

        mContext = context;
        initView();
        // The adapter must exist before initEvents registers the listener that calls it.
        init();
        initEvents();
    }

    private void initView() {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setDividerHeight(0);
    }

    private void init() {
        adapter = new CSChannelListAdapter(mContext, ChatChannelUtils.getChannelList());
        setAdapter(adapter);
        ChatGestureDetector.bindView(this);
    }

    private void initEvents() {
        // One listener serves both event codes. It ignores the payload and re-reads the full id
        // list.
        EventBus.EventListener eventListener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject object) {
                adapter.updateList(ChatChannelUtils.getChannelList());
            }
        };
        EventBus.getDefault().registerListener(EventCode.ADD_CHANNELS, eventListener);
        EventBus.getDefault().registerListener(EventCode.UPDATE_CHANNEL_LIST, eventListener);
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position.
     * getChildAt returns null for an out-of-range index, so rows off screen, or an index of -1
     * from a failed lookup, give null.
     */
    private CSChannelView getChannelViewFromIndex(int index) {
        int first = getFirstVisiblePosition();
        CSChannelView childView = (CSChannelView) getChildAt(index - first);

        return childView;
    }

    /**
     * Rows off screen are skipped; they receive fresh data when getView binds them again.
     */
    public void updateView(int index, ChatChannel data) {
        CSChannelView channelView = getChannelViewFromIndex(index);
        if (channelView != null)
            channelView.updateViewData(data);
    }

    /**
     * Asking for the row already open does nothing. Otherwise the old row slides left, with
     * isSlide passed through, and the new row slides right. showTopId is updated even when neither
     * row is on screen.
     */
    public void setShowTopId(int channelId, boolean isSlide) {
        if (channelId == showTopId)
            return;

        // The int is boxed, so indexOf searches by channel id value and returns -1 when the id is
        // not in the list.
        int index = ChatChannelUtils.getChannelList().indexOf(showTopId);
        CSChannelView oldView = getChannelViewFromIndex(index);
        if (oldView != null)
            oldView.slideLeft(isSlide);
        index = ChatChannelUtils.getChannelList().indexOf(channelId);
        CSChannelView newView = getChannelViewFromIndex(index);
        if (newView != null)
            newView.slideRight();

        showTopId = channelId;
    }

    /**
     * Holds the channel id list directly. Each item and its item id is the channel id itself.
     */
    private static class CSChannelListAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<Integer> channels;

        public CSChannelListAdapter(Context context, ArrayList<Integer> channels) {
            this.mContext = context;
            this.channels = channels;
        }

        /**
         * Swaps the list reference and asks the ListView to rebuild its rows.
         */
        public void updateList(ArrayList<Integer> channels) {
            this.channels = channels;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int i) {
            return channels.get(i);
        }

        @Override
        public long getItemId(int i) {
            return channels.get(i);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused and cast to CSChannelView; otherwise a new row is created.
            // Either way it is then filled with the channel looked up by id.
            ChatChannel data = ChatChannelUtils.getChatChannel(channels.get(i));
            CSChannelView csChannelView;
            if (view == null)
                csChannelView = new CSChannelView(mContext);
            else
                csChannelView = (CSChannelView) view;

            csChannelView.updateViewData(data);
            return csChannelView;
        }

    }
}
