/*
 * Renders the quoted part of a reply as a clickable text strip. setMessage reads the message's
 * RefMessage and resolves its text: share types get it from ShareMsgConfig, all others from the
 * RefMessage itself. It then styles the view for Constant.gameID and sets the text to the author
 * name followed by the parsed HTML content. The nested RefBgDrawable paints the background from
 * the width and height fields that setMessage stores, so setMessage must run before the strip is
 * drawn. A click asks MsgListViewModel to scroll to the quoted message.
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
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.model.message.RefMessage;
import com.bravalio.platform.android.gmchatnew.model.message.ShareMessage;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.MessageContentParser;
import com.bravalio.platform.android.gmchatnew.utils.ShareMsgConfig;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

/**
 * 回复消息的ref部分
 */
public class CSMessageRefView extends AppCompatTextView implements View.OnClickListener {

    /**
     * Name prefix carrying its colour and size spans; it is rebuilt on every setMessage and
     * concatenated in front of the parsed content.
     */
    private SpannableString text;
    private Context mContext;
    /**
     * Created on the first setMessage and then reused; each later call only overwrites its
     * colours.
     */
    private RefBgDrawable bgDrawable;
    /**
     * Same object handed to setLayoutParams, so margins set on it later in the same branch change
     * this view's actual layout params.
     */
    private LinearLayout.LayoutParams mLp;
    private RefMessage mRefMessage;
    /**
     * Displayed author: ChatConst.getAvatarName() when the quoted message came from the user,
     * otherwise the literal "GM".
     */
    private String name;
    /**
     * Unscaled sizes chosen per game in setMessage. Both the layout params and RefBgDrawable.draw
     * pass them through ChatSystemUtils.ui2px, so the painted area matches the view size, e.g. 617
     * by 53 for games 169, 93 and 97.
     */
    private int refer_bg_width;
    private int refer_bg_height;

    private long originalChatId;

    private MessageContentParser.ContentImageGetter mImageGetter; //图片
    private MessageContentParser parser; //消息解析

    public CSMessageRefView(Context context) {
        super(context);
        mContext = context;

        // Passed to Html.fromHtml to supply drawables for image tags in the quoted content; its
        // size is set once here, not per message.
        mImageGetter = new MessageContentParser.ContentImageGetter(this);
        mImageGetter.setImageSize(ChatSystemUtils.ui2px(40));
        // Registered before any message is set, which is why onClick checks for a null
        // mRefMessage.
        setOnClickListener(this);
    }

