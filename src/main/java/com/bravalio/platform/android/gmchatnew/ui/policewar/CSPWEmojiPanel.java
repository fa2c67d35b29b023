/*
 * Shows one page of emoji ids as a tappable grid. setEmojis stores the page's list, picks a grid
 * layout from the type of the current EmojiConfig group, and refreshes the inner adapter, which
 * draws each id with a CSEmojiImageView. A tap passes the cell's id to fireEmojiClickEvent. That
 * method reads the current group's type again: it either posts an inline code to the input text or
 * sends the emoji as an image message.
 */
package com.bravalio.platform.android.gmchatnew.ui.policewar;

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

import com.bravalio.platform.android.gmchatnew.ui.input.emojiView.CSEmojiImageView;
import com.bravalio.platform.android.gmchatnew.utils.ChatMessageUtils;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.EmojiConfig;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import java.util.ArrayList;

public class CSPWEmojiPanel extends GridView {
    private Context mContext;

    private PWEmojiPanelAdapter mAdapter;
    /**
     * Shared by the adapter and the click listener. It is null until setEmojis runs, and while it
     * is null the adapter reports zero cells.
     */
    private ArrayList<Integer> mList;

    public CSPWEmojiPanel(Context context) {
        super(context);
        mContext = context;

        initView();

        mAdapter = new PWEmojiPanelAdapter();
        this.setAdapter(mAdapter);
    }

    private void initView() {
        ColorDrawable colorCell = new ColorDrawable();
        colorCell.setColor(Color.TRANSPARENT);
        // A transparent selector means a tapped cell shows no highlight.
        this.setSelector(colorCell);
        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter draws mList in order, so the clicked position indexes the same list
                // directly.
                fireEmojiClickEvent(mList.get(position));
            }
        });
    }

    /**
     * Layout for group type 1: seven columns in a strip 100 units high, with 50 units between
     * columns and 20 between rows.
     */
    private void initEmojiView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(100));
        this.setPadding(ChatSystemUtils.ui2px(40),0,ChatSystemUtils.ui2px(40),0);
        this.setLayoutParams(params);
        this.setNumColumns(7);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setHorizontalSpacing(ChatSystemUtils.ui2px(50));
        this.setVerticalSpacing(ChatSystemUtils.ui2px(20));
    }

    /**
     * Layout for every other group type: five larger cells per row in a strip 150 units high, with
     * 50 units of spacing both ways.
     */
    private void initExpressionView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(150));
        this.setPadding(ChatSystemUtils.ui2px(40),0,ChatSystemUtils.ui2px(40),0);
        this.setLayoutParams(params);
        this.setNumColumns(5);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setHorizontalSpacing(ChatSystemUtils.ui2px(50));
        this.setVerticalSpacing(ChatSystemUtils.ui2px(50));
    }

    public void setEmojis(ArrayList<Integer> list) {
        this.mList = list;
        // The layout is chosen on each call, so switching groups reshapes panels that are reused
        // for a new page.
        if (EmojiConfig.getCurGroup() == null) {
            // No group is selected yet; keep the current layout.
        } else if (EmojiConfig.getCurGroup().getGroupType() == 1) {
            initEmojiView();
        } else {
            initExpressionView();
        }

        // Runs after the layout change, so the grid redraws the new list with the new column
        // count.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * For type 1 the id is wrapped as an inline code, so id 12 is posted as "[#12]" to the
     * addInputText LiveData. Any other type sends a 156x156 image message built from the emoji's
     * URL.
     */
    private static void fireEmojiClickEvent(int emojiId) {
        if (EmojiConfig.getCurGroup().getGroupType() == 1) {
            MsgListViewModel.addInputText.setValue("[#"+emojiId+"]");
        } else {
            ChatMessageUtils.sendImageMessage(156,156, EmojiConfig.getEmojiUrl(emojiId),"", true);
        }
    }

    private class PWEmojiPanelAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            if (mList == null) {
                return 0;
            }
            return mList.size();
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
            // A recycled cell is reused as it is. The cast holds because this adapter only ever
            // creates CSEmojiImageView cells.
            if (convertView == null) {
                emojiImageView = new CSEmojiImageView(mContext);
            } else {
                emojiImageView = (CSEmojiImageView) convertView;
            }
            emojiImageView.setEmojiId(mList.get(position));
            return emojiImageView;
        }
    }

}
