/*
 * Renders the chat input's send button in one of four looks chosen by a ChatInputStatus: the plain
 * icon, the icon with a greyed background, a text label, or a remotely loaded icon beside a label.
 * While a cooldown runs, it shows the remaining seconds and stays disabled. setStatus and
 * updateCountDown hand off to each other. setStatus defers to updateCountDown when the status has
 * a positive countdown, and updateCountDown returns to setStatus once the countdown drops below
 * zero. The two EventBus listeners registered in the constructor drive the cooldown and do nothing
 * until setStatus has stored a status.
 */
package com.bravalio.platform.android.chatsystem.widget.chatInput.inputView;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.ChatInputStatus;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class CSChatInputSendButton extends RelativeLayout implements View.OnClickListener {
    private Context mContext;

    ImageView iconView;
    TextView textView;
    /**
     * Set only through setDisabled. While true, onClick returns early and the background is drawn
     * in greyscale.
     */
    private boolean mDisabled;

    /**
     * The last status passed to setStatus, or the one startCountDown later fills with a cooldown.
     * It is null until setStatus first runs, which makes both event handlers no-ops.
     */
    private ChatInputStatus inputStatus;

    public CSChatInputSendButton(Context context) {
        super(context);
        mContext = context;
        initView();
        initChildView();
        setOnClickListener(this);

        // Each UPDATE_COUNTDOWN_TEXT event re-renders from the stored status. The remaining
        // seconds are read from ChatInputStatus and are not kept by this view.
        EventBus.getDefault().registerListener(EventCode.UPDATE_COUNTDOWN_TEXT, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                XinydUtils.logE("====UPDATE_COUNTDOWN_TEXT====");
                updateCountDown();
            }
        });

        // Begins a cooldown taken from the current channel's message cooldown; startCountDown
        // lists the cases where nothing happens.
        EventBus.getDefault().registerListener(EventCode.START_COUNTDOWN_TEXT, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                startCountDown();
            }
        });
    }

    private void initView() {
        int width = ChatSystemUtils.ui2px(200);
        int height = ChatSystemUtils.ui2px(84);
        LinearLayout.LayoutParams lButtonImage = new LinearLayout.LayoutParams(width, height);
        lButtonImage.setMargins(0, 0, 0, ChatSystemUtils.ui2px(28));
        setLayoutParams(lButtonImage);

        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER);
        setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_red_btn_bg"));

        setSoundEffectsEnabled(false);
    }

    private void initChildView() {
        iconView = new ImageView(mContext);
        // The icon is a fixed square centred in the button. The text view added after it stays
        // hidden until a text look or a countdown is shown.
        RelativeLayout.LayoutParams lButtonImage = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(62), ChatSystemUtils.ui2px(62));
        lButtonImage.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconView.setLayoutParams(lButtonImage);

        iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_input_send_btn"));
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iconView);

        textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(GONE);
        addView(textView);
    }

    /**
     * A positive countdown takes priority over the status type. For example, countdown 5 with type
     * TEXT goes to updateCountDown and shows "5s" disabled instead of the send text.
     */
    public void setStatus(ChatInputStatus status) {
        inputStatus = status;
        if (status.getCountDown() > 0) {
            updateCountDown();
            return;
        }

        switch (status.getType()) {
            // DISABLE keeps the send icon visible but greys the background and blocks clicks.
            case ChatInputStatus.DISABLE: {
                iconView.setVisibility(VISIBLE);
                textView.setVisibility(GONE);
                setDisabled(true);
                break;
            }
            case ChatInputStatus.TEXT: {
                iconView.setVisibility(GONE);
                textView.setVisibility(VISIBLE);
                // The fixed width gives fitTextSize a bounded box to shrink long labels into.
                // Clearing compound drawables removes any icon left by an earlier ICON_TEXT
                // status.
                textView.getLayoutParams().width = ChatSystemUtils.ui2px(158);
                textView.setCompoundDrawables(null, null, null, null);
                setDisabled(false);

                textView.setTextColor(0xFFFFFFFF);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(40));
                textView.setText(status.getSendText());
                fitTextSize();
                break;
            }
            // ICON_TEXT uses a wrapping width so the text view can hold the loaded left icon, its
            // padding and the label.
            case ChatInputStatus.ICON_TEXT: {
                iconView.setVisibility(GONE);
                textView.setVisibility(VISIBLE);
                textView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                setDisabled(false);
                // The icon URL is the resource base URL followed by the status's icon name, and
                // the image is sized to 56 units.
                AsyncImageLoader.getInstance().setTextViewLeftDrawable(textView, ChatResources.getResURL() + status.getSendIcon(), ChatSystemUtils.ui2px(56));
                textView.setCompoundDrawablePadding(ChatSystemUtils.ui2px(10));

                textView.setTextColor(0xFFFBE579);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
                textView.setText(status.getSendText());
                fitTextSize();
                break;
            }
            // Any other type falls back to the enabled plain send icon.
            default: {
                iconView.setVisibility(VISIBLE);
                textView.setVisibility(GONE);
                setDisabled(false);
                break;
            }
        }
    }

    /**
     * Disabling puts a zero-saturation colour matrix on the background drawable, turning it grey,
     * and enabling replaces that filter. Only the background is filtered, so the icon and text
     * keep their own colours.
     */
    public void setDisabled(boolean disabled) {
        mDisabled = disabled;
        if (disabled) {
            ColorMatrix grayMatrix = new ColorMatrix();
            grayMatrix.setSaturation(0.0F);
            getBackground().setColorFilter(new ColorMatrixColorFilter(grayMatrix));
        } else {
            getBackground().setColorFilter(new ColorFilter());
        }
    }

    @Override
    public void onClick(View v) {
        // mDisabled covers both the DISABLE type and a running countdown, so clicks during a
        // cooldown are dropped.
        if(mDisabled) {
            return;
        }

        // The "send" callback runs first, then USER_SEND_MESSAGE is posted with a null payload.
        ChatSystem.onButtonClickCallUnity("send");
        EventBus.getDefault().postMessage(EventCode.USER_SEND_MESSAGE, null);
    }

    /**
     * Shrinks the label step by step until its lines fit a 40-unit height. On each pre-draw pass,
     * the line height (font bottom minus top) is multiplied by the line count. If the result is
     * over the limit, the size drops by 2 px and the draw is cancelled, so the next pass measures
     * again. For example, two lines totalling 90 px against a 60 px limit lose 2 px and are
     * checked again.
     */
    private void fitTextSize() {
        textView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Paint textPaint = textView.getPaint();
                float textHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
                float textLineNum = textView.getLineCount(); //获取行数
                float textAllHeight = textHeight * textLineNum;
                float viewHeight = ChatSystemUtils.ui2px(40);
                if (textAllHeight > viewHeight) {
                    int temp = (int)textView.getTextSize();
                    temp -= 2;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, temp);
                } else {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return false;
            }
        });
    }

    /**
     * Proceeds only with a current channel, a stored status and a channel cooldown above zero;
     * otherwise the button is left as it is. The cooldown is copied into the status, which then
     * starts counting. The redraw happens at once, so the first value appears without waiting for
     * an update event.
     */
    private void startCountDown() {
        ChatChannel curChannel = ChatChannelUtils.getCurChannel();
        if (curChannel == null || inputStatus == null) {
            return;
        }

        if (curChannel.getMsgCd() <= 0) {
            return;
        }

        inputStatus.setMsgCd(curChannel.getMsgCd());
        inputStatus.startCountDown();
        updateCountDown();
    }

    /**
     * A negative countdown means the cooldown is over, so the look for the status type is
     * restored. Zero or more shows the remaining seconds, so 0 still reads "0s" disabled.
     * setStatus only calls back here for a positive value, so the two never loop.
     */
    private void updateCountDown() {
        if (inputStatus == null) {
            return;
        }

        if (inputStatus.getCountDown() < 0) {
            setStatus(inputStatus);
        } else {
            iconView.setVisibility(GONE);
            textView.setVisibility(VISIBLE);
            textView.getLayoutParams().width = ChatSystemUtils.ui2px(158);
            textView.setCompoundDrawables(null, null, null, null);
            setDisabled(true);

            textView.setTextColor(0xFFFFFFFF);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(40));
            textView.setText(inputStatus.getCountDown() + "s");
            fitTextSize();
        }
    }
}