    /**
     * 根据被引用的消息设置显示内容和样式
     * @param message
     */
    public void setMessage(ChatMessage message) {
        mRefMessage = message.getRefMessage();
        originalChatId = message.getMsgId();
        // Hidden when nothing is quoted or when the quoted chat id is in
        // MsgListViewModel.recalledMsgIds; returning early leaves the previous text and style in
        // place but invisible.
        if (mRefMessage == null || MsgListViewModel.recalledMsgIds.contains(mRefMessage.getRefChatId())) {
            setVisibility(GONE);
            return;
        }
        MsgType refMsgType = mRefMessage.getRefMsgType();
        String refContent;
        // Share messages carry only a share id, so their display text is looked up in
        // ShareMsgConfig by type and id; a quote whose share entry is gone is hidden rather than
        // shown empty.
        switch (refMsgType) {
            case SHARE_ACTIVITY:
            case SHARE_GIFTBAG:
            case SHARE_HELP_CENTER:
            case SHARE_INFO_CENTER:
                ShareMessage shareResByMessage = ShareMsgConfig.getShareResByMessage(refMsgType, mRefMessage.getRefShareId());
                if (shareResByMessage != null) {
                    refContent = shareResByMessage.getContent();
                } else {
                    //引用的分享消息的配置已经不存在
                    setVisibility(GONE);
                    return;
                }
                break;
            default:
                // Every other type quotes the content stored on the RefMessage.
                refContent = mRefMessage.getContent();
                break;

        }
        // Reached only once refContent is set, so a view hidden for an earlier message becomes
        // visible again when reused.
        setVisibility(VISIBLE);

        // Each branch applies a full style set (size, line limit, padding, colours, background,
        // name prefix, content) because the view may be reused; any game id not listed takes the
        // default branch.
        switch (Constant.gameID) {
            case 169:
            case 93:
            case 97:
                refer_bg_width = 617;
                refer_bg_height = 53;
                mLp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(refer_bg_width), ChatSystemUtils.ui2px(refer_bg_height));
                setLayoutParams(mLp);
                // Single line with an end ellipsis, so a long quote is cut off instead of
                // overflowing the fixed-height strip.
                setSingleLine();
                setEllipsize(TextUtils.TruncateAt.END);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(38));
                setGravity(Gravity.CENTER_VERTICAL);
                setPadding(ChatSystemUtils.ui2px(20),0,ChatSystemUtils.ui2px(20),0);
                setTextColor(0xffcfcecf);
                if(bgDrawable == null) {
                    bgDrawable = new RefBgDrawable();
                }
                bgDrawable.setColor("#5C5C5C","#2E2E2E");
                setBackground(bgDrawable);
                name = mRefMessage.isFromUser() ? ChatConst.getAvatarName() : "GM";
                // The prefix is the name plus three spaces; the spans cover name.length() + 2
                // characters, e.g. "GM   " (5 chars) is styled on "GM  " and its last space stays
                // plain.
                text = new SpannableString(name + "   ");
                //name加蓝色
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#3AB3DF")),0, name.length() + 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new AbsoluteSizeSpan(ChatSystemUtils.ui2px(34)),0, name.length() + 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // doEmoji runs on the raw content before toString() is fed to Html.fromHtml, so
                // the parser's output is treated as HTML markup.
                parser = new MessageContentParser(refContent);
                parser.doEmoji();
                // TextUtils.concat keeps the spans of both parts, so the styled name and any HTML
                // formatting or images end up in one CharSequence.
                setText(
                        TextUtils.concat(this.text,
                                new SpannableString(android.text.Html.fromHtml(parser.toString(), mImageGetter, null))));
                // Takes effect because mLp is the object already set as layout params; these games
                // also get a top margin, while the other styled branches set only a bottom one.
                mLp.setMargins(0,ChatSystemUtils.ui2px(10),0,ChatSystemUtils.ui2px(15));
                break;
            case 138:
                refer_bg_width = 1212;
                refer_bg_height = 80;
                mLp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(refer_bg_width), ChatSystemUtils.ui2px(refer_bg_height));
                setLayoutParams(mLp);
                setSingleLine();
                setEllipsize(TextUtils.TruncateAt.END);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
                setGravity(Gravity.CENTER_VERTICAL);
                setPadding(ChatSystemUtils.ui2px(20),0,ChatSystemUtils.ui2px(20),0);
                // The font is loaded from Constant.activity's assets on every setMessage call, so
                // Constant.activity must be set before a quote is shown for this game.
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(),"fonts/hollywood.otf"));
                setTextColor(0xffcac8c8);
                if(bgDrawable == null) {
                    bgDrawable = new RefBgDrawable();
                }
                bgDrawable.setColor("#EAEAEA","#F8F8F8");
                setBackground(bgDrawable);
                name = mRefMessage.isFromUser() ? ChatConst.getAvatarName() : "GM";
                // With " : " the span end name.length() + 2 covers the name, the space and the
                // colon, e.g. "GM : " is styled on "GM :" and only the trailing space stays plain.
                text = new SpannableString(name + " : ");
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#9f9f9f")),0, name.length()+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                parser = new MessageContentParser(refContent);
                parser.doEmoji();
                setText(
                        TextUtils.concat(this.text,
                                new SpannableString(android.text.Html.fromHtml(parser.toString(), mImageGetter, null))));
                mLp.setMargins(0,0,0,ChatSystemUtils.ui2px(15));
                break;
            case 170:
            case 175:
                refer_bg_width = 720;
                refer_bg_height = 80;
                mLp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(refer_bg_width), ChatSystemUtils.ui2px(refer_bg_height));
                setLayoutParams(mLp);
                setSingleLine();
                setEllipsize(TextUtils.TruncateAt.END);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
                setGravity(Gravity.CENTER_VERTICAL);
                setPadding(ChatSystemUtils.ui2px(20),0,ChatSystemUtils.ui2px(20),0);
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(),"fonts/hollywood.otf"));
                setTextColor(0xffc4b8c5);
                if(bgDrawable == null) {
                    bgDrawable = new RefBgDrawable();
                }
                bgDrawable.setColor("#E9E5EA","#F8F8F8");
                setBackground(bgDrawable);
                name = mRefMessage.isFromUser() ? ChatConst.getAvatarName() : "GM";
                text = new SpannableString(name + " : ");
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#ada0ae")),0, name.length()+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                parser = new MessageContentParser(refContent);
                parser.doEmoji();
                setText(
                        TextUtils.concat(this.text,
                                new SpannableString(android.text.Html.fromHtml(parser.toString(), mImageGetter, null))));
                mLp.setMargins(0,0,0,ChatSystemUtils.ui2px(15));
                break;
            case 174:
                refer_bg_width = 640;
                refer_bg_height = 107;
                mLp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(refer_bg_width), ChatSystemUtils.ui2px(refer_bg_height));
                setLayoutParams(mLp);
                // Two lines are allowed before ellipsizing, filling the taller 107-unit strip.
                setMaxLines(2);
                setEllipsize(TextUtils.TruncateAt.END);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
                setGravity(Gravity.CENTER_VERTICAL);
                setPadding(ChatSystemUtils.ui2px(10),0,ChatSystemUtils.ui2px(10),0);
                setTextColor(0xffb3b3b3);
                if(bgDrawable == null) {
                    bgDrawable = new RefBgDrawable();
                }
                // An empty accent colour makes RefBgDrawable skip the left strip and fill the
                // whole width with the background colour.
                bgDrawable.setColor("","#666157");
                setBackground(bgDrawable);
                name = mRefMessage.isFromUser() ? ChatConst.getAvatarName() : "GM";
                // No spans are added here, so the name takes the view's own text colour and size.
                text = new SpannableString(name + " : ");
                parser = new MessageContentParser(refContent);
                parser.doEmoji();
                setText(
                        TextUtils.concat(this.text,
                                new SpannableString(android.text.Html.fromHtml(parser.toString(), mImageGetter, null))));
                mLp.setMargins(0,0,0,ChatSystemUtils.ui2px(15));
                break;
            case 141:
                refer_bg_width = 636;
                refer_bg_height = 95;
                mLp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(refer_bg_width), ChatSystemUtils.ui2px(refer_bg_height));
                setLayoutParams(mLp);
                setMaxLines(2);
                setEllipsize(TextUtils.TruncateAt.END);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
                setGravity(Gravity.CENTER_VERTICAL);
                setPadding(ChatSystemUtils.ui2px(10),0,ChatSystemUtils.ui2px(10),0);
                setTextColor(0xff676767);
                if(bgDrawable == null) {
                    bgDrawable = new RefBgDrawable();
                }
                bgDrawable.setColor("","#C2B8A6");
                setBackground(bgDrawable);
                name = mRefMessage.isFromUser() ? ChatConst.getAvatarName() : "GM";
                // The newline pushes the content to the second of the two allowed lines; the spans
                // stop before it, covering the name and " :" only.
                text = new SpannableString(name + " :\n");
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#4E4E4E")),0, name.length()+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new AbsoluteSizeSpan(ChatSystemUtils.ui2px(34)),0, name.length()+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                parser = new MessageContentParser(refContent);
                parser.doEmoji();
                setText(
                        TextUtils.concat(this.text,
                                new SpannableString(android.text.Html.fromHtml(parser.toString(), mImageGetter, null))));
                mLp.setMargins(0,0,0,ChatSystemUtils.ui2px(15));
                break;
            case 176:
                refer_bg_width = 629;
                refer_bg_height = 60;
                mLp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(refer_bg_width), ChatSystemUtils.ui2px(refer_bg_height));
                setLayoutParams(mLp);
                setSingleLine();
                setEllipsize(TextUtils.TruncateAt.END);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
                setGravity(Gravity.CENTER_VERTICAL);
                setPadding(ChatSystemUtils.ui2px(20),0,ChatSystemUtils.ui2px(20),0);
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(),"fonts/police_head.otf"));
                setTextColor(0xff7194c2);
                if(bgDrawable == null) {
                    bgDrawable = new RefBgDrawable();
                }
                bgDrawable.setColor("","#C1D4EC");
                // A positive radius switches RefBgDrawable to a single rounded rectangle in the
                // background colour, with no accent strip.
                bgDrawable.setCornerRadius(ChatSystemUtils.ui2px(20));
                setBackground(bgDrawable);
                name = mRefMessage.isFromUser() ? ChatConst.getAvatarName() : "GM";
                text = new SpannableString(name + " : ");
                parser = new MessageContentParser(refContent);
                parser.doEmoji();
                setText(
                        TextUtils.concat(this.text,
                                new SpannableString(android.text.Html.fromHtml(parser.toString(), mImageGetter, null))));
                // setCompoundDrawables uses the drawable's existing bounds, so they are set first;
                // the arrow goes on the right, and none is shown if the local drawable is not
                // found.
                Drawable drawable2 = ChatSystemUtils.getLocalDrawable("pw_gm_reference_up_arrow");
                if(drawable2 != null) {
                    drawable2.setBounds(0, 0, ChatSystemUtils.ui2px(32), ChatSystemUtils.ui2px(34));
                    setCompoundDrawables(null,null,drawable2,null);
                    setCompoundDrawablePadding(ChatSystemUtils.ui2px(25));
                }
                mLp.setMargins(0,0,0,ChatSystemUtils.ui2px(15));
                break;
            default:
                refer_bg_width = 629;
                refer_bg_height = 60;
                mLp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(refer_bg_width), ChatSystemUtils.ui2px(refer_bg_height));
                setLayoutParams(mLp);
                setSingleLine();
                setEllipsize(TextUtils.TruncateAt.END);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
                setGravity(Gravity.CENTER_VERTICAL);
                setPadding(ChatSystemUtils.ui2px(20),0,ChatSystemUtils.ui2px(20),0);
                setTextColor(0xff3c3c3c);
                if(bgDrawable == null) {
                    bgDrawable = new RefBgDrawable();
                }
                // Color.parseColor also accepts eight-digit #AARRGGBB strings, so both of these
                // colours carry their own alpha.
                bgDrawable.setColor("#33000000","#1E000000");
                setBackground(bgDrawable);
                name = mRefMessage.isFromUser() ? ChatConst.getAvatarName() : "GM";
                text = new SpannableString(name + " : ");
                //name加蓝色
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#000bb0")),0, name.length()+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                parser = new MessageContentParser(refContent);
                parser.doEmoji();
                setText(
                        TextUtils.concat(this.text,
                                new SpannableString(android.text.Html.fromHtml(parser.toString(), mImageGetter, null))));
                break;
        }
    }

    /**
     * 跳转至回复的原消息
     * @param view
     */
    @Override
    public void onClick(View view) {
        // A click can arrive before setMessage has run; in that case nothing is quoted and the tap
        // does nothing.
        if (mRefMessage == null) return;
        // Scrolls the message list to the quoted message by its chat id.
        MsgListViewModel.scrollToMsgId(mRefMessage.getRefChatId());
    }

    /**
     * Background sized to the outer view's refer_bg_width and refer_bg_height rather than to
     * getBounds(), with an optional accent strip along the left edge.
     */
    private class RefBgDrawable extends Drawable {

        /**
         * decColor is the strip colour (null or empty for none); bgColor fills the rest. Both must
         * be strings Color.parseColor accepts, or draw throws IllegalArgumentException.
         */
        private String decColor,bgColor;
        /**
         * Zero selects the square-corner path in draw; any positive value selects the rounded
         * path.
         */
        private float cornerRadius = 0;
        private Paint mPaint;
        public RefBgDrawable() {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
        }

        public void setColor(String decColor, String bgColor) {
            this.decColor = decColor;
            this.bgColor = bgColor;
        }

        public void setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
        }

        @Override
        public void draw(Canvas canvas) {
            // Read from the outer fields on every draw, so the painted size follows the style last
            // chosen in setMessage.
            int width = ChatSystemUtils.ui2px(refer_bg_width);
            int height = ChatSystemUtils.ui2px(refer_bg_height);

            // Rounded mode returns early after one rounded rectangle, so no accent strip is drawn.
            if (cornerRadius > 0) {
                mPaint.setColor(Color.parseColor(bgColor));
                canvas.drawRoundRect(0,0,width,height,cornerRadius,cornerRadius,mPaint);
                return;
            }

            // The strip is ui2px(9) wide and spans the full height.
            if (decColor != null && !decColor.isEmpty()) {
                mPaint.setColor(Color.parseColor(decColor));
                canvas.drawRect(0,0,ChatSystemUtils.ui2px(9),height, mPaint);
            }

            mPaint.setColor(Color.parseColor(bgColor));
            int left = 0;
            // The fill starts where the strip ends so the two never overlap; without a strip it
            // starts at 0.
            if (decColor != null && !decColor.isEmpty()) {
                left = ChatSystemUtils.ui2px(9);
            }
            canvas.drawRect(left,0,width,height, mPaint);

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
            // Reported as translucent because the colours may carry alpha and rounded corners
            // leave pixels uncovered.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
