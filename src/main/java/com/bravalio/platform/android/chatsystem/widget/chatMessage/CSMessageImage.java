/*
 * Shows an image chat message as a tappable picture. setImageMessage takes the bitmap from the
 * message's local file when it decodes, and otherwise loads the remote image URL asynchronously;
 * it then derives a display width from the message's stated size. updateView sets the width to the
 * larger of that image width and the width passed to setTitleWidth. It writes the width into the
 * one LayoutParams object installed at construction and requests layout. Tapping the view passes
 * the bound message to ChatImagePreviewer.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import static com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils.getLocalDrawable;
import static com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravalio.platform.android.chatsystem.ChatImagePreviewer;
import com.bravalio.platform.android.chatsystem.model.message.ImageMessage;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatImageHelper;

public class CSMessageImage extends AppCompatImageView implements View.OnClickListener {

    private Context mContext;

    private ImageMessage mImageMessage;

    private boolean isLoaded = false;

    private int mWidth;
    private int titleWidth;

    /**
     * Pixel caps from ui2px; with adjustViewBounds on, setMaxWidth and setMaxHeight bound the
     * view's measured size.
     */
    private static final int MAX_WIDTH = ui2px(368);
    private static final int MAX_HEIGHT = ui2px(656);

    /**
     * Kept as a field because updateView later changes its width in place; it is the same object
     * initView installed on this view.
     */
    private LinearLayout.LayoutParams mLp;

    public CSMessageImage(Context context) {
        super(context);

        mContext = context;

        initView();
        this.setOnClickListener(this);
    }

    private void initView() {
        mLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(mLp);
        this.setMaxWidth(MAX_WIDTH);
        this.setMaxHeight(MAX_HEIGHT);
        this.setBackground(getLocalDrawable("grand_chat_message_image_border"));
        this.setAdjustViewBounds(true);
        this.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void setImageMessage(ImageMessage imageMessage) {
        if (imageMessage == null) {
            this.setVisibility(GONE);
            return;
        }

        this.setVisibility(VISIBLE);
        mImageMessage = imageMessage;
        isLoaded = false;

        // With neither a local path nor an image URL, no bitmap is set here, so the view keeps
        // whatever image it last showed.
        if (!TextUtils.isEmpty(mImageMessage.getLocalUrl())) {
            Bitmap bmp = ChatImageHelper.getChatImage(
                    mImageMessage.getLocalUrl(),
                    mImageMessage.getWidth(),
                    mImageMessage.getHeight());
            if (bmp != null) {
                this.setImageBitmap(bmp);
            } else {
                AsyncImageLoader.getInstance().setImageBitmapAsync(
                        this, mImageMessage.getImgUrl());
            }
        } else {
            if (!TextUtils.isEmpty(mImageMessage.getImgUrl())) {
                AsyncImageLoader.getInstance().setImageBitmapAsync(
                        this, mImageMessage.getImgUrl());
            }
        }
        mWidth = mImageMessage.getWidth();

        // imgHeight is a double, so MAX_HEIGHT / imgHeight is a fractional ratio; with int
        // division any height above the cap would give 0. Example: if MAX_HEIGHT came to 656 and
        // the message is 400 wide and 1312 high, mWidth becomes floor(0.5 * 400) = 200.
        double imgHeight = mImageMessage.getHeight();

        if (imgHeight > MAX_HEIGHT) {
            mWidth = (int) Math.floor((MAX_HEIGHT / imgHeight) * mWidth);
        }

        updateView();
    }

    /**
     * titleWidth stays 0 until setTitleWidth is called, so until then the image width alone
     * decides; a title wider than the image widens the frame to match it.
     */
    public void updateView()
    {
        if (titleWidth > mWidth)
        {
            mLp.width = titleWidth;
        }
        else
        {
            mLp.width = mWidth;
        }
        requestLayout();
    }

    public void setTitleWidth(int _titleWidth)
    {
        titleWidth=_titleWidth;
        updateView();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Setting a null bitmap clears the image but leaves isLoaded unchanged.
        if (bitmap != null) {
            isLoaded = true;
        }
        super.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        // Taps before the first non-null setImageMessage do nothing.
        if (mImageMessage != null) {
            ChatImagePreviewer.preview(this, mImageMessage);
        }

    }
}
