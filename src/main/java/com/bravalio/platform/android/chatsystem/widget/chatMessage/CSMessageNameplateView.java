/*
 * Draws a nameplate beside a chat message as two stacked images, a background filling the view and
 * a smaller name image over it, both fetched by AsyncImageLoader. loadData shows the view only
 * when the message has a nameplate background.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import static com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;

public class CSMessageNameplateView extends RelativeLayout {
    private Context mContext;

    private ImageView nameplateBgView;
    private ImageView nameView;

    public CSMessageNameplateView(Context context)
    {
        super(context);

        mContext = context;

        initView();
    }

    private void initView()
    {
        // Fixed size with a left margin, sized for a LinearLayout parent.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ui2px(163), ui2px(60));
        lp.setMargins(ui2px(10), 0, 0, 0);
        setLayoutParams(lp);

        initChildView();
    }

    private void initChildView(){
        nameplateBgView = new ImageView(mContext);
        LayoutParams nameplateBgLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        nameplateBgView.setLayoutParams(nameplateBgLp);
        addView(nameplateBgView);


        nameView = new ImageView(mContext);
        // The name image is centred horizontally and pushed down from the top. CENTER_INSIDE keeps
        // its aspect ratio and shrinks it to fit without enlarging it.
        LayoutParams nameLp = new LayoutParams(ui2px(120), ui2px(18));
        nameLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        nameLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nameLp.setMargins(0, ui2px(28), 0, 0);
        nameView.setLayoutParams(nameLp);
        nameView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(nameView);
    }

    public void loadData(ChatMessage chatMessage)
    {
        // Hidden first so a message with no nameplate background returns with the view GONE. The
        // test reads getNameplateBg, while the two loads use getNameplateBgUrl and
        // getNameplateContentUrl. The view is made visible as soon as the loads are started,
        // before they finish.
        setVisibility(View.GONE);
        if(TextUtils.isEmpty(chatMessage.getNameplateBg()))
        {
            return;
        }
        AsyncImageLoader.getInstance().setImageBitmapAsync(nameplateBgView, chatMessage.getNameplateBgUrl());
        AsyncImageLoader.getInstance().setImageBitmapAsync(nameView, chatMessage.getNameplateContentUrl());
        setVisibility(View.VISIBLE);
    }
}
