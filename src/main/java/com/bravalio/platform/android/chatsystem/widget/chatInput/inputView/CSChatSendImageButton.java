/*
 * Provides an image-send button beside the chat input. It is hidden when created and shown by
 * isShow only when the current channel has tools enabled. A click opens the album picker; on
 * success, the picked image's width, height and path go to ChatImageHelper.sendImage, and a failed
 * pick does nothing. The constructor casts the context to Activity, so the button must be created
 * with an Activity.
 */
package com.bravalio.platform.android.chatsystem.widget.chatInput.inputView;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatImageHelper;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSChatSendImageButton extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private Activity mActivity;

    ImageView iconView;

    public CSChatSendImageButton(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) mContext;

        initView();
        setOnClickListener(this);
    }

    private void initView() {
        int width = ChatSystemUtils.ui2px(92);
        int height = ChatSystemUtils.ui2px(84);
        LinearLayout.LayoutParams lButtonImage = new LinearLayout.LayoutParams(width, height);
        // For ar_SA, the 10-unit side gap moves from the right edge to the left, mirroring the
        // spacing for right-to-left text. The 28-unit bottom margin is the same in both cases.
        if(Constant.language.equals("ar_SA")){
            lButtonImage.setMargins(ChatSystemUtils.ui2px(10), 0, 0, ChatSystemUtils.ui2px(28));
        }else{
            lButtonImage.setMargins(0, 0, ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(28));
        }


        setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_red_btn_bg"));
        setLayoutParams(lButtonImage);
        setPadding(0, 0, 0, 0);

        setSoundEffectsEnabled(false);
        setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams lButtonImage2 = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(62), ChatSystemUtils.ui2px(62));
        lButtonImage2.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconView = new ImageView(mContext);
        iconView.setLayoutParams(lButtonImage2);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);

        iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_input_image_btn"));
        addView(iconView);

        // Starts hidden, so it stays invisible until isShow runs with a channel that enables
        // tools.
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        Xinyd.getImageFromAlbum(new XinydInterface.onSelectChatImageListener() {
            @Override
            public void onSuccess(int width, int height, String path) {
                ChatImageHelper.sendImage(width, height, path);
            }

            @Override
            public void onFailed() {}
        });
    }

    /**
     * A missing current channel and a channel with tools disabled both hide the button.
     */
    public void isShow() {
        ChatChannel curChannel = ChatChannelUtils.getCurChannel();
        if (curChannel != null) {
            if (curChannel.isEnableTool()) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }
}
