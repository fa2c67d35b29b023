/*
 * A text banner stays hidden until a SHOW_CHANNEL_LOADING_VIEW event arrives. When the event
 * carries a non-empty "content" string, the banner shows that text. Any other event payload hides
 * it.
 */
package com.bravalio.platform.android.chatsystem.widget.channelView;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;

import org.json.JSONObject;

public class CSChannelLoadingView extends AppCompatTextView {


    public CSChannelLoadingView(Context context) {
        super(context);

        initView();
        initListener();
    }

    private void initView() {
        setBackgroundColor(0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(807), LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ChatSystemUtils.ui2px(21), ChatSystemUtils.ui2px(18), 0, 0);
        setLayoutParams(layoutParams);
        setTextColor(Color.rgb(232, 149, 30));
        setShadowLayer(1, 5, 5, 0xFF000000);
        setMinimumHeight(ChatSystemUtils.ui2px(80));
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));

        setPadding(0,0, 0, 0);

        // The banner starts hidden and stays hidden until an event carries text.
        setVisibility(View.GONE);
    }

    private void initListener() {
        EventBus.getDefault().registerListener(EventCode.SHOW_CHANNEL_LOADING_VIEW, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject object) {
                // Hiding first means a null payload, a missing key or empty text all leave the
                // banner hidden. A null payload also keeps the old text.
                setVisibility(View.GONE);
                if (object != null) {
                    try {
                        // The empty default makes a missing "content" key act like empty text.
                        String loadingText = object.optString("content", "");
                        setText(loadingText);
                        if (!TextUtils.isEmpty(loadingText)) {
                            setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
}
