/*
 * Shows one page of emoji as a grid of image cells. setEmojis swaps the backing list of emoji ids
 * and refreshes the inner adapter, which binds each cell with setEmojiId. Tapping a cell posts a
 * token built from its id to MsgListViewModel.addInputText. The grid is 100 units tall with
 * 40-unit side padding, and it has 9 columns when Constant.gameID is 133 and 7 otherwise. Until
 * setEmojis is called the list is null and the grid shows no cells.
 */
package com.bravalio.platform.android.gmchatnew.ui.savagesurvival;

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

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.ui.input.emojiView.CSEmojiImageView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import java.util.ArrayList;

public class CSSSEmojiPanel extends GridView {
    /**
     * Null until setEmojis; both the adapter and the click listener read it.
     */
    private ArrayList<Integer> mList;
    private Context mContext;
    private SSEmojiPanelAdapter mAdapter;

    public CSSSEmojiPanel(Context context) {
        super(context);
        mContext = context;
        initView();

        mAdapter = new SSEmojiPanelAdapter();
        setAdapter(mAdapter);
    }

    private void initView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(100));
        setPadding(ChatSystemUtils.ui2px(40), 0, ChatSystemUtils.ui2px(40), 0);
        setLayoutParams(params);
        if (Constant.gameID == 133) {
            setNumColumns(9);
        } else {
            setNumColumns(7);
        }
        setGravity(Gravity.CENTER_HORIZONTAL);
        setHorizontalSpacing(ChatSystemUtils.ui2px(50));
        setVerticalSpacing(ChatSystemUtils.ui2px(20));

        // A transparent selector removes the grid's default press highlight.
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);
        setSelector(colorDrawable);

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows, so the tapped cell's id is
                // sent.
                fireEmojiClickEvent(mList.get(position));
            }
        });
    }

    public void setEmojis(ArrayList<Integer> list) {
        mList = list;
        mAdapter.notifyDataSetChanged();
    }

    private class SSEmojiPanelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list yields zero cells, so no other adapter method is called before
            // setEmojis.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CSEmojiImageView emojiImageView;
            // Recycled cells are reused and only rebound to the new emoji id.
            if (convertView == null) {
                // add view
                emojiImageView = new CSEmojiImageView(mContext);
            } else {
                // update view
                emojiImageView = (CSEmojiImageView) convertView;
            }
            emojiImageView.setEmojiId(mList.get(position));
            return emojiImageView;
        }
    }

    /**
     * For emoji id 12 this posts "[#12]".
     */
    private static void fireEmojiClickEvent(int emojiId) {
        MsgListViewModel.addInputText.setValue("[#" + emojiId + "]");
    }
}
