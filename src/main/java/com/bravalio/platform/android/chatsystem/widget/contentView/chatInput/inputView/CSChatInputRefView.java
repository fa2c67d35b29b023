/*
 * Shows a referenced ChatMessage as "name : content" on one ellipsized line, with a close button
 * on the right. The strip stays hidden until a non-null message is set. The close button hands
 * null to ChatInputManager.setRefChatMessage instead of hiding itself. An inner drawable paints
 * the text background as a darker 10-unit bar followed by a lighter band.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatInput.inputView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravalio.platform.android.chatsystem.ChatInputManager;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSChatInputRefView extends RelativeLayout {
    private Context mContext;

    private TextView textView;
    private ImageButton closeBtn;

    private ChatMessage message;

    public CSChatInputRefView(Context context) {
        super(context);

        this.mContext = context;

        initView();
        initEvents();
    }

    private void initView() {
        // LinearLayout params, so a LinearLayout parent is expected; the strip is 83 units tall.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(83));
        setLayoutParams(layoutParams);
        setBackgroundColor(Color.rgb(160, 145, 125));
        setVisibility(GONE);

        textView = new TextView(mContext);
        textView.setBackground(new InputRefBgDrawable());

        // Width 20+1000+30 = 1050 units matches the right edge of the band InputRefBgDrawable
        // paints, and the 70-unit height fits inside the 83-unit strip.
        layoutParams = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(20 + 1000 + 30), ChatSystemUtils.ui2px(70));

        ((RelativeLayout.LayoutParams)layoutParams).setMargins(ChatSystemUtils.ui2px(15), 0, 0, 0);

        textView.setLayoutParams(layoutParams);
        // The right padding of 30+40 = 70 units is wider than the left padding of 30, leaving
        // extra room before the ellipsis.
        textView.setPadding(ChatSystemUtils.ui2px(30), 0, ChatSystemUtils.ui2px(30 + 40), 0);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Unlike the other sizes, 32 is raw pixels and does not pass through ui2px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32);
        addView(textView);

        closeBtn = new ImageButton(mContext);
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(40));
        p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // 15 top margin plus 40 height keeps the button within the 83-unit strip, 30 units in from
        // the right edge.
        p2.setMargins(0, ChatSystemUtils.ui2px(15), ChatSystemUtils.ui2px(30), 0);
        closeBtn.setLayoutParams(p2);
        closeBtn.setPadding(0, 0, 0, 0);
        closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        closeBtn.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_input_ref_close"));
        addView(closeBtn);
    }

    private void initEvents() {
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSystemUtils.log("Chat Input Ref Close");
                // Visibility is not changed here; the strip hides only if the null reaches
                // setRefChatMessage through ChatInputManager.
                ChatInputManager.setRefChatMessage(null);
            }
        });
    }

    public void setRefChatMessage(ChatMessage message) {
        if (message == null) {
            // Hiding keeps the previous message and text, which reappear only after a new message
            // is set.
            setVisibility(GONE);
        }
        else {
            setVisibility(VISIBLE);

            this.message = message;
            String content = message.getCommonContent();
            String nameTitle = message.getNameTitle();

            // Example: name "Ann" and content "hi" give "Ann : hi". The first span covers 0..3 and
            // the second covers 3..8, so " : " takes the content colour. getNameTitle must not
            // return null, or length() throws.
            SpannableString sp = new SpannableString(nameTitle + " : " +content);
            ForegroundColorSpan forNameTitle = new ForegroundColorSpan(0xFF000BB0);
            ForegroundColorSpan forContent = new ForegroundColorSpan(0xFF3C3C3C);
            sp.setSpan(forNameTitle, 0, nameTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(forContent, nameTitle.length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(sp);
        }
    }

    private class InputRefBgDrawable extends Drawable {
        private Paint mPaint;

        public InputRefBgDrawable() {
            mPaint = new Paint();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // Draws at fixed ui2px coordinates rather than the drawable's bounds, so the bands
            // assume the 1050 by 70 text view.
            mPaint.setColor(0x31030303);
            canvas.drawRect(0, 0, ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(70), mPaint);

            mPaint.setColor(0x10030303);
            canvas.drawRect(ChatSystemUtils.ui2px(10), 0, ChatSystemUtils.ui2px(20 + 1000 + 30), ChatSystemUtils.ui2px(70), mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Both fill colours are partly transparent, hence TRANSLUCENT.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
