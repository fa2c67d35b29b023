/*
 * Shows one page of emojis as a 7-column grid of CSEmojiImageView cells filled from the id list
 * given to setEmojis. The inner adapter reads the shared mList on every call, so replacing the
 * list and notifying the adapter is what refreshes the cells. Tapping a cell posts ADD_INPUT_TEXT
 * with the token "[#id]" and then calls ChatSystem.updateDefaultEmojiCallUnity with that id.
 */
package com.bravalio.platform.android.chatsystem.widget.chatInput.emojiView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CSEmojiPanel extends GridView {

    /**
     * The list is held by reference and is null until setEmojis runs, so the adapter reports 0
     * items before then.
     */
    private ArrayList<Integer> mList;

    private EmojiPanelAdapter mAdapter;
    private Context mContext;

    public CSEmojiPanel(Context context) {
        super(context);
        mContext = context;

        initView();

        mAdapter = new EmojiPanelAdapter();
        setAdapter(mAdapter);
    }

    private void initView() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(CSEmojiLayout.DEFAULT_HEIGHT));

        // Padding of 40 UI units on the left and right, 80 on top and none at the bottom.
        setPadding(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(80), ChatSystemUtils.ui2px(40), 0);
        setLayoutParams(lp);
        setNumColumns(7);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setHorizontalSpacing(ChatSystemUtils.ui2px(50));
        setVerticalSpacing(ChatSystemUtils.ui2px(20));

        // A transparent selector, so a pressed cell shows no highlight.
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);

        setSelector(colorDrawable);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes straight into the current list.
                fireEmojiClickEvent(mList.get(position));
            }
        });
    }

    public void setEmojis(ArrayList<Integer> list) {
        this.mList = list;
        mAdapter.notifyDataSetChanged();
    }


    private static void fireEmojiClickEvent(int id) {
        try {
            JSONObject data = new JSONObject();
            // For example, id 12 becomes the text "[#12]".
            data.put("text", "[#" + id + "]");
            EventBus.getDefault().postMessage(EventCode.ADD_INPUT_TEXT, data);

            // Skipped if building the JSON throws, because the exception jumps past it.
            ChatSystem.updateDefaultEmojiCallUnity(id);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    private class EmojiPanelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (mList == null)
                return 0;
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CSEmojiImageView emojiImageView;
            // A recycled cell is reused, and setEmojiId skips the reload when it already shows
            // this id.
            if (view == null) {
                emojiImageView = new CSEmojiImageView(mContext);
            } else {
                emojiImageView = (CSEmojiImageView) view;
            }
            emojiImageView.setEmojiId(mList.get(i));
            return emojiImageView;
        }
    }


}
