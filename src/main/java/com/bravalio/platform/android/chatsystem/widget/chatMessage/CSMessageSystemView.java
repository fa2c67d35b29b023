package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.MessageContentParser;

public class CSMessageSystemView extends AppCompatTextView {

    // Owned by this instance
    private MessageContentParser.ContentImageGetter mImageGetter;

    public CSMessageSystemView(Context context) {
        super(context);
        // Each instance creates its own getter with itself and an image size of 52.
        if (mImageGetter == null) {
            mImageGetter = new MessageContentParser.ContentImageGetter(this);
            mImageGetter.setImageSize(52);
        }
        initView();
    }

    public void initView() {
        // Placed below the time view (id 6)
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, ChatSystemViewID.CS_CHAT_MESSAGE_TIME_ID);
        setLayoutParams(lp);

        setGravity(Gravity.CENTER);
        setTextColor(0xFF492A23);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        setPadding(0, ChatSystemUtils.ui2px(20), 0 ,ChatSystemUtils.ui2px(20));
    }

    /**
     * A null message leaves the current text. The optional icon goes first, as an img tag pointing
     * at the resource URL plus the icon name. The common content follows. That content is parsed
     * as HTML, so any tags and entities in it take effect.
     */
    public void setMessage(ChatMessage message) {
        if (message == null) {
            return;
        }
        String total = "";

        String iconName = message.getSystemIconName();
        if (!TextUtils.isEmpty(iconName)) {
            total += "<img src=\"" + ChatResources.getResURL() + iconName + "\" >";
        }
        total += message.getCommonContent();

        Spanned spanned = Html.fromHtml(total, mImageGetter, null);
        setText(spanned);
    }
}
