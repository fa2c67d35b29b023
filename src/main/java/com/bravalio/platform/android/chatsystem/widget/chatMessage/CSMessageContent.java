/*
 * Shows the text body of one chat message as styled HTML. setMessage picks the original or
 * translated text, applies the chat bubble's colors, runs the text through a MessageContentParser
 * chain, and turns the result into a Spannable via Html.fromHtml with an image getter bound to
 * this view. That Spannable is kept in a field so changeURLColor can recolor link ranges on press
 * and release. onUrlClick forwards a tapped link to ChatSystem along with the message ids. Every
 * instance shares one static font-size listener, which walks a weak set of live views.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import static com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.model.ChatConst;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.chatsystem.utils.MessageContentParser;
import com.bravalio.platform.android.log.SDKLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class CSMessageContent extends AppCompatTextView {
    private Context mContext;
    private ChatMessage message;
    private Spannable spannable; // 全局变量，让超链接颜色可以更改
    private String atColor = "#2665b2"; // at的颜色，可以通过设置气泡更改
    private boolean isTran = false;
    private boolean isRef = false;
    /**
     * Kept so setTranslationMode can change the margins on the same params object this view holds.
     */
    LinearLayout.LayoutParams mLp ;

    private MessageContentParser.ContentImageGetter mImageGetter;

    public CSMessageContent(Context context) {
        super(context);
        mContext = context;
        // Resolves the <img> tags that Html.fromHtml meets in the parsed text.
        mImageGetter = new MessageContentParser.ContentImageGetter(this);
        initView();
        initListener();
    }

    private void initView() {
        this.setLayoutParams(mLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(36));
        this.setTextColor(Color.BLACK);
        // Default link color; changeURLColor restores non-@ links to this same value on release.
        this.setLinkTextColor(0xFFFCE579);
        this.setMaxWidth(ui2px(643));
        this.setPadding(0,0,0,0);
        this.setOnTouchListener(MessageContentParser.ContentLinkHandler.getInstance());
        // Right-to-left text direction is forced only when the language string is exactly ar_SA.
        if(Constant.language.equals("ar_SA")) {
            this.setTextDirection(TEXT_DIRECTION_RTL);
        }
    }

    // Live views updated on event 111; weakly held so finished screens are not kept alive.
    private static final Set<CSMessageContent> sLiveViews =
            Collections.newSetFromMap(new WeakHashMap<CSMessageContent, Boolean>());
    /**
     * One static listener serves every view, so registering it from each constructor does not
     * multiply callbacks.
     */
    private static final EventBus.EventListener sFontSizeListener = new EventBus.EventListener() {
        @Override
        public void registerMessage(JSONObject json) {
            try {
                json.optInt("font_size_level", 1);
                // Loops over a copy, so views added during the loop, or weak entries dropped by
                // garbage collection, cannot disturb the iteration; every live view, whatever its
                // message type, gets ChatConst.getFontSize().
                for (CSMessageContent view : new ArrayList<CSMessageContent>(sLiveViews)) {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(ChatConst.getFontSize()));
                }
            } catch (Exception e) {
                SDKLog.writeExceptionLog(e);
            }
        }
    };

    private void initListener() {
        // On event 111 the text size is reapplied from ChatConst.getFontSize(). The bus keeps each
        // listener once per key, so this re-adds the shared one after a clear.
        sLiveViews.add(this);
        EventBus.getDefault().registerListener(EventCode.CHANGE_FONT_SIZE, sFontSizeListener);
    }

    // 设置翻译样式
    public void setTranslationMode() {
        isTran = true;
        // The shared LineDrawable paints a two-line divider along the top; the 15 top margin and
        // 10 top padding place the translated text below it.
        this.setBackground(lineDrawable);
        mLp.setMargins(0, ui2px(15), 0, 0);
        this.setPadding(0, ui2px(10),0,0);
    }

    public void setMessage(ChatMessage message) {
        this.message = message;

        String content = message.getCommonContent();
        // The translation replaces the original only when translations are shown globally and this
        // message's status equals CSMessageTranslateButton.SHOW.
        if (ChatSystemStatus.getShowTranslation() && this.message.getTranslateStatus() == CSMessageTranslateButton.SHOW
        ) {
            content = message.getTranslation();
        }
        ChatBubble chatBubble = ChatResources.getChatBubble(message.getChatBubbleId());
        // Colors are reset to defaults on every call so a bubble's colors from the previous
        // message do not carry over. A bubble then overrides the text, @ and position colors, and
        // its text color must be a string Color.parseColor accepts, or the call throws.
        this.setTextColor(Color.BLACK);
        atColor = "#2665b2";
        String posColor = "#000bb0";
        if (chatBubble != null) {
            posColor = chatBubble.getPosColor();
            atColor = chatBubble.getAtColor();
            this.setTextColor(Color.parseColor(chatBubble.getTextColor()));
        } 
        MessageContentParser parser = new MessageContentParser(content);
        // Normal messages use the adjustable font size, the same value the font-size listener
        // reapplies. They strip raw HTML before any markup is added, then add URL links. Other
        // types keep a fixed size of 36, skip raw-HTML removal and URL links, and expand new lines
        // before emoji.
        if (message.getChatType() == ChatMessage.NORMAL) {
            // 普通消息
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(ChatConst.getFontSize()));

            parser.banRawHtml()
                    .doSystemIcon(message.getSystemIconName())
                    .doEmoji()
                    .doNewLine()
                    .doUrl()
                    .doAt(message.getAtNameArray(), atColor);

        } else {
            // 其他类型消息
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(36));

            parser.doSystemIcon(message.getSystemIconName())
                    .doNewLine()
                    .doEmoji()
                    .doAt(message.getAtNameArray(), atColor);
        }
        // Position markup runs for every type; the flag tells the parser whether this is a
        // position message, and only a position message also gets its icon appended.
        parser.doPos(posColor, message.getChatType() == ChatMessage.POSITION);

        if (message.getChatType() == ChatMessage.POSITION) {
            parser.appendImg(message.getPositionIcon());
        }

        // Html.fromHtml returns a SpannableStringBuilder, so the cast holds and later setSpan
        // calls change the very text that is shown.
        spannable = (Spannable) Html.fromHtml(parser.toString(), mImageGetter, null);

        MessageContentParser.handleLinkStyle(spannable, atColor);

        this.setText(spannable);
    }

    public void onUrlClick(String url, String urlKey) {
        // Does nothing before the first setMessage. The menu flag checks the original content, not
        // the translation, and (?s) lets the match cross line breaks, so content containing
        // #url[a]{normal:b} anywhere gives true.
        if (message != null) {
            final int id = message.getChannelId();
            final long chatId = message.getChatId();
            final boolean showMenu = message.getCommonContent().matches("(?s).*#url\\[(.+?)\\]\\{normal:(.+?)\\}.*");
            ChatSystem.onUrlClickCallUnity(url,urlKey,id,chatId,showMenu);
        }
    }
    public void changeURLColor(boolean isPress, String tag, int start,int end) {
        // A press paints start..end red. A release restores the @ color for tags starting with @,
        // or the default link color otherwise. For @ tags a press also schedules that restore 500
        // ms later on the calling thread's looper, and the restore is skipped if a release has
        // already set isRef.
        if (isPress) {
            isRef = false;
            //这里修改的是超链接点击的颜色
            spannable.setSpan(
                    new ForegroundColorSpan(Color.rgb(255, 68, 68)),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            if (tag.startsWith("@")) {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Bounds are checked against the spannable present when the runnable runs,
                        // which setMessage may have replaced with shorter text.
                        if (!isRef && start >= 0 && end > 0 && end <= spannable.length()) {
                            spannable.setSpan(
                                    new ForegroundColorSpan(Color.parseColor(atColor)),
                                    start,
                                    end,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            );
                            setText(spannable);
                        }
                    }
                }, 500);
            }
        } else {
            isRef = true;
            if (tag.startsWith("@")) {
                spannable.setSpan(
                        new ForegroundColorSpan(Color.parseColor(atColor)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            } else {
                spannable.setSpan(
                        new ForegroundColorSpan(0xFFFCE579),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }
        // Setting the same Spannable again makes the view redraw with the new span.
        setText(spannable);
    }

    /**
     * One drawable instance is shared by every view in translation mode.
     */
    private static LineDrawable lineDrawable = new LineDrawable();

    private static class LineDrawable extends Drawable {
        Paint mPaint = new Paint();
        @Override
        public void draw( Canvas canvas) {
            mPaint.setColor(0xFF000000);
            mPaint.setStrokeWidth(1f);
            // Two 1-pixel lines, black at y 0 and dark gray at y 1, each 1000 long whatever the
            // bounds, form the divider.
            canvas.drawLine(0f,0f,1000f,0f,mPaint);
            mPaint.setColor(0xFF3E4040);
            canvas.drawLine(0f,1f,1000f,1f,mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter( ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because only the two lines are painted and the rest of the bounds stays
            // clear.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
