/*
 * Rewrites the message text in place, one step at a time. Each do* step runs a regex or literal
 * replace on mContent and returns this, so callers chain the steps and read the result with
 * toString. Order matters because later patterns see the HTML that earlier steps produced. The
 * static members style and handle the spans that Html.fromHtml builds from that HTML: link
 * colours, images and touches on links.
 */
package com.bravalio.platform.android.gmchatnew.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Editable;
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

import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageContent;

import org.xml.sax.XMLReader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a customer-service message's markup into HTML for Html.fromHtml: "[#id]" emoji,
 * "#url[href]{text}" and "#url[href]" links (href "form:", "goto:", "image:", "video:" or a URL),
 * "#img[url]" pictures, "#giftbag[id]{text}" gift bag links, "**bold**", "[ ]"/"[x]" task boxes
 * and "#color[#RRGGBB]{text}". "[LIn]...[/LIn]" list markers pass through for
 * CSMessageContent.parseNestedList.
 */
public class MessageContentParser {
    /**
     * Opaque ARGB colours; LINK_COLOR paints links in messages the player did not send.
     */
    public static int LINK_COLOR = 0xFF2F7BE5;
    public static int CLICK_COLOR = 0xFF8A5CF5;

    private String mContent;

    public MessageContentParser(String content) {
        // A null message becomes empty, so every step can call String methods on it.
        mContent = content == null ? "" : content;
    }

    @Override
    public String toString() {
        return mContent;
    }

    /** Escapes '<' and '>', so it runs before any step that adds tags. */
    public MessageContentParser banRawHtml() {
        mContent = mContent.replace("<", "&lt;").replace(">", "&gt;");
        return this;
    }

    public MessageContentParser doNewLine() {
        // Both the two-character text backslash-n and a real line feed become <br>.
        mContent = mContent.replace("\\n", "<br>").replace("\n", "<br>");
        return this;
    }

    /** Unknown ids keep their text. */
    public MessageContentParser doEmoji() {
        // At most nine digits, so parseInt never overflows: the largest id, 999999999, is below
        // 2147483647.
        Matcher matcher = Pattern.compile("\\[#(\\d{1,9})\\]").matcher(mContent);
        StringBuffer buf = new StringBuffer();
        while (matcher.find()) {
            String url = EmojiConfig.getEmojiUrl(Integer.parseInt(matcher.group(1)));
            // quoteReplacement keeps dollar signs and backslashes in a URL from being read as
            // group references. When EmojiConfig gives no URL, the whole match, e.g. "[#7]", is
            // put back unchanged.
            matcher.appendReplacement(buf, Matcher.quoteReplacement(TextUtils.isEmpty(url) ? matcher.group(0) : imgHtml(url)));
        }
        matcher.appendTail(buf);
        mContent = buf.toString();
        return this;
    }

    public MessageContentParser doUrl() {
        replace("#url\\[([^\\]]+)\\]\\{(.+?)\\}", "<a href=\"$1\">$2</a>");
        replace("#url\\[(.+?)\\]", "<a href=\"$1\">$1</a>");
        return this;
    }

    public MessageContentParser doImage() {
        // The group reference sits inside the img tag too, so "#img[p.png]" becomes a link to
        // image:p.png wrapping <img src="p.png">.
        replace("#img\\[(.+?)\\]", "<a href=\"image:$1\">" + imgHtml("$1") + "</a>");
        return this;
    }

    public MessageContentParser doGiftbagId() {
        // Only numeric ids match: "#giftbag[12]{Gift}" becomes a link to goto:giftbag_12 reading
        // Gift.
        replace("#giftbag\\[(\\d+)\\]\\{(.+?)\\}", "<a href=\"goto:giftbag_$1\">$2</a>");
        return this;
    }

    public MessageContentParser doBold() {
        // Non-greedy, so "**a** and **b**" gives two bold runs, not one that spans " and ".
        replace("\\*\\*(.+?)\\*\\*", "<b>$1</b>");
        return this;
    }

    /** "[ ]" and "[x]" become empty and ticked boxes. */
    public MessageContentParser doTaskList() {
        mContent = mContent.replace("[ ]", "\u2610").replace("[x]", "\u2611");
        return this;
    }

    /** Entities the server escaped twice ("&amp;nbsp;") are shown as what they stand for. */
    public MessageContentParser replaceSpecialSymbols() {
        mContent = mContent.replace("&amp;nbsp;", "&nbsp;").replace("&amp;amp;", "&amp;");
        return this;
    }

