/*
 * Text view that renders one chat message as HTML. MessageContentParser rewrites the raw text into
 * markup, and Html.fromHtml turns that into styled text. Each img tag is fetched through
 * CSContentImageGetter, which loads drawables asynchronously into ImageWrapper holders. In
 * translation mode the same view instead shows the translated text under a two-line divider, or
 * hides itself. Colours for coordinates and mentions come from the message's chat bubble when one
 * is found, and fall back to fixed defaults otherwise.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EmojiConfig;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSMessageContent extends AppCompatTextView {

    private Context mContext;

    private CSContentImageGetter mImageGetter;

    /**
     * Static, so one drawable instance is shared as the background of every view in translation
     * mode.
     */
    private static LineDrawable lineDrawable = new LineDrawable();

    LinearLayout.LayoutParams mLp;

    /**
     * Set by setTranslationMode. No method clears it, so the view keeps the translation role once
     * switched.
     */
    private boolean tMode = false;

    public CSMessageContent(Context context) {
        super(context);

        mContext = context;
        mImageGetter = new CSContentImageGetter(this);

        initView();
    }

    private void initView() {
        mLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(mLp);

        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        setTextColor(0xFF000000);
        setMaxWidth(ChatSystemUtils.ui2px(643));

        setPadding(0, 0, 0, 0);
    }

    /**
     * Call this before setMessage so that tMode is honoured. The margins edit mLp in place.
     */
    public void setTranslationMode() {
        tMode = true;

        setBackground(lineDrawable);

        mLp.setMargins(0, ChatSystemUtils.ui2px(15), 0, 0);
        setPadding(0, ChatSystemUtils.ui2px(10), 0, 0);
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
        String content = message.getCommonContent();

        if (tMode) {
            // The translation is shown only when the message's translate status equals 3 and the
            // global translation toggle is on. Otherwise the view hides and skips parsing.
            if (this.message.getTranslateStatus() == 3 && ChatSystemStatus.getShowTranslation()) {
                setVisibility(VISIBLE);
                content = message.getTranslation();
            } else {
                setVisibility(GONE);
                return;
            }
        }

        ChatBubble chatBubble = ChatResources.getChatBubble(message.getChatBubbleId());

        // Reset to black on every call, so a colour from an earlier bubble does not carry over.
        setTextColor(0xFF000000);

        String posColor = "#000bb0";
        String aiteColor = "#2665b2";

        if (chatBubble != null) {
            posColor = chatBubble.getPosColor();
            aiteColor = chatBubble.getAtColor();
            setTextColor(Color.parseColor(chatBubble.getTextColor()));
        }

        // 匹配 content

        // 替换 emoji tag and pos tag

        MessageContentParser parser = new MessageContentParser(content);

        // For chat type 0, banRawHtml runs first so that the text's own < and > become entities.
        // If it ran after doEmoji or doColor, it would also escape the tags those steps add. Other
        // types keep any markup already in the content and prepend a system icon.
        if (message.getChatType() == 0) {
            parser
                    .banRawHtml()
                    .doEmoji()
                    .doNewLine()
                    .doColor("#url\\[(.+?)\\]", "$1", "#fce579")
                    .doAt(message.getAtNameArray(), aiteColor)
                    .toString();
        } else {
            parser
                    .doSystemIcon(message.getSystemIconName())
                    .doNewLine()
                    .doEmoji()
                    .doAt(message.getAtNameArray(), aiteColor)
                    .toString();
        }

        // Type 9 underlines coordinates and appends the position icon.
        parser.doPos(posColor, message.getChatType() == 9);

        if (message.getChatType() == 9) {
            parser.appendImg(message.getPositionIcon());
        }

        // Images inside the markup are resolved through mImageGetter while Html.fromHtml builds
        // the text.
        setText(Html.fromHtml(parser.toString(), mImageGetter, null));
    }

    private static class LineDrawable extends Drawable {

        Paint mPaint = new Paint();

        @Override
        public void draw(@NonNull Canvas canvas) {
            mPaint.setColor(0xFF000000);
            mPaint.setStrokeWidth(1);
            // Draws two 1 px lines across the top, black at y 0 and dark grey at y 1, each a fixed
            // 1000 px long whatever the bounds.
            canvas.drawLine(0,0,1000,0, mPaint);

            mPaint.setColor(0xFF3E4040);
            canvas.drawLine(0,1,1000,1, mPaint);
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
            return PixelFormat.TRANSLUCENT;
        }
    }

    private ChatMessage message;

    private static class MessageContentParser {

        private String mContent;

        public MessageContentParser(String content) {
            mContent = content;
            // The full-width colon is changed to ':' so that text like "X：12" still matches the
            // coordinate patterns in doPos.
            mContent = mContent.replace("：", ":");
        }

        @Override
        public String toString() {
            return mContent;
        }

        public MessageContentParser doEmoji() {
            // "[#12]" yields id 12. An empty URL, or a digit run too long for int (which throws
            // NumberFormatException), leaves the original tag text in place.
            String regex = "\\[#(\\d+)\\]";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(mContent);
            StringBuffer sb = new StringBuffer();

            while (matcher.find()) {
                String url = "";
                try {
                    int eid = Integer.parseInt(matcher.group(1));
                    url = EmojiConfig.getEmojiUrl(eid);
                } catch (NumberFormatException e) {
                    ChatSystemUtils.log("Invalid Emoji ID");
                }

                if (!TextUtils.isEmpty(url)) {
                    matcher.appendReplacement(sb, getImgHtml(url));
                } else {
                    matcher.appendReplacement(sb, matcher.group(0));
                }
            }

            matcher.appendTail(sb);

            mContent = sb.toString();

            return this;
        }

        public MessageContentParser doSystemIcon(String iconName) {
            if (!TextUtils.isEmpty(iconName)) {
                mContent = getImgHtml(ChatResources.getResURL() + iconName) + mContent;
            }

            return this;
        }

        public MessageContentParser doPos(String color, boolean useUnderline) {
            String replacement = "";

            if (useUnderline) {
                // $0 is the whole match. Passed through doColor, "S:1 X:2 Y:3" becomes an outer
                // font tag around this replacement, which wraps "(S:1 X:2 Y:3)" in a font or
                // underline tag.
                replacement = getFontHtmlWithUnderline(color, "($0)");
            } else {
                replacement = getFontHtml(color, "($0)");
            }


            // 战盟使用下划线

            doColor("C:\\d+ X:\\d+ Y:\\d+", replacement, color);
            doColor("S:\\d+ X:\\d+ Y:\\d+", replacement, color);

            return this;
        }

        /**
         * replacement may use group references such as $1, because it goes through
         * String.replaceAll. The colour is inserted into that same replacement string.
         */
        public MessageContentParser doColor(String regex, String replacement, String color) {
            mContent = mContent.replaceAll(regex, getFontHtml(color, replacement));

            return this;
        }

        public MessageContentParser doAt(ArrayList<String> aitedNameList, String color) {
            if (aitedNameList != null && aitedNameList.size() > 0) {
                for (int i = 0; i < aitedNameList.size(); i++) {
                    // Every occurrence of "@name" is wrapped, using plain, non-regex replacement.
                    String name = "@" + aitedNameList.get(i);
                    mContent = mContent.replace(name, getFontHtml(color, name));
                }
            }

            return this;
        }

        public MessageContentParser doNewLine() {
            // The first pass turns the two-character sequence backslash-n into a break; the second
            // turns real newline characters into breaks.
            mContent = mContent.replaceAll("\\\\n", "<br>");
            mContent = mContent.replaceAll("\\n", "<br>");
            return this;
        }

        public MessageContentParser banRawHtml() {
            mContent = mContent.replaceAll("<", "&lt;");
            mContent = mContent.replaceAll(">", "&gt;");
            return this;
        }

        public MessageContentParser appendImg(String url) {
            if (TextUtils.isEmpty(url)) {
                return this;
            }

            mContent = mContent + getImgHtml(ChatResources.getResURL() + url);

            return this;
        }

        private String getFontHtml(String color, String text) {
            return "<font color=\"" + color + "\">" + text + "</font>";
        }

        private String getFontHtmlWithUnderline(String color, String text) {
            return String.format("<u color=\"%s\">%s</u>", color, text);
        }

        private String getImgHtml(String url) {
            return "<img src=\"" + url + "\" >";
        }
    }

    /**
     * Holder for an image drawable. getDrawable returns null until setDrawable runs, and
     * setDrawable forces the bounds to an mSize square.
     */
    public static class ImageWrapper {
        private Drawable drawable;
        private int mSize;
        private Object mTag = null;

        public ImageWrapper(int size) {
            mSize = size;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            this.drawable.setBounds(0,0, mSize, mSize);
        }

        public void setTag(Object tag) {
            this.mTag = tag;
        }

        public Object getTag() {
            return this.mTag;
        }
    }

    public static class CSContentImageGetter implements Html.ImageGetter {

        private TextView textView;

        /**
         * 50 UI units by default. setImageSize affects only later getDrawable calls.
         */
        private int mSize = ChatSystemUtils.ui2px(50);

        public CSContentImageGetter(TextView textView) {
            this.textView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            // A fresh wrapper is created for each img source found by Html.fromHtml.
            ImageWrapper wrapper = new ImageWrapper(mSize);
            AsyncImageLoader.getInstance().setDrawableAsync(wrapper, source);

            // 在这里刷新样式
            textView.setText(textView.getText());

            // Returns whatever the loader has placed in the wrapper by this point, which may still
            // be null.
            return wrapper.getDrawable();
        }

        public void setImageSize(int size) {
            mSize = size;
        }
    }
}
