/*
 * Builds a banner that shows a background image, an avatar and three lines of text for a
 * VoteBanner, and hides itself when given none. The constructor sizes the banner and creates and
 * adds the four children once, so setVoteBanner only rebinds their content and can be called again
 * on the same instance. The fixed sizes, margins and colours are applied only when Constant.gameID
 * is 127. For any other value the children are added with default layout params and default text
 * styling.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.model.message.VoteBanner;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSMessageVoteBanner extends RelativeLayout {

    //Basic
    private Context mContext;

    //Banner object
    private CSMessageAvatarView avatarView;
    private TextView titleView;
    private TextView firstView;
    private TextView secondView;

    //Constructor function
    public CSMessageVoteBanner(Context context) {
        super(context);
        mContext = context;
        initView();
        initChildView();
    }

    //Initialize the view
    private void initView() {
        if (Constant.gameID == 127) {
            // The params are LinearLayout's type, so the 643 by 168 UI-unit size is meant for a
            // LinearLayout parent. When gameID is not 127, no params are set here and the parent's
            // defaults apply.
            LinearLayout.LayoutParams Lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(168));
            setLayoutParams(Lp);
        }
    }

    //Initialize child view
    private void initChildView() {
        avatarView = new CSMessageAvatarView(mContext);
        titleView = new TextView(mContext);
        firstView = new TextView(mContext);
        secondView = new TextView(mContext);

        // All three texts share a 440-unit width and a 185-unit left margin, which stacks them in
        // one column to the right of the avatar. Only their top margins differ (18, 65, 105),
        // placing title, first line and second line from top to bottom within the 168-unit height.
        // The margins do the positioning because no RelativeLayout rules are set.
        if (Constant.gameID == 127) {
            //Object
            avatarView.setSize(ChatSystemUtils.ui2px(130), LayoutParams.MATCH_PARENT);
            avatarView.setRelativePosition(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(19));

            LayoutParams tLp = new LayoutParams(ChatSystemUtils.ui2px(440), LayoutParams.WRAP_CONTENT);
            tLp.setMargins(ChatSystemUtils.ui2px(185), ChatSystemUtils.ui2px(18), 0, 0);
            titleView.setLayoutParams(tLp);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
            // The title gets its own colour value, while the two body lines share another.
            titleView.setTextColor(-1534690);

            LayoutParams fLp = new LayoutParams(ChatSystemUtils.ui2px(440), LayoutParams.WRAP_CONTENT);
            fLp.setMargins(ChatSystemUtils.ui2px(185), ChatSystemUtils.ui2px(65), 0, 0);
            firstView.setLayoutParams(fLp);
            firstView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(30));
            firstView.setTextColor(-538476);

            LayoutParams sLp = new LayoutParams(ChatSystemUtils.ui2px(440), LayoutParams.WRAP_CONTENT);
            sLp.setMargins(ChatSystemUtils.ui2px(185), ChatSystemUtils.ui2px(105), 0, 0);
            secondView.setLayoutParams(sLp);
            secondView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(30));
            secondView.setTextColor(-538476);
        }

        //Add view
        addView(avatarView);
        addView(titleView);
        addView(firstView);
        addView(secondView);
    }

    //Set vote banner
    public void setVoteBanner(VoteBanner voteBanner) {
        //Release
        if (voteBanner == null) {
            // GONE, not INVISIBLE, so a banner with no data takes no space in its parent.
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        //Update
        AsyncImageLoader.getInstance().setBackgroundAsync(CSMessageVoteBanner.this, voteBanner.getBgImgUrl());
        avatarView.setAvatarViewData(voteBanner.getAvatar());
        titleView.setText(voteBanner.getTitle());
        firstView.setText(voteBanner.getFirstLine());
        secondView.setText(voteBanner.getSecondLine());
    }
}