    public MessageContentParser doColor() {
        // Only '#' plus six hex digits matches: "#color[#FF0000]{hi}" becomes a red font tag,
        // while "#color[red]{hi}" stays as written.
        replace("#color\\[(#[0-9a-fA-F]{6})\\]\\{(.+?)\\}", "<font color=\"$1\">$2</font>");
        return this;
    }

    private void replace(String regex, String html) {
        // $1 and $2 in html refer to the regex groups.
        mContent = Pattern.compile(regex).matcher(mContent).replaceAll(html);
    }

    private static String imgHtml(String src) {
        return "<img src=\"" + src + "\">";
    }

    /** Link colours: the player's own links in the bubble's text colour family, others in LINK_COLOR. */
    public static void handleLinkStyle(Spannable spannable, String atColor, final boolean fromUser) {
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            // Each URLSpan gets an extra UnderlineSpan over the same range, so the URLSpan still
            // carries the href and this span sets the look.
            spannable.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    if (!fromUser) {
                        ds.setColor(LINK_COLOR);
                    }
                    ds.setUnderlineText(true);
                }
            }, spannable.getSpanStart(span), spannable.getSpanEnd(span), 0);
        }
    }

    /** Loads the pictures of the text (emoji) by URL and redraws the text when one arrives. */
    public static class ContentImageGetter implements Html.ImageGetter {
        /**
         * Default edge size of new images. setImageSize affects only later getDrawable calls,
         * since each wrapper takes its size when it is made.
         */
        private int mSize = ChatSystemUtils.ui2px(50);
        private final TextView textView;

        public ContentImageGetter(TextView textView) {
            this.textView = textView;
        }

        public void setImageSize(int size) {
            mSize = size;
        }

        @Override
        public Drawable getDrawable(String source) {
            // A wrapper of edge mSize is returned at once while AsyncImageLoader fills it by URL.
            com.bravalio.platform.android.chatsystem.utils.MessageContentParser.ContentImageWrapper wrapper =
                    new com.bravalio.platform.android.chatsystem.utils.MessageContentParser.ContentImageWrapper(mSize);
            AsyncImageLoader.getInstance().setDrawableAsync(wrapper, source);
            textView.setText(textView.getText());
            return wrapper.getDrawable();
        }
    }

    /** Tags Html.fromHtml does not know are dropped with their markup. */
    public static class ContentTagHandler implements Html.TagHandler {
        public ContentTagHandler(Activity activity) {
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        }
    }

    /** Colours a link while pressed and hands its href to the message view on release. */
    public static class ContentLinkHandler implements View.OnTouchListener {
        private static ContentLinkHandler mHandler;

        public static ContentLinkHandler getInstance() {
            if (mHandler == null) {
                mHandler = new ContentLinkHandler();
            }
            return mHandler;
        }

        @Override
        public boolean onTouch(View widget, MotionEvent event) {
            int action = event.getAction();
            // Only presses and releases on a CSMessageContent are handled. MOVE, CANCEL and other
            // actions return false.
            if (!(widget instanceof CSMessageContent) || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP)) {
                return false;
            }
            CSMessageContent view = (CSMessageContent) widget;
            Layout layout = view.getLayout();
            if (layout == null || !(view.getText() instanceof Spannable)) {
                return false;
            }
            Spannable spannable = (Spannable) view.getText();
            int x = (int) event.getX() - view.getTotalPaddingLeft();
            int y = (int) event.getY() - view.getTotalPaddingTop();
            // The touch point, shifted by the padding, is mapped to a line and then to a character
            // offset in that line.
            int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // A zero-length range at off returns the spans covering that character; only the first
            // is used.
            URLSpan[] link = spannable.getSpans(off, off, URLSpan.class);
            if (link.length == 0) {
                return false;
            }
            int start = spannable.getSpanStart(link[0]);
            int end = spannable.getSpanEnd(link[0]);
            String title = spannable.subSequence(start, end).toString();
            // DOWN passes true and UP passes false for the link's range. Only UP then hands the
            // href and the link text to onUrlClick.
            view.changeURLColor(action == MotionEvent.ACTION_DOWN, title, start, end);
            if (action == MotionEvent.ACTION_UP) {
                view.onUrlClick(link[0].getURL(), title);
            }
            // True only when the touch hit a link, which consumes the event.
            return true;
        }
    }
}
