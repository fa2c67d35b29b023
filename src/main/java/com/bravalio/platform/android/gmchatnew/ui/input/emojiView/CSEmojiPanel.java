/*
 * Shows one page of emoji as a grid and turns a tap on a cell into chat input. setEmojis stores
 * the page's id list and refreshes the grid. The inner adapter then builds or reuses one
 * CSEmojiImageView per id. A tap wraps the tapped id in "[#" and "]" and posts it to
 * MsgListViewModel.addInputText, so the panel never touches the input field itself.
 */
package com.bravalio.platform.android.gmchatnew.ui.input.emojiView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import java.util.ArrayList;

//显示Emoji的Panel,设计成GridView结构，每行显示7个emoji
public class CSEmojiPanel extends GridView {

    /**
     * Emoji ids for this page, in grid order, as passed to setEmojis. Until then it is null, and
     * the adapter reports zero cells.
     */
    private ArrayList<Integer> mList;
    private Context mContext;
    private EmojiPanelAdapter mAdapter;

    public CSEmojiPanel(Context context) {
        super(context);
        mContext = context;
        // initView runs before the adapter exists; its click listener reads mList only when a tap
        // happens, so the order is harmless.
        initView();
        mAdapter = new EmojiPanelAdapter();
        setAdapter(mAdapter);
    }

    private void initView() {
        // Sizes are in design units; ChatSystemUtils.ui2px converts them to pixels. This sets a
        // full-width, 750-unit-tall page.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(750));
        setPadding(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(80), ChatSystemUtils.ui2px(40), 0);
        setLayoutParams(lp);
        setNumColumns(7);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setHorizontalSpacing(ChatSystemUtils.ui2px(50));
        setVerticalSpacing(ChatSystemUtils.ui2px(20));
        // A color of 0 is fully transparent in ARGB, so pressed cells show no highlight.
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(0);
        setSelector(colorDrawable);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position indexes mList directly, because the adapter shows the list one
                // cell per entry in order.
                CSEmojiPanel.fireEmojiClickEvent(mList.get(i));
            }
        });
    }

    public void setEmojis(ArrayList<Integer> list) {
        mList = list;
        // Makes the grid call getCount and getView again for the new list.
        mAdapter.notifyDataSetChanged();
    }

    private static void fireEmojiClickEvent(int tag) {
        // For example, tag 12 becomes the text "[#12]".
        String content = "[#" + tag + "]";
        MsgListViewModel.addInputText.setValue(content);
    }


    private class EmojiPanelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mList == null) {
                return 0;
            }
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since cells have no identity beyond their place in
            // the list.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // getView only ever creates CSEmojiImageView, so a recycled view can be cast back to
            // that type and given a new id.
            CSEmojiImageView imageView = null;
            if (view == null) {
                imageView = new CSEmojiImageView(mContext);
            } else {
                imageView = (CSEmojiImageView)view;
            }
            imageView.setEmojiId(mList.get(i));
            return imageView;
        }
    }
}
