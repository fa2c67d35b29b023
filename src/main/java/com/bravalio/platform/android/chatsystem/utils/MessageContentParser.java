/*
 * Rewrites a raw chat message into HTML through chained calls, each returning this after changing
 * one kind of markup in mContent; toString gives the result. Emoji codes, #url tags, @mentions and
 * positions become <img>, <a> and <font> tags. The nested classes support rendering:
 * ContentImageGetter loads images into fixed-size wrappers, handleLinkStyle recolors links, and
 * ContentLinkHandler turns taps into calls on CSMessageContent. Because banRawHtml escapes every
 * tag already present, call order matters.
 */
package com.bravalio.platform.android.chatsystem.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageContentParser {
    private String mContent;
    private static final int LINK_COLOR = 0xFFFCE579;

    public MessageContentParser(String content) {
        this.mContent = content;
        // Null content throws here. The full-width colon becomes ':' so that patterns written with
        // ':', such as the one in doPos, also match.
        mContent = mContent.replace("\uff1a", ":");
    }


    @Override
    public String toString() {
        return mContent;
    }

    public MessageContentParser doEmoji() {
        // Example: "hi [#3]" becomes "hi <img ... src=URL >" when EmojiConfig has a URL for 3. An
        // id too large for int, or one with no URL, is left as written.
        Matcher matcher = Pattern.compile("\\[#(\\d+)\\]").matcher(mContent);
        StringBuffer buf = new StringBuffer();
        String s;
        while (matcher.find()) {
            s = "";
            try {
                s = EmojiConfig.getEmojiUrl(Integer.parseInt(matcher.group(1)));
            } catch (NumberFormatException e) {
                ChatSystemUtils.log("Invalid Emoji ID");
            }
            if (!TextUtils.isEmpty(s))
                matcher.appendReplacement(buf, getImgHtml(s));
            else
                matcher.appendReplacement(buf, matcher.group(0));
        }
        matcher.appendTail(buf);
        mContent = buf.toString();
        return this;
    }

    public MessageContentParser doSystemIcon(String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl)) {
            // The icon path is resolved against the resource base URL and placed before the text;
            // a null or empty iconUrl changes nothing.
            String icon = getImgHtml(ChatResources.getResURL() + iconUrl);
            mContent = icon + mContent;
        }
        return this;
    }


    public MessageContentParser doPos(String toColor, boolean isUrl) {
        // Matches text like "K:12 X:300 Y:45". Because $0 is the whole match, it becomes "(K:12
        // X:300 Y:45)" inside a <font> or <u> tag, which doColor then wraps in one more <font>.
        doColor("[A-Z]:\\d+ X:\\d+ Y:\\d+", isUrl ? getFontHtmlWithUnderline(toColor, "($0)") : getFontHtml(toColor, "($0)"), toColor);
        return this;
    }

    public MessageContentParser doUrl() {
        // The form: and normal: variants run before the bare form. Otherwise #url[a]{form:b} would
        // match only as #url[a], leaving {form:b} as plain text.
        replaceLinks("#url\\[([^\\]]+)\\]\\{form:(.+?)\\}", 1, 2);
        replaceLinks("#url\\[([^\\]]+)\\]\\{normal:(.+?)\\}", 1, 2);
        replaceLinks("#url\\[(.+?)\\]", 1, 1);
        return this;
    }

    private void replaceLinks(String regex, int linkGroup, int textGroup) {
        Matcher matcher = Pattern.compile(regex).matcher(mContent);
        StringBuffer buf = new StringBuffer();
        while (matcher.find()) {
            // Only the link is escaped for quotes, since it lands in href. quoteReplacement keeps
            // any $ or \ in either part literal.
            String html = getLinkHtml(escapeAttribute(matcher.group(linkGroup)), matcher.group(textGroup));
            matcher.appendReplacement(buf, Matcher.quoteReplacement(html));
        }
        matcher.appendTail(buf);
        mContent = buf.toString();
    }

    private String escapeAttribute(String value) {
        return value.replace("\"", "&quot;");
    }

    public MessageContentParser doColor(String pattern, String color, String toColor) {
        // replaceAll reads pattern as a regex and $n in the replacement as group references; doPos
        // relies on this for $0.
        mContent = mContent.replaceAll(pattern, getFontHtml(toColor, color));
        return this;
    }

    public MessageContentParser doAt(ArrayList<String> atStringList, String toColor) {
        if (atStringList != null && atStringList.size() > 0) {
            String temp = "";
            ArrayList<String> names = new ArrayList<String>(atStringList);
            Collections.sort(names, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return b.length() - a.length();
                }
            });
            StringBuilder alt = new StringBuilder();
            for (int i = 0; i < names.size(); i++) {
                if (alt.length() > 0)
                    alt.append('|');
                // Pattern.quote makes a name match literally. With names Al and Alice the pattern
                // tries @Alice first, so "@Alice" is linked whole. An empty name adds a bare "@"
                // alternative.
                alt.append(Pattern.quote("@" + names.get(i)));
            }
            // Literal match of every occurrence in one pass, longest name first. The href keeps
            // the leading '@', which handleLinkStyle uses to pick atColor.
            Matcher matcher = Pattern.compile(alt.toString()).matcher(mContent);
            StringBuffer buf = new StringBuffer();
            while (matcher.find()) {
                temp = matcher.group();
                matcher.appendReplacement(buf, Matcher.quoteReplacement(getLinkHtml(escapeAttribute(temp), temp)));
            }
            matcher.appendTail(buf);
            mContent = buf.toString();
        }
        return this;
    }

    public MessageContentParser doNewLine() {
        // Converts the two-character text backslash-n first, then real newline characters, both
        // into <br>.
        mContent = mContent.replaceAll("\\\\n", "<br>");
        mContent = mContent.replaceAll("\\n", "<br>");
        return this;
    }

    public MessageContentParser banRawHtml() {
        // Run this before any step that inserts tags, or those tags become visible text.
        mContent = mContent.replaceAll("<", "&lt;");
        mContent = mContent.replaceAll(">", "&gt;");
        return this;
    }

    public MessageContentParser appendImg(String url) {
        if (TextUtils.isEmpty(url)) {
            return this;
        }
        mContent += getImgHtml(ChatResources.getResURL() + url);
        return this;
    }

    private String getFontHtml(String color, String text) {
        return "<font color=\"" + color + "\">" + text + "</font>";
    }

    private String getFontHtmlWithUnderline(String color, String text) {
        return String.format("<u color=\"%s\">%s</u>", color, text);
    }

    private String getImgHtml(String src) {
        return "<img style=\"vertical-align: middle;\" src=\"" + src + "\" >";
    }

    private String getLinkHtml(String link, String text) {
        return "<a href=\"" + link + "\">" + text + "</a>";
    }

    public static class ContentImageGetter implements Html.ImageGetter {
        /**
         * Default image edge. setImageSize affects only drawables requested after the call.
         */
        private int mSize = ChatSystemUtils.ui2px(50);
        private TextView textView;

        public ContentImageGetter(TextView textView) {
            this.textView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            final ContentImageWrapper contentImageWrapper = new ContentImageWrapper(mSize);
            AsyncImageLoader.getInstance().setDrawableAsync(contentImageWrapper, source);
            textView.setText(textView.getText());
            // Returns the wrapper's current drawable, which stays null unless the loader has
            // already set one.
            return contentImageWrapper.getDrawable();
        }

        public void setImageSize(int imageSizePixels) {
            mSize = imageSizePixels;
        }
    }

    public static class ContentImageWrapper {
        private int mSize;
        private Drawable drawable;
        private Object mTag = null;

        public ContentImageWrapper(int size) {
            mSize = size;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            // Bounds are forced to a square of the wrapper's size, whatever the image's own size.
            // A null drawable throws here.
            drawable.setBounds(0, 0, mSize, mSize);
        }

        public void setTag(Object tag) {
            mTag = tag;
        }

        public Object getTag() {
            return mTag;
        }
    }


    public static class ContentLinkHandler implements View.OnTouchListener {
        public static ContentLinkHandler mHandler;

        /**
         * Lazily created shared instance, with no synchronization.
         */
        public static ContentLinkHandler getInstance() {
            if (mHandler == null)
                mHandler = new ContentLinkHandler();
            return mHandler;
        }

        @Override
        public boolean onTouch(View widget, MotionEvent event) {


            int action = event.getAction();

            try {

                // A widget that is not a CSMessageContent throws here; the catch turns that into a
                // false return.
                CSMessageContent view = (CSMessageContent) widget;


                Spannable spannable = Spannable.Factory.getInstance().newSpannable(view.getText());

                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Maps the touch to a character offset: remove the padding, find the line at
                    // y, then find the offset nearest x on that line.
                    x -= view.getTotalPaddingLeft();
                    y -= view.getTotalPaddingTop();

                    Layout layout = view.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    final URLSpan[] link = spannable.getSpans(off, off, URLSpan.class);
                    // DOWN highlights the link. UP restores it and fires the click with the span
                    // URL and its visible text. Both consume the event; other actions, and touches
                    // off a link, return false.
                    if (link.length > 0) {
                        String title = view.getText().subSequence(spannable.getSpanStart(link[0]), spannable.getSpanEnd(link[0])).toString();
                        if (action == MotionEvent.ACTION_DOWN)
                            view.changeURLColor(true, title, spannable.getSpanStart(link[0]), spannable.getSpanEnd(link[0]));
                        if (action == MotionEvent.ACTION_UP) {
                            view.changeURLColor(false, title, spannable.getSpanStart(link[0]), spannable.getSpanEnd(link[0]));
                            ChatSystemUtils.log("ContentLink: " + link[0].getURL() + " " + title);
                            view.onUrlClick(link[0].getURL(), title);
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public static void handleLinkStyle(Spannable spannable, final String atColor) {
        URLSpan spans[] = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (final URLSpan span : spans) {
            UnderlineSpan ultTemp = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Hrefs that start with '@' come from doAt and take atColor, which
                    // Color.parseColor rejects if it is malformed. Other links use LINK_COLOR.
                    // Underlines are off in both cases.
                    if (span.getURL().startsWith("@")) {
                        ds.setColor(Color.parseColor(atColor));
                    } else
                        ds.setColor(LINK_COLOR);
                    ds.setUnderlineText(false);
                }
            };
            // Layered over the URLSpan's range without removing it, so ContentLinkHandler can
            // still find the URLSpan.
            spannable.setSpan(ultTemp, spannable.getSpanStart(span), spannable.getSpanEnd(span), 0);
        }
    }

}
