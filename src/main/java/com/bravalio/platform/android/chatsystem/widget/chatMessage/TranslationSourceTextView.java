/*
 * Shows a chat message's original, pre-translation text beneath its bubble. The text is visible
 * only when a source exists and the message's translate status equals
 * CSMessageTranslateButton.SHOW. Size, colour, maximum width and text direction are set once at
 * construction. setMessage binds the text and takes the colour from the message's chat bubble
 * resource, if the message has one.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class TranslationSourceTextView extends AppCompatTextView {

    private LinearLayout.LayoutParams mLp;

    public TranslationSourceTextView(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        mLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(mLp);

        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(30));

        setTextColor(0xff492a23);

        setMaxWidth(ChatSystemUtils.ui2px(643));

        // The 3 px top padding is in raw pixels, not converted through ui2px.
        setPadding(0, 3, 0, 0);

        // Right-to-left direction applies only to the "ar_SA" language; equals throws if
        // Constant.language is null.
        if (Constant.language.equals("ar_SA")) {
            setTextDirection(TEXT_DIRECTION_RTL);
        }
    }

    public void setMessage(ChatMessage message) {
        String source = message.getTranslationSource();
        // The text is cleared as well as hidden, so a reused view drops the previous message's
        // source.
        if (TextUtils.isEmpty(source) || message.getTranslateStatus() != CSMessageTranslateButton.SHOW) {
            setText("");
            setVisibility(GONE);
        } else {
            setText(source);
            setVisibility(VISIBLE);

            ChatBubble chatBubble = ChatResources.getChatBubble(message.getChatBubbleId());
            // The default colour is set first, so a message without a bubble does not keep a
            // previous bubble's colour. Color.parseColor throws IllegalArgumentException for an
            // unparsable trlColor.
            setTextColor(0xff492a23);
            if (chatBubble != null) {
                setTextColor(Color.parseColor(chatBubble.getTrlColor()));
            }
        }
    }

}
