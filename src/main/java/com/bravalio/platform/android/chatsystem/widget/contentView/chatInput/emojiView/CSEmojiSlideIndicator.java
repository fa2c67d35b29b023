/*
 * Item decoration for the emoji pager that paints a section title and a vertical divider over the
 * first page only. Both are placed from that page's left edge, so they slide along as the page
 * scrolls.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatInput.emojiView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSEmojiSlideIndicator extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private Activity mActivity;
    private Context mContext;

    public CSEmojiSlideIndicator(Context context) {
        this.mContext = context;
        // The context must be an Activity for this cast to succeed.
        this.mActivity = (Activity) context;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(ChatSystemUtils.ui2px(30));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adds no offsets, so pages stay edge to edge.
        super.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int position = parent.getChildAdapterPosition(parent.getChildAt(0));
        // Draws only while the leftmost visible child is adapter position 0.
        if (position == 0) {
            View view = parent.getChildAt(0);

            drawTitle(c, view.getLeft());
            drawLine(c, view.getLeft());

        }
    }

    private void drawTitle(Canvas c, int left) {
        int baseY = ChatSystemUtils.ui2px(45);
        int baseX = left + ChatSystemUtils.ui2px(35);

        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFA3A3A3);


        // Text is the localized "default_emojis" message, 35 units in from the page edge with its
        // baseline 45 units down.
        c.drawText(ChatSystemUtils.getMessage("default_emojis"), baseX, baseY, mPaint);
    }

    private void drawLine(Canvas c, int left) {
        int baseY = ChatSystemUtils.ui2px(105);
        // The divider sits 460 units from the page's left edge and runs from 105 to 515 units
        // down.
        int baseX = ChatSystemUtils.ui2px(460) + left;

        int height = ChatSystemUtils.ui2px(410);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaint.setColor(0xFF545454);
        mPaint.setStrokeWidth(4);
        // The wider grey stroke goes first, one pixel to the right and one past each end, so the
        // thinner dark line drawn over it leaves a lighter edge.
        c.drawLine(baseX + 1, baseY - 1, baseX + 1, baseY + height + 1, mPaint);

        mPaint.setStrokeWidth(2);

        mPaint.setColor(0xFF101010);
        c.drawLine(baseX, baseY, baseX, baseY + height, mPaint);
    }
}
