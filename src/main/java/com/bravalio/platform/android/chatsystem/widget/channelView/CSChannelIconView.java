/*
 * Shows a square channel icon, 142 ui units on a side, in one of four looks chosen by channel
 * type: public, alliance, private, or a chat room avatar grid. Three children are stacked in this
 * RelativeLayout: the image, a frame drawn over it, and the room grid on top. Every look setter
 * first calls hideAllViews, which resets what any other setter may have changed, so a reused view
 * carries nothing over from the previous channel.
 */
package com.bravalio.platform.android.chatsystem.widget.channelView;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.ChatConst;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSChannelIconView extends RelativeLayout {
    private Context mContext;
    private ChatChannel channel;

    CSChannelChatRoomView chatRoomView;
    ImageView iconView, boxView;

    public CSChannelIconView(Context context) {
        super(context);

        mContext = context;
        initView();
        initChildView();
    }

    private void initView() {
        LayoutParams params = new LayoutParams(ChatSystemUtils.ui2px(142), ChatSystemUtils.ui2px(142));
        // For the ar_SA language the side margin moves from the left to the right.
        if (Constant.language.equals("ar_SA"))
            params.setMargins(0, ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(24), 0);
        else
            params.setMargins(ChatSystemUtils.ui2px(24), ChatSystemUtils.ui2px(20), 0, 0);

        setLayoutParams(params);
    }

    private void initChildView() {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The null checks create each child only once. Children are added in this order so boxView
        // draws over iconView and chatRoomView over both.
        if (iconView == null) {
            iconView = new ImageView(mContext);
            iconView.setLayoutParams(params);
            addView(iconView);
        }

        if (boxView == null) {
            boxView = new ImageView(mContext);
            boxView.setLayoutParams(params);
            addView(boxView);
        }

        if (chatRoomView == null) {
            chatRoomView = new CSChannelChatRoomView(mContext);
            addView(chatRoomView);
        }
    }

    /**
     * The channel must not be null, because its type is read at once. A type other than 1 to 4
     * changes nothing, so the previous look stays on screen.
     */
    public void updateViewData(ChatChannel channel) {
        this.channel = channel;
        int chatType = channel.getChannelType();
        switch (chatType) {
            case 1:
                // Type 1 covers both alliance and public channels, and the alliance flag picks
                // between them.
                if (this.channel.isAlliance()) {
                    setAllianceIcon();
                } else
                    setPublicIcon();
                break;
            case 2:
            case 4:
                setPrivateIcon();
                break;
            case 3:
                setChatRoomIcon();
                break;
            default:
                break;
        }
    }

    private void setPublicIcon() {
        hideAllViews();
        iconView.setVisibility(VISIBLE);
        // The public look paints the whole container a solid color behind the image loaded from
        // the channel's own URL.
        setBackgroundColor(Color.parseColor("#3D414E"));
        AsyncImageLoader.getInstance().setImageBitmapAsync(iconView, channel.getChannelImgUrl());
    }

    private void setAllianceIcon() {
        hideAllViews();
        iconView.setVisibility(VISIBLE);
        String iconUrl = ChatResources.getResURL() + ChatConst.getAllianceIcon();
        String bgUrl = ChatResources.getResURL() + ChatConst.getAllianceBg();
        AsyncImageLoader.getInstance().setImageBitmapAsync(iconView, iconUrl);
        // The same iconView gets both a background image and a foreground image, each built from
        // the resource base URL. The scale below enlarges the whole view, and hideAllViews resets
        // it to 1.
        AsyncImageLoader.getInstance().setBackgroundAsync(iconView, bgUrl);
        setScaleX(1.155f);
        setScaleY(1.155f);
    }

    private void setPrivateIcon() {
        hideAllViews();
        iconView.setVisibility(VISIBLE);
        boxView.setVisibility(VISIBLE);
        // Types 2 and 4 put a local backdrop behind the channel image and show the local frame
        // drawable in boxView over it.
        iconView.setBackground(ChatSystemUtils.getLocalDrawable("chat_icon_bg"));

        AsyncImageLoader.getInstance().setImageBitmapAsync(iconView, channel.getChannelImgUrl());
        boxView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_avatar_box"));
    }

    private void setChatRoomIcon() {
        hideAllViews();
        // The room data is bound before the grid is made visible. A null room leaves the grid
        // empty.
        chatRoomView.updateViewData(channel.getChatRoom());
        chatRoomView.setVisibility(VISIBLE);
    }

    /**
     * Clears the container color, the icon background, all three visibilities and the scale.
     * Together these cover every property the four setters change.
     */
    private void hideAllViews() {
        setBackgroundColor(0x00000000);
        iconView.setBackground(null);
        iconView.setVisibility(GONE);
        boxView.setVisibility(GONE);
        chatRoomView.setVisibility(GONE);
        setScaleX(1f);
        setScaleY(1f);
    }
}
