/*
 * Seven-column grid that shows one page of emoji ids and turns a tap into an insertion event.
 * setEmojis swaps in the page's id list and refreshes the inner adapter, which renders each id
 * with a recycled CSEmojiImageView. A tap looks up the id at that position, posts it as bracketed
 * text on bus event 5 and also reports the id to ChatSystem.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatInput.emojiView;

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
import com.bravalio.platform.android.chatsystem.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CSEmojiPanel extends GridView {
    private EmojiPanelAdapter mAdapter;
    private Context mContext;

    /**
     * Stored by reference from setEmojis; null until then, which the adapter treats as an empty
     * page.
     */
    private ArrayList<Integer> mList;

    public CSEmojiPanel(Context context) {
        super(context);
        this.mContext = context;

        initView();

        mAdapter = new EmojiPanelAdapter();
        this.setAdapter(mAdapter);
    }

    private void initView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ChatSystemUtils.ui2px(750));

        this.setPadding(ChatSystemUtils.ui2px(40),
                ChatSystemUtils.ui2px(80), ChatSystemUtils.ui2px(40), 0);
        this.setLayoutParams(params);
        this.setNumColumns(7);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setHorizontalSpacing(ChatSystemUtils.ui2px(50));
        this.setVerticalSpacing(ChatSystemUtils.ui2px(20));
        ColorDrawable color = new ColorDrawable();
        color.setColor(Color.TRANSPARENT);
        // A transparent selector hides the default pressed or selected highlight behind cells.
        this.setSelector(color);


        this.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads mList at tap time, so it reflects the latest setEmojis call.
                fireEmojiClickEvent(mList.get(position));
            }
        });
    }

    public void setEmojis(ArrayList<Integer> emojiList) {
        this.mList = emojiList;
        mAdapter.notifyDataSetChanged();
    }

    private static void fireEmojiClickEvent(int emojiID) {
        JSONObject args = new JSONObject();
        try {
            // Id 12, for example, becomes the text "[#12]".
            args.put("text", "[#" + emojiID + "]");

            EventBus.getDefault().postMessage(5, args);

            ChatSystem.updateDefaultEmojiCallUnity(emojiID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class EmojiPanelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // An unset list yields zero cells, so getView and getItem are not reached before
            // setEmojis.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so they do not stay stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            CSEmojiImageView emoji;
            if (view == null) {
                emoji = new CSEmojiImageView(mContext);
            } else {
                // Recycled views come only from this adapter, so the cast holds; setEmojiId then
                // skips the image reload when the id is unchanged.
                emoji = (CSEmojiImageView)view;
            }
            emoji.setEmojiId(mList.get(position));

            return emoji;
        }
    }
}
