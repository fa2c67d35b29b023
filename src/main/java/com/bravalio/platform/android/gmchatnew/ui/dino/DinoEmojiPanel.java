/*
 * One page of the dino emoji picker: a GridView that shows the emoji IDs passed to setEmojis as
 * CSEmojiImageView cells. setEmojis restyles the grid from the current EmojiConfig group's type,
 * then refreshes the adapter. Tapping a cell turns its ID into either input text or a sent image
 * message. DinoEmojiSlideAdapter creates these panels and fills them page by page.
 */
package com.bravalio.platform.android.gmchatnew.ui.dino;

import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.ui2px;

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
import com.bravalio.platform.android.gmchatnew.utils.EmojiConfig;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import java.util.ArrayList;

public class DinoEmojiPanel extends GridView {
    private Context mContext;

    // 当前页展示的表情 id 列表
    private ArrayList<Integer> mList;
    private DinoEmojiPanelAdapter mAdapter;

    public DinoEmojiPanel(Context context) {
        super(context);
        mContext = context;
        initView();

        mAdapter = new DinoEmojiPanelAdapter();
        setAdapter(mAdapter);
    }

    private void initView()
    {
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);
        // A transparent selector hides the default highlight drawn behind a pressed cell.
        setSelector(colorDrawable);

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes mList directly, matching the adapter's getItem.
                DinoEmojiPanel.fireEmojiClickEvent(mList.get(position));
            }
        });
    }

    private void initEmojiView()
    {
        // Emoji layout: seven columns in a 120-unit-high grid, with 50-unit gaps and 40-unit side
        // padding.
        LinearLayout.LayoutParams gridLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ui2px(120));
        setPadding(ui2px(40), 0, ui2px(40), 0);
        setLayoutParams(gridLP);
        setNumColumns(7);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setHorizontalSpacing(ui2px(50));
        setVerticalSpacing(ui2px(50));
    }

    private void initExpressionView()
    {
        // Expression layout: four larger columns in a 150-unit-high grid, with the same spacing
        // and padding as the emoji layout.
        LinearLayout.LayoutParams gridLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ui2px(150));
        setPadding(ui2px(40), 0, ui2px(40), 0);
        setLayoutParams(gridLP);
        setNumColumns(4);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setHorizontalSpacing(ui2px(50));
        setVerticalSpacing(ui2px(50));
    }

    public void setEmojis(ArrayList<Integer> list)
    {
        // The list reference is stored as given, and the adapter reads it on every getView.
        mList = list;

        // 根据 GridView 中展示的是“emoji” 还是“表情”来设置不同的 UI 样式
        if (EmojiConfig.getCurGroup() == null) {
            // 没有当前分组时保留现有样式
        } else if (EmojiConfig.getCurGroup().getGroupType() == 1) {
            initEmojiView();
        } else {
            initExpressionView();
        }

        // Refreshes after restyling so the cells are rebuilt with the new column count and IDs.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The group type is read at click time, not when the page was filled. For type 1, an ID of 12
     * posts "[#12]" to MsgListViewModel.addInputText. Any other type immediately sends the emoji's
     * URL as a 156 by 156 image message.
     */
    private static void fireEmojiClickEvent(int emojiId)
    {
        if (EmojiConfig.getCurGroup().getGroupType() == 1) {
            MsgListViewModel.addInputText.setValue("[#" + emojiId + "]");
        } else {
            ChatMessageUtils.sendImageMessage(156,156,EmojiConfig.getEmojiUrl(emojiId),"",true);
        }
    }

    private class DinoEmojiPanelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The grid stays empty until setEmojis supplies a list.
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
            // Recycled cells can be cast back safely because this adapter only ever creates
            // CSEmojiImageView cells.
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
