/*
 * Renders the quoted ("referenced") message above a reply as one ellipsized line: the sender name
 * in one colour, followed by the content after emoji and HTML parsing, over a two-colour
 * background. setMessage binds a message, and setColorInfo fills in the colours from the message's
 * chat bubble or from defaults. A tap either scrolls the message list to the quoted message or
 * shows a tip when the quote is expired or has no id. All live instances share one static
 * font-size listener, which resizes each of them from the current ChatConst font size.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.ChatConst;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.message.RefMessage;
import com.bravalio.platform.android.chatsystem.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatMessageUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.chatsystem.utils.MessageContentParser;
import com.bravalio.platform.android.chatsystem.widget.chatListView.CSMessageListView;
import com.bravalio.platform.android.log.SDKLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class CSMessageRefView extends AppCompatTextView implements View.OnClickListener {
    private Context mContext;
    private MessageContentParser.ContentImageGetter mImageGetter;
    /**
     * Chat id of the reply that holds this quote; onClick passes it to jumpToRef alongside the
     * quoted id.
     */
    private long originalChatId;

    private String nameColor;
    private String textColor;
    private RefMessage mRefMessage;

    private RefBgDrawable bgDrawable;

    // Live views updated on event 111; weakly held so finished screens are not kept alive.
    private static final Set<CSMessageRefView> sLiveViews =
            Collections.newSetFromMap(new WeakHashMap<CSMessageRefView, Boolean>());
    /**
     * One listener shared by every instance. It resizes each live view to the current ChatConst
     * font size minus 4 units, ignoring the payload's level.
     */
    private static final EventBus.EventListener sFontSizeListener = new EventBus.EventListener() {
        @Override
        public void registerMessage(JSONObject data) {
            try {
                data.optInt("font_size_level", 1);
                ArrayList<CSMessageRefView> views;
                synchronized (sLiveViews) {
                    // Copies the set while holding its lock, so the resize loop runs outside the
                    // lock and is unaffected by views added or collected meanwhile.
                    views = new ArrayList<CSMessageRefView>(sLiveViews);
                }
                for (CSMessageRefView view : views) {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX,ChatSystemUtils.ui2px(ChatConst.getFontSize() - 4));
                }
            } catch (Exception e) {
                SDKLog.writeExceptionLog(e);
            }
        }
    };

    /**
     * The image getter is bound to this view and sizes inline images at 40 units for Html.fromHtml
     * in setMessage.
     */
    public CSMessageRefView(Context context) {
        super(context);
        mContext = context;
        mImageGetter = new MessageContentParser.ContentImageGetter(this);
        mImageGetter.setImageSize(ChatSystemUtils.ui2px(40));
        initView();
        setOnClickListener(this);
    }

    public void initView(){
        // 629 by 60 units, the same extent that RefBgDrawable paints.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(629),ChatSystemUtils.ui2px(60));
        setLayoutParams(params);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_PX,ChatSystemUtils.ui2px(ChatConst.getFontSize() - 4));
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(ChatSystemUtils.ui2px(20),0,ChatSystemUtils.ui2px(20),0);
        // Registers this view with the static weak set so the shared font listener reaches it.
        synchronized (sLiveViews) {
            sLiveViews.add(this);
        }
        // The bus keeps each listener once per key, so this re-adds the shared one after a clear.
        EventBus.getDefault().registerListener(EventCode.CHANGE_FONT_SIZE, sFontSizeListener);
    }

    /**
     * Binds one message. With no quote the view is hidden. Otherwise the colours are resolved, the
     * background and text size are applied, and the text is rebuilt as a coloured "name: " prefix
     * plus the parsed content.
     */
    public void setMessage(ChatMessage message){
        mRefMessage = message.getRefMessage();
        originalChatId = message.getChatId();

        if(mRefMessage == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        setText(mRefMessage.getName() + mRefMessage.getContent());

        // Created once per view and reused. It must exist before setColorInfo, which writes
        // colours into it.
        if (bgDrawable == null) {
            bgDrawable = new RefBgDrawable();
        }

        setColorInfo(message.getChatBubble());

        this.setBackground(bgDrawable);
        setTextColor(Color.parseColor(textColor));
        setTextSize(TypedValue.COMPLEX_UNIT_PX,ChatSystemUtils.ui2px(ChatConst.getFontSize() - 4));

        // 显示名字
        SpannableString nameStr = new SpannableString(mRefMessage.getName()+": ");
        // The span covers the name plus the two characters of ": ". For a name "Ann" the string is
        // "Ann: " and the span runs from 0 to 5.
        nameStr.setSpan(new ForegroundColorSpan(Color.parseColor(nameColor)), 0, mRefMessage.getName().length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 显示内容
        MessageContentParser parser = new MessageContentParser(mRefMessage.getContent());
        // Raw HTML is stripped only for quotes of NORMAL messages; other quote types keep their
        // markup. Emoji are converted in both cases.
        if(mRefMessage.getRefChatType() == ChatMessage.NORMAL){
            parser.banRawHtml();
        }
        parser.doEmoji();

        SpannableString contentStr = new SpannableString(Html.fromHtml(parser.toString(), mImageGetter, null));

        setText(TextUtils.concat(nameStr, contentStr));
    }

    /**
     * Picks text, name, bar and background colours from the bubble, or the ChatBubble defaults
     * when it is null. bgDrawable must already exist, and setMessage creates it before calling
     * this.
     */
    public void setColorInfo(ChatBubble chatBubble){
        if(chatBubble == null){
            textColor = ChatBubble.DEFAULT_REF_COLOR;
            nameColor = ChatBubble.DEFAULT_REF_NAME_COLOR;
            bgDrawable.setColor(ChatBubble.DEFAULT_REF_DEC_COLOR, ChatBubble.DEFAULT_REF_BG_COLOR);
            return;
        }
        textColor = chatBubble.getRefColor();
        nameColor = chatBubble.getRefNameColor();
        bgDrawable.setColor(chatBubble.getRefDecColor(), chatBubble.getRefBgColor());
    }

    @Override
    public void onClick(View v) {
        // Needs a bound quote, a current list view and a current channel; otherwise the tap does
        // nothing.
        if (mRefMessage == null) return;
        CSMessageListView listView = ChatMessageUtils.getListView();
        ChatChannel channel = ChatChannelUtils.getCurChannel();
        if(listView == null || channel == null) return;
        // An expired quote (expire == 1) shows the reply_tips_1 tip and never jumps.
        if(mRefMessage.getExpire() == 1){
            ChatSystem.showTipView(ChatSystemUtils.getMessage("reply_tips_1"));
            return;
        }
        long refChatId = mRefMessage.getRefChatId();
        // A ref id of -1 means there is no target, so the same tip is shown and no jump follows.
        if(refChatId == -1){
            ChatSystem.showTipView(ChatSystemUtils.getMessage("reply_tips_1"));
        }
        if(refChatId != -1) {
            listView.jumpToRef(true, refChatId, originalChatId);
        }
    }

    /**
     * Paints a 9-unit bar in the decoration colour at the left edge, then the background colour
     * from 9 to 629 units, both 60 units tall. The colours are parsed on every draw, so setColor
     * must run before the first draw.
     */
    private class RefBgDrawable extends Drawable {
        private Paint mPaint;
        private String decColor;
        private String bgColor;
        public RefBgDrawable() {
            mPaint = new Paint();
        }

        public void setColor(String decColor, String bgColor) {
            this.decColor = decColor;
            this.bgColor = bgColor;
        }

        @Override
        public void draw(Canvas canvas) {
            mPaint.setColor(Color.parseColor(decColor));
            canvas.drawRect(new Rect(0, 0, ChatSystemUtils.ui2px(9), ChatSystemUtils.ui2px(60)), mPaint);
            mPaint.setColor(Color.parseColor(bgColor));
            canvas.drawRect(new Rect(ChatSystemUtils.ui2px(9), 0, ChatSystemUtils.ui2px(629), ChatSystemUtils.ui2px(60)), mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent whatever colours are set.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
