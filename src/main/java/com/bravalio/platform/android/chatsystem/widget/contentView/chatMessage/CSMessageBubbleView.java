/*
 * Background view for a message bubble, painted with a nine-patch image whose form depends on the
 * fromUser flag passed to bitmapToNinePatchDrawable. setChatBubble first applies the bundled
 * default bubble. It then replaces that with the bubble's asset image when the bubble is local, or
 * hands the view to the async loader with the bubble URL. Repeating a call with the same bubble
 * object and side returns early.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class CSMessageBubbleView extends RelativeLayout {

    private Context mContext;

    private Activity mActivity;

    private LayoutParams layoutParams;

    private ChatBubble mBubble;

    private boolean mFromUser;

    private boolean mInit = false;

    public CSMessageBubbleView(Context context) {
        super(context);

        mContext = context;
        // Building the view with a non-Activity context throws ClassCastException here.
        mActivity = (Activity) mContext;

        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Places the bubble to the right of the sibling with view id 9.
        layoutParams.addRule(RIGHT_OF, 9);
        setLayoutParams(layoutParams);
    }

    public void setChatBubble(ChatBubble chatBubble, boolean fromUser) {
        // The bubble is compared by reference, so an equal but distinct ChatBubble instance still
        // repaints.
        if (chatBubble == mBubble && mFromUser == fromUser && mInit) {
            return;
        }

        mInit = true;

        mBubble = chatBubble;
        mFromUser = fromUser;

        // default
        setBackground(AsyncImageLoader.getInstance().bitmapToNinePatchDrawable(fromUser,
                XinydPictureUtils.getBitmapFromAssets("grand_chat_default_bubble.9.png")));

        if (chatBubble == null) {
            return;
        }

        // check is local
        if (chatBubble.isLocal()) {
            setBackground(AsyncImageLoader.getInstance().bitmapToNinePatchDrawable(fromUser,
                    XinydPictureUtils.getBitmapFromAssets(chatBubble.getBubbleImg())));
        } else {
            AsyncImageLoader.getInstance().setNinePathImageAsync(this, chatBubble.getBubbleURL(), fromUser);
        }
    }
}
