/*
 * Shows the picture of an image chat message, loading it asynchronously from its URL. Its width
 * comes from the message's reported dimensions and from the width of the title row above it.
 * setImageMessage sets the image width, CSMessageContentView calls setTitleWidth once the title is
 * laid out, and updateView keeps whichever width is larger. Tapping opens a preview of the image
 * URL.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravalio.platform.android.chatsystem.ChatImagePreviewer;
import com.bravalio.platform.android.chatsystem.model.message.ImageMessage;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSMessageImage extends AppCompatImageView implements View.OnClickListener {

    private Context mContext;
    private ImageMessage mImageMessage;

    /**
     * Caps of 368 and 656 scaled units; being static, they are computed once when the class loads.
     */
    private static final int MAX_WIDTH = ChatSystemUtils.ui2px(368);
    private static final int MAX_HEIGHT = ChatSystemUtils.ui2px(656);

    private LinearLayout.LayoutParams mLp;

    private int mWidth;
    private int titleWidth;

    private boolean isLoaded = false;

    public CSMessageImage(Context context) {
        super(context);
        mContext = context;

        initView();

        setOnClickListener(this);
    }

    private void initView(){
        mLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(mLp);
        setMaxWidth(MAX_WIDTH);
        setMaxHeight(MAX_HEIGHT);

        setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_message_image_border"));
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setImageMessage(ImageMessage imageMessage) {
        // A null message hides the view but keeps the previous message, so a tap still previews
        // the old URL.
        if (imageMessage == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        mImageMessage = imageMessage;
        // Reset for each new message and set again by setImageBitmap once a non-null bitmap
        // arrives.
        isLoaded = false;

        if (!TextUtils.isEmpty(mImageMessage.getImgUrl())) {
            AsyncImageLoader.getInstance().setImageBitmapAsync(this, mImageMessage.getImgUrl());
            mWidth = mImageMessage.getWidth();
            double h = mImageMessage.getHeight();
            // scale the width down in proportion when the height exceeds the limit
            if (h > MAX_HEIGHT) {
                // MAX_HEIGHT / h divides an int by a double, so the ratio is not truncated to
                // zero. Example with MAX_HEIGHT 656 and a 400-wide, 1312-high image: 656 / 1312 *
                // 400 = 200, so the width becomes 200 and the aspect ratio is kept at the capped
                // height.
                h = Math.floor(MAX_HEIGHT / h * mWidth);
                mWidth = (int)h;
            }

            updateView();
        }
    }

    public void updateView() {
        // Taking the larger width keeps the image at least as wide as the title above it. A
        // message with an empty URL skips this call, so a later setTitleWidth still uses the
        // previous mWidth.
        if (titleWidth > mWidth) {
            mLp.width = titleWidth;
        } else {
            mLp.width = mWidth;
        }

        requestLayout();
    }

    public void setTitleWidth(int width) {
        titleWidth = width;
        updateView();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap leaves isLoaded unchanged but is still passed on to the image view.
        if (bitmap != null) {
            isLoaded = true;
        }

        super.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        // Taps before any message is set do nothing.
        if (mImageMessage != null) {
            ChatImagePreviewer.preview(this, mImageMessage.getImgUrl());
        }
    }
}
