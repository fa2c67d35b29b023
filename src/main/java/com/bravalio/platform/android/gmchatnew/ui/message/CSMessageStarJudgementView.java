/*
 * Draws five tappable star characters and lets each message be rated once. setChatMessage binds a
 * message and colours the stars from its stored score. A tap calls rate, which returns early if no
 * message is bound or the message already has a score. Otherwise it stores the score on the
 * message, sends it with the message id through NetWorkRequestUtils.sendFeedback, and recolours
 * the stars. Because the score is kept on the message object, a recycled view rebound to a rated
 * message shows that rating and rejects new taps.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.NetWorkRequestUtils;

/**
 * Five stars under a JUDGEMENT message (default look, 127/140/178; the skins only change the
 * colours). One rating per message: the stars up to the tapped one light up and the score goes
 * to the server as the message's feedback result.
 */
public class CSMessageStarJudgementView extends MessageStarJudgementView {
    private static final int STARS = 5;
    private final TextView[] stars = new TextView[STARS];
    private final int onColor;
    private final int offColor;
    private ChatMessage mMessage;

    public CSMessageStarJudgementView(Context context) {
        // Default colours; subclasses pass their own through the protected constructor.
        this(context, 0xFFFFB300, 0xFFBDBDBD);
    }

    protected CSMessageStarJudgementView(Context context, int onColor, int offColor) {
        super(context);
        this.onColor = onColor;
        this.offColor = offColor;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(100)));
        for (int i = 0; i < STARS; i++) {
            // Captured per star: the star at index i rates i + 1, so index 0 gives 1 and index 4
            // gives 5.
            final int score = i + 1;
            stars[i] = new TextView(context);
            stars[i].setText("\u2605");
            stars[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(70));
            stars[i].setPadding(ChatSystemUtils.ui2px(10), 0, ChatSystemUtils.ui2px(10), 0);
            stars[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rate(score);
                }
            });
            addView(stars[i]);
        }
    }

    private void rate(int score) {
        // A score above 0 means the message is already rated, so at most one score per message
        // object reaches the server.
        if (mMessage == null || mMessage.getStarScore() > 0) {
            return;
        }
        // The score is stored before the request is sent, so a second quick tap is already turned
        // away by the check above.
        mMessage.setStarScore(score);
        NetWorkRequestUtils.sendFeedback(mMessage.getMsgId(), score);
        showScore(score);
    }

    private void showScore(int score) {
        for (int i = 0; i < STARS; i++) {
            // Stars with an index below the score are on. Score 3 lights indices 0–2 and greys
            // 3–4, and score 0 greys all five.
            stars[i].setTextColor(i < score ? onColor : offColor);
        }
    }

    @Override
    public void setChatMessage(ChatMessage chatMessage) {
        mMessage = chatMessage;
        showScore(chatMessage.getStarScore());
    }
}
