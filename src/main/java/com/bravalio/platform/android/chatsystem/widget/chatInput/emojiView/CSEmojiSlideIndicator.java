/*
 * A RecyclerView decoration that draws over the first emoji page a localized "default_emojis"
 * title and a two-tone vertical divider. It draws only while the first attached child is at
 * adapter position 0, and it positions everything from that child's edges so the drawing moves as
 * the page scrolls.
 */
package com.bravalio.platform.android.chatsystem.widget.chatInput.emojiView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSEmojiSlideIndicator extends RecyclerView.ItemDecoration {

    /**
     * One Paint is reused across draws and its settings carry over, so each draw method sets the
     * style, width and colour it relies on.
     */
    private final Paint mPaint = new Paint();

    private Context mContext;
    private Activity mActivity;

    public CSEmojiSlideIndicator(Context context) {
        mContext = context;
        mActivity = (Activity) context;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(ChatSystemUtils.ui2px(30));
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int position = parent.getChildAdapterPosition(parent.getChildAt(0));

        // Once scrolling detaches page 0, so that the first child is a later page, nothing is
        // drawn.
        if (position == 0) {
            View view = parent.getChildAt(0);

            int left = view.getLeft();
            int right = view.getRight();
            drawTitle(c, left, right);
            drawLine(c, left);
        }
    }


    private void drawTitle(Canvas c, int left, int right) {
        int x;

        // For "ar_SA" the text is right-aligned and ends 35 UI units in from the page's right
        // edge. Otherwise it starts 35 units in from the left edge.
        if (Constant.language.equals("ar_SA")) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            x = right - ChatSystemUtils.ui2px(35);
        } else {
            x = left + ChatSystemUtils.ui2px(35);
        }


        // The baseline of the text, 45 UI units from the top.
        int y = ChatSystemUtils.ui2px(45);

        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFA3A3A3);

        String title = ChatSystemUtils.getMessage("default_emojis");
        c.drawText(title, x, y, mPaint);
    }

    private void drawLine(Canvas c, int left) {
        int x;

        if (Constant.language.equals("ar_SA")) {
            // The divider sits 615 UI units from the left edge for "ar_SA" and 460 units
            // otherwise.
            x = left + ChatSystemUtils.ui2px(615);
        } else {
            x = left + ChatSystemUtils.ui2px(460);
        }

        int top = ChatSystemUtils.ui2px(105);

        int height = ChatSystemUtils.ui2px(410);

        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaint.setColor(0xFF545454);
        mPaint.setStrokeWidth(4);
        // A wider, lighter line is drawn first, shifted one pixel right and one pixel longer at
        // each end, and the narrow dark line is then drawn on top, leaving a lighter edge beside
        // it.
        c.drawLine(x + 1, top - 1, x + 1, top + height + 1, mPaint);

        mPaint.setStrokeWidth(2);
        mPaint.setColor(0xFF101010);
        c.drawLine(x, top, x, top + height, mPaint);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Adds no offsets, so the pages keep their normal layout.
        super.getItemOffsets(outRect, view, parent, state);
    }
}
