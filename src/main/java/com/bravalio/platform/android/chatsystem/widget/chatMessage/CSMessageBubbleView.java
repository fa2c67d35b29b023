/*
 * Paints the chat bubble background behind message content as a nine-patch, with contents centered
 * and the view placed to the right of the send-status sibling. setChatBubble first sets the
 * default bubble from assets and then replaces it with a local asset bubble or starts an async
 * load from the bubble's URL. The fromUser flag is passed to every nine-patch conversion.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class CSMessageBubbleView extends RelativeLayout {

    private Context mContext;
    private Activity mActivity;

    private boolean mInit = false;
    private boolean mFromUser;

    private ChatBubble mBubble;

    private LayoutParams layoutParams;

    public CSMessageBubbleView(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RIGHT_OF, ChatSystemViewID.CS_CHAT_MESSAGE_SEND_STATUS_ID);
        setLayoutParams(layoutParams);
    }

    public void setChatBubble(ChatBubble bubble, boolean fromUser){
        // Compares the bubble by reference, so an equal but separate bubble object still redraws;
        // mInit makes the first call always apply.
        if (bubble == mBubble && mFromUser == fromUser && mInit) {
            return;
        }
        mInit = true;

        mBubble = bubble;
        mFromUser = fromUser;

        // The default comes first, so it stays for a null bubble and shows while a remote bubble
        // is still loading.
        setBackground(
                AsyncImageLoader.getInstance().bitmapToNinePatchDrawable(
                        fromUser,
                        XinydPictureUtils.getBitmapFromAssets("grand_chat_default_bubble.9.png")
                )
        );

        if (bubble != null) {
            // Local bubbles are read from assets by name and set right away; any other bubble goes
            // to the async loader by URL and replaces the default when it arrives.
            if (bubble.isLocal()) {
                setBackground(
                        AsyncImageLoader.getInstance().bitmapToNinePatchDrawable(
                                fromUser,
                                XinydPictureUtils.getBitmapFromAssets(bubble.getBubbleImg())
                        )
                );
                return;
            }
            AsyncImageLoader.getInstance().setNinePathImageAsync(this, bubble.getBubbleURL(), fromUser);
        }
    }
}
