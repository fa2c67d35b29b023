/*
 * Shows a one-line preview of the message a chat message quotes, with the quoted author's name and
 * the content in separate colours over a drawn background. setMessage reads the reference, takes
 * colours from the message's chat bubble or from the ChatBubble defaults, and passes them to
 * RefBgDrawable. That drawable paints a thin decoration strip and a fill at fixed sizes matching
 * the 629 by 60 unit layout. A tap scrolls the current message list to the quoted message, or,
 * when the channel does not hold it, scrolls to the top and asks for more messages.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.message.RefMessage;
import com.bravalio.platform.android.chatsystem.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatMessageUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatContent.CSMessageListView;

public class CSMessageRefView extends AppCompatTextView implements View.OnClickListener {

    private Context mContext;

    /**
     * Reference from the last setMessage call; onClick reads it, and null hides the view.
     */
    private RefMessage mRefMessage;

    private String textColor;

    private String nameColor;

    private RefBgDrawable bgDrawable;

    public CSMessageRefView(Context context) {
        super(context);
        mContext = context;

        initView();
        setOnClickListener(this);
    }

    public void initView() {
        // Fixed at 629 by 60 units, the same area RefBgDrawable paints.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(629), ChatSystemUtils.ui2px(60));
        setLayoutParams(lp);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(ChatSystemUtils.ui2px(20), 0, ChatSystemUtils.ui2px(20), 0);
    }

    public void setMessage(ChatMessage chatMessage) {
        mRefMessage = chatMessage.getRefMessage();
        if(mRefMessage==null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        setText(mRefMessage.getName() + mRefMessage.getContent());

        // Created once per view and reused; it must exist before setColorInfo, which writes its
        // colours.
        if(bgDrawable ==null) {
            bgDrawable = new RefBgDrawable();
        }
        setColorInfo(chatMessage.getChatBubble());
        setBackground(bgDrawable);

        // The name span runs from 0 to the name's length in nameColor, and the rest, including the
        // separator, is in textColor. Example: name "ab" and content "xyz" give "ab : xyz", with 0
        // to 2 in the name colour and 2 to 8 in the text colour.
        SpannableString spannableString = new SpannableString(mRefMessage.getName() + " : " + mRefMessage.getContent());
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(nameColor)),
                0, mRefMessage.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(textColor)),
                mRefMessage.getName().length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableString);
    }

    /**
     * Needs bgDrawable to be set already, which setMessage does first; a null bubble falls back to
     * the ChatBubble default colours.
     */
    public void setColorInfo(ChatBubble chatBubble) {
        if(chatBubble==null) {
            textColor = ChatBubble.DEFAULT_REF_COLOR;
            nameColor = ChatBubble.DEFAULT_REF_NAME_COLOR;
            bgDrawable.setColor(ChatBubble.DEFAULT_REF_DEC_COLOR, ChatBubble.DEFAULT_REF_BG_COLOR);
        } else {
            textColor = chatBubble.getRefColor();
            nameColor = chatBubble.getRefNameColor();
            bgDrawable.setColor(chatBubble.getRefDecColor(), chatBubble.getRefBgColor());
        }
    }

    @Override
    public void onClick(View view) {
        if(mRefMessage==null) {
            return;
        }
        CSMessageListView listView = ChatMessageUtils.getListView();
        ChatChannel channel = ChatChannelUtils.getCurChannel();
        if(listView==null||channel==null) {
            return;
        }
        // -1 marks a reference with no target message, so the tap does nothing.
        int chatId = mRefMessage.getRefChatId();
        if(chatId==-1) {
            return;
        }
        // When the channel does not hold the message, index is -1 and the list scrolls to position
        // 0 instead.
        int index = channel.findIndexFromId(chatId);
        int location = index;
        if(index==-1) {
            location = 0;
        }

        listView.smoothScrollToPosition(location);

        // if not found, pull message
        if(index==-1) {
            ChatSystem.pullMessagesCallUnity(channel.getChannelId());
        }
    }

    /**
     * Paints fixed rectangles rather than following its bounds: a 9-unit strip in decColor at the
     * left, then bgColor from 9 to 629 units, both 60 units tall.
     */
    private class RefBgDrawable extends Drawable {

        private Paint mPaint = new Paint();

        private String decColor;
        private String bgColor;

        public RefBgDrawable() {
        }

        public void setColor(String decColor, String bgColor) {
            this.decColor = decColor;
            this.bgColor = bgColor;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            mPaint.setColor(Color.parseColor(decColor));
            canvas.drawRect(0, 0, ChatSystemUtils.ui2px(9), ChatSystemUtils.ui2px(60), mPaint);
            mPaint.setColor(Color.parseColor(bgColor));
            canvas.drawRect(ChatSystemUtils.ui2px(9), 0, ChatSystemUtils.ui2px(629), ChatSystemUtils.ui2px(60), mPaint);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public void setAlpha(int i) {
            mPaint.setAlpha(i);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
