/*
 * Shows a one-line message header made of two text views. For the user these hold a VIP tag, then
 * an optional alliance tag and the avatar name. For the GM they hold a fixed "GM " label and a
 * localized subtitle. setTitleViewData fills in the texts and colours. It then anchors the header
 * to the left of or the right of the view with id 2, depending on the sender, below the view with
 * id 1.
 */
package com.bravalio.platform.android.gmchatnew.ui.policewar;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.base.BaseMessageTitleView;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

public class PoliceWarMessageTitleView extends BaseMessageTitleView {
    private Context mContext;

    /**
     * Kept as a field so setTitleViewData changes the same rules object on every bind.
     */
    private RelativeLayout.LayoutParams mLayout;
    private PoliceWarTextView firstTv, secondTv;

    public PoliceWarMessageTitleView(Context context) {
        super(context);
        this.mContext = context;
        setId(7);

        initView();
    }

    private void initView() {
        mLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(50));
        mLayout.setMargins(ChatSystemUtils.ui2px(42),ChatSystemUtils.ui2px(20),ChatSystemUtils.ui2px(42),ChatSystemUtils.ui2px(0));
        // placed below the view with id 1
        mLayout.addRule(RelativeLayout.BELOW, 1);
        setLayoutParams(mLayout);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        firstTv = new PoliceWarTextView(mContext, PoliceWarTextView.FontType.SAIRA, false);
        LinearLayout.LayoutParams firstTvLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(60));
        firstTv.setLayoutParams(firstTvLayout);
        firstTv.setGravity(Gravity.CENTER_VERTICAL);
        firstTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        addView(firstTv);

        secondTv = new PoliceWarTextView(mContext, PoliceWarTextView.FontType.HEAD, false);
        LinearLayout.LayoutParams secondTvLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(60));
        secondTvLayout.setMargins(ChatSystemUtils.ui2px(5),0,0,0);
        secondTv.setLayoutParams(secondTvLayout);
        secondTv.setGravity(Gravity.CENTER_VERTICAL);
        secondTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        addView(secondTv);
    }

    @Override
    public void setTitleViewData(ChatMessage message) {

        if (message.isFromUser()) {
            int vipLevel = ChatConst.getVipLevel();
            // Only -2 blanks the VIP text. Any other level, such as 3, shows as "VIP3".
            if (vipLevel == -2) {
                firstTv.setText( "");
            } else {
                firstTv.setText("VIP" + vipLevel);
            }
            String shortName = ChatConst.getAllianceShortName();
            String avatarName = "";
            // TextUtils.isEmpty is also true for null, so a missing tag adds nothing. A tag "ABC"
            // with the name "Rex" gives "[ABC]Rex".
            if (!TextUtils.isEmpty(shortName)) {
                avatarName = "[" + shortName + "]";
            }
            avatarName += ChatConst.getAvatarName();

            secondTv.setText(avatarName);

            firstTv.setTextColor(0xFFE68D00);
            secondTv.setTextColor(0xFF264064);
            // positioned relative to the view with id 2
            mLayout.removeRule(RelativeLayout.RIGHT_OF);
            mLayout.addRule(RelativeLayout.LEFT_OF, 2);
        } else {
            firstTv.setText("GM ");
            firstTv.setTextColor(0xFF006FBC);
            secondTv.setText(ChatSystemUtils.getMessage("gm_subtitle"));
            secondTv.setTextColor(0xFF264064);

            mLayout.removeRule(RelativeLayout.LEFT_OF);
            mLayout.addRule(RelativeLayout.RIGHT_OF, 2);
        }

    }

}
