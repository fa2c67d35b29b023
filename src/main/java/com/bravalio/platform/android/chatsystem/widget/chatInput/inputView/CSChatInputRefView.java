/*
 * Strip above the input that shows a quoted message. It holds a bold black "name: " prefix, then
 * the message content rendered from HTML with emoji images, on one line that is cut with an
 * ellipsis. The strip stays hidden until setRefChatMessage gets a message, and hides again when
 * given null. The close button does not hide the view directly; it clears the reference through
 * ChatInputManager.setRefChatMessage(null). InputRefBgDrawable draws the text background as a
 * darker left bar followed by a lighter band.
 */
package com.bravalio.platform.android.chatsystem.widget.chatInput.inputView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravalio.platform.android.chatsystem.ChatInputManager;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.MessageContentParser;

public class CSChatInputRefView extends RelativeLayout {

    private ImageView closeBtn;
    private TextView textView;

    private ChatMessage message;

    /**
     * Loads the images referenced by the rendered HTML at 40 ui units into textView.
     */
    private MessageContentParser.ContentImageGetter mImageGetter;
    private Context mContext;

    public CSChatInputRefView(Context context) {
        super(context);
        mContext = context;
        initView();
        initEvents();
    }

    private void initView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(83));
        setLayoutParams(layoutParams);
        setBackgroundColor(Color.rgb(160, 145, 125));
        setVisibility(View.GONE);

        textView = new TextView(mContext);
        textView.setTextColor(0xff3c3c3c);
        textView.setBackground(new InputRefBgDrawable());
        // The text box is 1050 by 70 ui units. Its right padding of 70 keeps the text clear of the
        // close button, which is aligned to the right.
        LayoutParams textLayoutParams = new LayoutParams(ChatSystemUtils.ui2px(1050), ChatSystemUtils.ui2px(70));
        textLayoutParams.setMargins(ChatSystemUtils.ui2px(15), 0, 0, 0);
        textView.setLayoutParams(textLayoutParams);
        textView.setPadding(ChatSystemUtils.ui2px(30), 0, ChatSystemUtils.ui2px(70), 0);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        addView(textView);

        mImageGetter = new MessageContentParser.ContentImageGetter(textView);
        mImageGetter.setImageSize(ChatSystemUtils.ui2px(40));

        closeBtn = new ImageView(mContext);
        LayoutParams closeBtnLayoutParams = new LayoutParams(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(40));
        closeBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtnLayoutParams.setMargins(0, ChatSystemUtils.ui2px(15), ChatSystemUtils.ui2px(30), 0);
        closeBtn.setLayoutParams(closeBtnLayoutParams);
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
                ChatInputManager.setRefChatMessage(null);
            }
        });
    }

    /**
     * Null hides the strip and leaves the previous text and message in place. Any other message
     * shows the strip and rebuilds the text.
     */
    public void setRefChatMessage(ChatMessage message) {
        if (message == null) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);

        this.message = message;

        String content = message.getCommonContent();
        String nameTitle = message.getNameTitle();
        SpannableString nameSS = new SpannableString(nameTitle + ": ");
        // Both spans cover the name plus ": ", hence length + 2. For "Ann" that is 0 to 5.
        nameSS.setSpan(new ForegroundColorSpan(0xff000000), 0, nameTitle.length() + 2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameSS.setSpan(new StyleSpan(Typeface.BOLD), 0, nameTitle.length() + 2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        MessageContentParser parser = new MessageContentParser(content);
        // Raw HTML is banned only for NORMAL messages; other chat types keep their markup. Emoji
        // codes are then converted for every message type.
        if (message.getChatType() == ChatMessage.NORMAL) {
            parser.banRawHtml();
        }
        parser.doEmoji();

        // The parser's output is read as HTML, and mImageGetter resolves its images before the
        // name prefix is put in front.
        SpannableString contentSS = new SpannableString(Html.fromHtml(parser.toString(), mImageGetter, null));
        textView.setText(TextUtils.concat(nameSS, contentSS));
    }

    /**
     * Draws fixed rectangles in ui units that match textView's 1050 by 70 size, whatever bounds it
     * is given.
     */
    private class InputRefBgDrawable extends Drawable {
        private Paint mPaint = new Paint();
        public InputRefBgDrawable () {

        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // A 10-unit darker bar on the left, then a fainter fill from 10 to 1050 units.
            mPaint.setColor(0x31030303);
            canvas.drawRect(0, 0, ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(70), mPaint);
            mPaint.setColor(0x10030303);
            canvas.drawRect(ChatSystemUtils.ui2px(10), 0, ChatSystemUtils.ui2px(1050), ChatSystemUtils.ui2px(70), mPaint);

        }

        @Override
        public void setAlpha(int i) {
            mPaint.setAlpha(i);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because both fills have partial alpha.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
