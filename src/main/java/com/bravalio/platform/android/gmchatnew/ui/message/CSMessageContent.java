/*
 * Renders one chat message's text as a styled TextView. The constructor applies a per-game font,
 * size and width. setMessage turns the message, or its translation once setTranslationMode has
 * been called, into markup through the MessageContentParser chain, converts it with Html.fromHtml,
 * rewrites [LIn]…[/LIn] markers into indented bullets and styles the links. The resulting
 * Spannable is kept in a field that changeURLColor and the loading-dots Runnable both read and
 * re-apply with setText. Link taps reach the shared ContentLinkHandler touch listener and are
 * routed by onUrlClick according to the URL's prefix.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.gmchatnew.GMChatSystem;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatMessageUtils;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.MessageContentParser;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.XinydLogin;
import com.bravalio.platform.android.utils.XinydUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSMessageContent extends AppCompatTextView {

    /**
     * Last text built by setMessage and parseNestedList. changeURLColor recolors spans on it in
     * place and the dots animation copies it on each tick, so both rely on setMessage having run
     * first.
     */
    private Spannable spannable;
    /**
     * Hex color string that Color.parseColor reads when restoring an @ mention's color;
     * handleLinkStyle also receives it.
     */
    private String atColor = "#2665b2";

    private ChatMessage message;

    /**
     * Set only by setTranslationMode. When true, setMessage shows the translation instead of the
     * message and hides the view unless the translate status is SHOW.
     */
    private boolean tMode = false;

    /**
     * Kept so that setTranslationMode and setMessage can change margins and width on the same
     * params object; setMessage calls requestLayout after changing its width.
     */
    LinearLayout.LayoutParams mLp;

    /**
     * A single static instance serves as the background of every instance put into translation
     * mode.
     */
    private static LineDrawable lineDrawable = new LineDrawable();
    private Handler handler;
    /**
     * Number of dots that updateTextRunnable appends. It cycles 0, 1, 2, 3, 0 because it is taken
     * modulo MAX_DOTS + 1.
     */
    private int dotCount = 0;
    private final int MAX_DOTS = 3;

    public CSMessageContent(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // The defaults set here (wrap-content params, white text, no padding) are then overridden
        // per game ID by the switch. Any ID not listed takes the default branch's link color,
        // 643-unit width and 36-unit size, and gets no custom typeface.
        mLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(mLp);
        setTextColor(Color.WHITE);
        setPadding(0, 0, 0, 0);

        // 不同游戏的样式不同
        switch ((int) Constant.gameID) {
            case 133: // ATLAS_NX
                setLinkTextColor(0xfffce579);
                setMaxWidth(ChatSystemUtils.ui2px(643));
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
                // Fonts are loaded from the assets of Constant.activity, so that activity must
                // already be set when the view is constructed. Typeface.createFromAsset runs again
                // for each new instance.
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/everlegion_font.ttf"));
                setPadding(0, 0, 0, 0);
                setIncludeFontPadding(false);
                break;
            case 138: // GT
                setMaxWidth(XinydUtils.getPXWidth(Constant.activity, 1140));
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
                break;
            case 144: // GDT
            case 168: // GCJHJY
            case 173: // GLHJY
            case 174: // LWLL
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(30));
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/dino_font.ttf"));
                break;
            case 170: // GREENGO
                int ggTextMaxWidth = 700;
                setMaxWidth(ChatSystemUtils.ui2px(ggTextMaxWidth));
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(40));
				setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
                break;
            case 175: // ZHLS
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(40));
                setMaxWidth(ChatSystemUtils.ui2px(700));
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/PoetsenOne-Regular.ttf"));
                break;
            case 176: // SMSY
				setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
				setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/police_head.otf"));
                setMaxWidth(ChatSystemUtils.ui2px(630));
				break;
            default:

                setLinkTextColor(0xfffce579);
                setMaxWidth(ChatSystemUtils.ui2px(643));
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
                break;
        }

        // Link taps are detected by the shared ContentLinkHandler touch listener. setMessage still
        // installs LinkMovementMethod after each setText.
        setOnTouchListener(MessageContentParser.ContentLinkHandler.getInstance());
    }

    /**
     * Must be called before setMessage, because setMessage reads tMode to pick the text. For the
     * listed game IDs only the margins are cleared. For all other IDs it adds the two-line
     * separator background, a 15-unit top margin and 10-unit top padding, so the translation sits
     * below a rule.
     */
    public void setTranslationMode() {
        this.tMode = true;
        if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 141 || Constant.gameID == 169 ||
                Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 133 || Constant.gameID == 170 ||
                Constant.gameID == 173 || Constant.gameID == 174 || Constant.gameID == 175) {
            mLp.setMargins(0, 0, 0, 0);
        } else {
            setBackground(lineDrawable);
            mLp.setMargins(0, ChatSystemUtils.ui2px(15), 0, 0);
            setPadding(0, ChatSystemUtils.ui2px(10), 0, 0);
        }
    }

    /**
     * Field initializers run after the superclass constructor and before initView, so both objects
     * exist by the first setMessage. The tag handler captures Constant.activity at that moment.
     */
    private MessageContentParser.ContentImageGetter mImageGetter = new MessageContentParser.ContentImageGetter(this);
    private MessageContentParser.ContentTagHandler mTagHandler = new MessageContentParser.ContentTagHandler(Constant.activity);

    public void setMessage(ChatMessage message) {
        this.message = message;

        // For these IDs the width is narrowed in steps: 988 by default, 856 when getShowSolved is
        // not -1, and 687 for JUDGEMENT. The later check wins when both apply.
        if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
            setMaxWidth(ChatSystemUtils.ui2px(988));
            if (message.getShowSolved() != -1) {
                setMaxWidth(ChatSystemUtils.ui2px(856));
            }
            if (message.getMsgType() == MsgType.JUDGEMENT) {
                setMaxWidth(ChatSystemUtils.ui2px(687));
            }
        }
        
        if (Constant.gameID == 174) {  // LWLL
            setMaxWidth(ChatSystemUtils.ui2px(730));
        }

        // The direction is chosen from the original message text, even when the translation is
        // what gets displayed.
        if (ChatSystemUtils.containsArabic(message.getMessage())) {
            setTextDirection(TEXT_DIRECTION_RTL);
        } else {
            setTextDirection(TEXT_DIRECTION_LTR);
        }

        String msg = message.getMessage();
        MsgType msgType = message.getMsgType();

        // 评价消息占满宽度
        if (msgType == MsgType.JUDGEMENT) {
            // Judgement messages stretch to the parent's width and every other type wraps its
            // content. WRAP_CONTENT is set explicitly because mLp keeps its last value across
            // setMessage calls.
            mLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            mLp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        requestLayout();

        if (tMode) {
            // When the translation is not in the SHOW state, the view is hidden and nothing else
            // is updated.
            if (this.message.getTranslateStatus() != CSMessageTranslateButton.SHOW) {
                setVisibility(GONE);
                return;
            } else {
                setVisibility(VISIBLE);
                msg = message.getTranslation();
            }
        }

        MessageContentParser parser = new MessageContentParser(msg);

        // The chained results are discarded and parser.toString is read later, so these steps work
        // by changing the parser's own state, in the order written.
        parser.banRawHtml().doNewLine().doEmoji().doUrl().doImage().doGiftbagId().doBold().doTaskList();

        // set color
        if (this.message.isFromUser()) {
            if (Constant.gameID == 138) {
                setTextColor(0xfff8f9fc);
            } else if (Constant.gameID == 170 || Constant.gameID == 175) {
                setTextColor(Color.WHITE);
            } else {
                setTextColor(ChatConst.userBubble.getTextColor());
            }
        } else {
            // Only messages not from the user get special-symbol replacement, and it runs before
            // doColor.
            parser.replaceSpecialSymbols();
            if (Constant.gameID == 138) {
                if (tMode) {
                    setTextColor(0xff997dce);
                } else {
                    setTextColor(0xff69657b);
                }
            } else if (Constant.gameID == 170) {
                if (tMode) {
                    setTextColor(0xffce7daf);
                } else {
                    setTextColor(0xff7a657b);
                }
            } else if (Constant.gameID == 175) {
                if (tMode) {
                    setTextColor(0xffe69463);
                } else {
                    setTextColor(0xff7a657b);
                }
            } else {
                setTextColor(ChatConst.gmbubble.getTextColor());
            }
        }

        parser.doColor();

        // Html.fromHtml resolves images through mImageGetter and unknown tags through mTagHandler.
        // The cast that follows assumes the result implements Spannable.
        Spanned spanned = Html.fromHtml(parser.toString(), mImageGetter, mTagHandler);

        // 处理列表嵌套层级
        spannable = (Spannable) spanned;
        // parseNestedList may replace the spannable field with a new builder, so the link styling
        // below reads the field after this call.
        parseNestedList(spannable);

        // style the link text
        MessageContentParser.handleLinkStyle(spannable, atColor, this.message.isFromUser());

        setText(spannable);
        setMovementMethod(LinkMovementMethod.getInstance());

        // 加载动画
        if (msgType == MsgType.AI_TEMP_TEXT) {
            // AI_TEMP_TEXT messages start the dots loop. Any other type cancels a loop left over
            // from an earlier message, because the handler and the runnable persist across
            // setMessage calls.
            loadingAnimator();
        } else {
            if (handler != null) {
                handler.removeCallbacks(updateTextRunnable);
            }
        }
    }

    /**
     * Cancels pending dot updates. The handler is created lazily by loadingAnimator, so it may
     * still be null here.
     */
    public void stopAnimation() {
        if (handler != null) {
            handler.removeCallbacks(updateTextRunnable);
        }
    }

    private Runnable updateTextRunnable = new Runnable() {
        @Override
        public void run() {
            // dotCount steps 0→1→2→3→0. With dotCount 2, the displayed text is the spannable
            // followed by "..". The dots are added to a copy, so the spannable field itself never
            // grows.
            dotCount = (dotCount + 1) % (MAX_DOTS + 1);
            SpannableStringBuilder dots = new SpannableStringBuilder(spannable);
            for (int i = 0; i < dotCount; i++) {
                dots.append('.');
            }
            setText(dots);

            XinydUtils.logE("=======updateTextRunnable=======");
            // Reschedules itself every 500 ms until removeCallbacks is called from setMessage or
            // stopAnimation.
            handler.postDelayed(this, 500);
        }
    };

    private void loadingAnimator() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Removing pending callbacks first stops a second call from queuing two loops, which would
        // double the tick rate.
        handler.removeCallbacks(updateTextRunnable);
        handler.post(updateTextRunnable);
    }

    /**
     * Set to true on release in changeURLColor so that a pending @ color restore skips its work.
     */
    private boolean isRef = false;
    /**
     * Levels 1 to 3 use fixed indents of 5, 15 and 25 UI units. Any other level uses five units
     * times the level, with a level of 0 treated as 1.
     */
    private int indentForLevel(int level) {
        switch (level) {
            case 1:
                return ChatSystemUtils.ui2px(5);
            case 2:
                return ChatSystemUtils.ui2px(15);
            case 3:
                return ChatSystemUtils.ui2px(25);
        }
        return ChatSystemUtils.ui2px(5) * Math.max(1, level);
    }

    /**
     * 处理层级列表
     */
    public void parseNestedList(Spannable spanned) {
        // 1. 拿到可编辑的 SpannableStringBuilder
        SpannableStringBuilder builder;
        // When Html.fromHtml already produced a SpannableStringBuilder, the edits happen on that
        // object in place; otherwise they go to a copy.
        if (spanned instanceof SpannableStringBuilder) {
            builder = (SpannableStringBuilder) spanned;
        } else {
            builder = new SpannableStringBuilder(spanned);
        }

        /*
         * 2. 正则：匹配闭合标签 [LI#] … [/LI#]（可跨行）
         *    DOTALL 让 `.` 也能匹配换行
         *    group(1): 开标签全文 "[LI1]"
         *    group(2): 等级数字 "1"
         *    group(3): 内容
         *    group(4): 闭标签全文 "[/LI1]"
         */
        Pattern liPattern = Pattern.compile(
                "(\\[LI(\\d)\\])(.*?)(\\[/LI\\d\\])",
                Pattern.DOTALL
        );
        Matcher m = liPattern.matcher(builder);

        // 3. 先收集所有匹配的位置信息（倒序替换，防止字符下标错位）
        class Item {
            int openStart, openEnd, closeStart, closeEnd;
            int contentLen;
            int level;
        }
        List<Item> list = new ArrayList<>();
        // All matches are recorded before any edit, because changing the text under an active
        // Matcher would shift the positions of later matches.
        while (m.find()) {
            Item it = new Item();
            it.openStart   = m.start(1);
            it.openEnd     = m.end(1);
            it.closeStart  = m.start(4);
            it.closeEnd    = m.end(4);
            it.contentLen  = m.group(3).length();
            // The pattern captures a single digit, so parseInt cannot fail and the level is always
            // 0 to 9.
            it.level       = Integer.parseInt(m.group(2));
            list.add(it);
        }

        // 4. 倒序处理，替换开标签为 "• "，删除闭标签，并设置 LeadingMarginSpan
        for (int i = list.size() - 1; i >= 0; i--) {
            Item it = list.get(i);
            int indentPx = indentForLevel(it.level);
            // a) 把 "[LIx]" 替换为 "• "
            builder.replace(it.openStart, it.openEnd, "• ");
            // Example with "[LI1]abc[/LI1]": the open tag spans 0..5 and the close tag 8..14.
            // Replacing five characters with two gives delta -3, the close tag is then deleted at
            // 5..11, and the margin span covers 0..5, which is "• abc".
            int delta = 2 - (it.openEnd - it.openStart);

            // b) 删除 "[/LIx]"
            builder.delete(it.closeStart + delta, it.closeEnd + delta);

            // c) 计算新 spanStart/spanEnd
            int spanStart = it.openStart;
            // The span covers the two-character bullet plus the content, whose length was captured
            // before any edits.
            int spanEnd   = spanStart + 2 + it.contentLen;

            // d) 设置缩进：首行 indentPx，其余行再多缩进 20
            builder.setSpan(
                    new LeadingMarginSpan.Standard(
                            indentPx,
                            indentPx + ChatSystemUtils.ui2px(20)
                    ),
                    spanStart, spanEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        // When a copy was edited, it becomes the field, so the link styling and later color
        // changes work on the bulleted text.
        if (builder != spanned) {
            spannable = builder;
        }
    }

    /**
     * Routes a tapped link by its prefix. form: opens a filled-in form page, goto: jumps inside
     * the game, image: and video: open the browser, and anything else opens with the login status
     * attached. Any exception on the way, such as a non-numeric user ID reaching encrypt, is
     * logged and the tap goes no further.
     */
    public void onUrlClick(final String urlPart, final String text) {
        XinydUtils.logE("url -> " + urlPart + ", des: " + text);

        try {
            if (urlPart.startsWith("form:")) {

                String formUrl = urlPart.substring("form:".length());
                // 支持表单提交时，自定义填充参数
                XinydUtils.logE("{game_id} -> " + Constant.gameID);
                XinydUtils.logE("{lang} -> " + Constant.language);
                XinydUtils.logE("{uid} -> " + encrypt(Constant.currentUser.getUserID(), 12351351));
                XinydUtils.logE("{orig_uid} -> " + Constant.currentUser.getUserID());
                XinydUtils.logE("{player_id} -> " + encrypt(Constant.currentPlayerID, 3575942651L));
                XinydUtils.logE("{channel} -> " + ChatConst.channel);
                XinydUtils.logE("{server_id} -> " + ChatConst.serverId);
                // Each {placeholder} in the form URL is filled by a plain string replace. uid and
                // player_id pass through encrypt, time is seconds since the epoch, and price_info
                // is URL-encoded as UTF-8.
                formUrl = formUrl.replace("{game_id}", Constant.gameID + "")
                        .replace("{lang}", Constant.language)
                        .replace("{time}", System.currentTimeMillis() / 1000 + "")
                        .replace("{uid}", encrypt(Constant.currentUser.getUserID(), 12351351))
                        .replace("{orig_uid}", Constant.currentUser.getUserID())
                        .replace("{player_id}", encrypt(Constant.currentPlayerID, 3575942651L))
                        .replace("{channel}", ChatConst.channel)
                        .replace("{server_id}", ChatConst.serverId)
                        .replace("{source}", "gm")
                        .replace("{workorder_sign}", XinydUtils.md5(Constant.currentUser.getUserID() + "_workorder"))
                        .replace("{price_info}", URLEncoder.encode(ChatConst.getPriceInfo().toString(), "UTF-8"));

                XinydUtils.logD("formUrl: " + formUrl);

                Xinyd.openMafiaForumActivity("", formUrl, new XinydInterface.onCloseMafiaForumActivityListener() {
                    @Override
                    public void onClosed() {
                        // Closing the form page triggers ChatMessageUtils.pullMockMessage. Jump
                        // requests from the page are ignored.
                        ChatMessageUtils.pullMockMessage();
                    }

                    @Override
                    public void onJumpTo(String s) {

                    }
                });
                return;
            } else if (urlPart.startsWith("goto:")) {
                String destination = urlPart.substring("goto:".length());
                GMChatSystem.jumpToGame("goto", -1, destination);
                return;
            } else if (urlPart.startsWith("image:") || urlPart.startsWith("video:")) {
                // Both prefixes are six characters long, so stripping by the length of "video:"
                // also removes "image:".
                Xinyd.openBrowser(urlPart.substring("video:".length()));
                return;
            }
            XinydLogin.openUrlWithLoginStatus(urlPart);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * 监听TextView连接被点击时设置其字体的颜色
     * @param isSelected 是否正在被按下
     * @param span 需要修改的连接标签
     * @param start 连接开始位置
     * @param end 连接结束位置
     */
    public void changeURLColor(boolean isSelected, final String span, final int start, final int end) {
        // On press the link gets CLICK_COLOR and isRef is cleared. On release isRef is set and the
        // normal color for that kind of link is restored. Both paths end with setText so that the
        // view redraws.
        if (isSelected) {
            isRef = false;
            // 修改点击后连接颜色
            spannable.setSpan(new ForegroundColorSpan(MessageContentParser.CLICK_COLOR), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // @ 颜色延时500ms后恢复
            if (span.startsWith("@")) {
                // An @ link reverts to atColor after 500 ms unless a release came first. The
                // bounds check covers the text having changed in the meantime. The Handler binds
                // to the looper of the calling thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isRef && start >= 0 && end > 0 && end <= spannable.length()) {
                            spannable.setSpan(new ForegroundColorSpan(Color.parseColor(atColor)), start, end,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            setText(spannable);
                        }
                    }
                }, 500);
            }

        } else {
            isRef = true;

            if (span.startsWith("@")) {
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor(atColor)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (Constant.gameID == 176 && this.message.isFromUser()) {
                spannable.setSpan(new ForegroundColorSpan(0xff264064), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannable.setSpan(new ForegroundColorSpan(MessageContentParser.LINK_COLOR), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        setText(spannable);
    }


    /**
     * XORs the numeric ID with the given key and returns the result in decimal; for example, ID
     * "5" with key 3 gives "6". Long.valueOf throws NumberFormatException for a null or
     * non-numeric ID.
     */
    private static String encrypt(String id, long l) {
        long eid = l ^ Long.valueOf(id);
        return String.valueOf(eid);
    }

    /**
     * Separator drawn as the translation background. It draws a black line at y=0 and a dark grey
     * line at y=1; for game 176 both lines are light blue.
     */
    private static class LineDrawable extends Drawable {

        Paint mPaint;

        public  LineDrawable() {
            mPaint = new Paint();
        }


        @Override
        public void draw(@NonNull Canvas canvas) {
            if (Constant.gameID == 176) {
                mPaint.setColor(0xffddecff);
            } else {
                mPaint.setColor(Color.BLACK);
            }
            mPaint.setStrokeWidth(1);
            // The line length comes from getPXWidth for 1140, not from getBounds, so it does not
            // follow the view's width.
            canvas.drawLine(0, 0, XinydUtils.getPXWidth(Constant.activity, 1140), 0, mPaint);


            if (Constant.gameID == 176) {
                mPaint.setColor(0xffddecff);
            } else {
                mPaint.setColor(0xff3e4040);
            }

            canvas.drawLine(0, 1, XinydUtils.getPXWidth(Constant.activity, 1140), 1, mPaint);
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
            // Reported as translucent because only two rows are painted and the rest stays
            // transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
