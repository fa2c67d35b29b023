/*
 * Shows a fixed-size header, 807 by 100 ui units, for the channel list. Its text comes from the
 * localized "channel_title" message and is drawn centered over a local background drawable. All
 * setup happens in the constructor.
 */
package com.bravalio.platform.android.chatsystem.widget.channelView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSChannelTitleTextView extends AppCompatTextView {
    private Activity mActivity;
    private Context mContext;

    public CSChannelTitleTextView(Context context) {
        super(context);
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException.
        mActivity = (Activity) context;
        mContext = context;
        initView();
    }

    private void initView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(807), ChatSystemUtils.ui2px(100));
        layoutParams.setMargins(ChatSystemUtils.ui2px(21), ChatSystemUtils.ui2px(18), 0, ChatSystemUtils.ui2px(12));
        setLayoutParams(layoutParams);
        setBackgroundColor(Color.rgb(67, 60, 51));
        setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_channel_title_bg"));
        setText(ChatSystemUtils.getMessage("channel_title"));
        setShadowLayer(1, 5, 5, 0xFF000000);
        setTextColor(Color.rgb(234, 219, 154));
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(46));

        // Zero padding lets the centered text use the full 100-unit height.
        setPadding(0, 0, 0, 0);
    }
}
