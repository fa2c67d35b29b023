/*
 * Shows a buff-star banner: a 640-unit-wide relative layout with an icon inside a border, a star
 * row, a title, a quality line and four buff rows. The constructor places every child at fixed
 * design-unit offsets through createLayoutParams. setBuffStarBanner hides the banner for null
 * data. Otherwise it loads the background and icons, sets the star count, renders the description
 * as HTML in the title, and fills or hides each buff row by index from the hero buff list.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.model.message.BuffStarBanner;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.MessageContentParser;

import java.util.ArrayList;

public class CSMessageBuffStarBanner extends RelativeLayout {

    private ImageView iconView;
    private ImageView iconBgView;
    private TextView titleView;
    private TextView qualityView;
    private TextView buffView1;
    private TextView buffView2;
    private TextView buffView3;
    private TextView buffView4;
    private ImageView starView;

    private LayoutParams starLp;
    private CSMessageSingleTitleBanner.StarDrawable starDrawable;

    private MessageContentParser.ContentImageGetter mImageGetter;

    public CSMessageBuffStarBanner(Context context) {
        super(context);
        initView();
        initChildView(context);
    }

    private void initView() {
        // Width is fixed and height wraps but is at least 302 units, with 13 units of bottom
        // padding; the params expect a LinearLayout parent.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(640), LayoutParams.WRAP_CONTENT);
        setMinimumHeight(ChatSystemUtils.ui2px(302));
        setPadding(0, 0, 0, ChatSystemUtils.ui2px(13));
        setLayoutParams(lp);
    }

    private void initChildView(Context context) {
        starView = new ImageView(context);
        starLp = new LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(46));
        // Sits at a fixed offset to the right of the icon; its width stays wrap-content until
        // setBuffStarBanner derives it from the star count.
        starLp.setMargins(ChatSystemUtils.ui2px(175), ChatSystemUtils.ui2px(90), 0, 0);
        starView.setLayoutParams(starLp);
        starDrawable = new CSMessageSingleTitleBanner.StarDrawable();
        starDrawable.setNum(3);
        starView.setImageDrawable(starDrawable);
        starView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(starView);

        iconBgView = new ImageView(context);
        // The border is 124 square at (24, 17) and the icon is 112 square at (30, 23), so the icon
        // sits 6 units inside the border on every side.
        iconBgView.setLayoutParams(createLayoutParams(124, 124, 24, 17));
        iconBgView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_icon_border"));
        iconBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iconBgView);

        iconView = new ImageView(context);
        iconView.setLayoutParams(createLayoutParams(112, 112, 30, 23));
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setBackground(ChatSystemUtils.getLocalDrawable("chat_icon_bg"));
        addView(iconView);

        titleView = new TextView(context);
        // Title and quality rows share a 440-unit width starting at x 182, to the right of the
        // icon.
        titleView.setLayoutParams(createLayoutParams(440, 50, 182, 35));
        titleView.setTextColor(0xffe8951e);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        titleView.setShadowLayer(1, 3, 3, 0xff000000);
        titleView.setCompoundDrawablePadding(ChatSystemUtils.ui2px(10));
        titleView.setGravity(Gravity.LEFT);
        addView(titleView);

        qualityView = new TextView(context);
        qualityView.setLayoutParams(createLayoutParams(440, 50, 182, 80));
        qualityView.setTextColor(0xffeadb9a);
        qualityView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        qualityView.setShadowLayer(1, 3, 3, 0xff000000);
        qualityView.setGravity(Gravity.LEFT);
        addView(qualityView);

        // Rows sit 40 units apart and are 44 tall, so each overlaps the next by 4; the last ends
        // at 285 + 44 = 329 units, beyond the 302-unit minimum height.
        buffView1 = createBuffView(context, 165);
        buffView2 = createBuffView(context, 205);
        buffView3 = createBuffView(context, 245);
        buffView4 = createBuffView(context, 285);
        addView(buffView1);
        addView(buffView2);
        addView(buffView3);
        addView(buffView4);

        // Bound to the title, so inline images in the parsed HTML are fetched for that view.
        mImageGetter = new MessageContentParser.ContentImageGetter(titleView);
    }

    /**
     * Converts all four values from design units with ui2px and sets only the left and top
     * margins.
     */
    private LayoutParams createLayoutParams(int width, int height, int left, int top) {
        LayoutParams lp = new LayoutParams(ChatSystemUtils.ui2px(width), ChatSystemUtils.ui2px(height));
        lp.setMargins(ChatSystemUtils.ui2px(left), ChatSystemUtils.ui2px(top), 0, 0);
        return lp;
    }

    public void setBuffStarBanner(BuffStarBanner data) {
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // Only the background gets the resource URL prefix; the icon and icon background URLs are
        // used as given.
        String bg = ChatResources.getResURL() + data.getBannerBg();
        String icon = data.getIcon();
        String iconBg = data.getIconBg();
        int star = data.getStar();
        String desc = data.getDescription();

        AsyncImageLoader.getInstance().setBackgroundAsync(this, bg);
        AsyncImageLoader.getInstance().setImageBitmapAsyncError(iconView, icon);
        AsyncImageLoader.getInstance().setImageBitmapAsyncError(iconBgView, iconBg);

        // Same rule as the star row above: 60 units per star, capped at five. The added invalidate
        // redraws the drawable even when the count changes but the width stays the same.
        starLp.width = Math.min(star, 5) * ChatSystemUtils.ui2px(60);
        starDrawable.setNum(star);
        starView.requestLayout();
        starView.invalidate();

        MessageContentParser messageParser = new MessageContentParser(desc);
        // Runs emoji, new-line and URL conversion in that order on the description, which then
        // becomes the title text.
        messageParser.doEmoji().doNewLine().doUrl();
        String content = messageParser.toString();

        // The cast relies on Html.fromHtml returning a Spannable.
        Spannable text = (Spannable) Html.fromHtml(content, mImageGetter, null);
        titleView.setText(text);

        ArrayList<BuffStarBanner.HeroBuff> buffList = data.getHeroBuffs();
        setBuffView(buffView1, buffList, 0);
        setBuffView(buffView2, buffList, 1);
        setBuffView(buffView3, buffList, 2);
        setBuffView(buffView4, buffList, 3);
    }

    public TextView createBuffView(Context context, int top) {
        TextView buffView = new TextView(context);
        buffView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(28));
        buffView.setLayoutParams(createLayoutParams(580, 44, 30, top));
        buffView.setSingleLine();
        // The gravity flags are separate bits, so adding them gives the same value as OR-ing them.
        buffView.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
        buffView.setShadowLayer(1, 3, 3, 0xff000000);
        buffView.setCompoundDrawablePadding(ChatSystemUtils.ui2px(10));
        return buffView;
    }

    public void setBuffView(TextView view, ArrayList<BuffStarBanner.HeroBuff> buffList, int i) {
        // Row i is shown only when the list has more than i entries; for example two buffs show
        // rows 0 and 1 and hide rows 2 and 3, and a null list hides all four.
        if (view == null || buffList == null || buffList.size() <= i) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            BuffStarBanner.HeroBuff buff = buffList.get(i);

            // The buff icon is loaded as a 44-unit left drawable from the resource URL plus the
            // buff's icon path.
            AsyncImageLoader.getInstance().setTextViewLeftDrawable(view, ChatResources.getResURL() + buff.getIcon(), ChatSystemUtils.ui2px(44));
            // name and value are shown in different colors
            SpannableString ss = new SpannableString(buff.getName() + buff.getValue());
            // For name "Attack" and value "+10", the text is "Attack+10": characters 0 to 6 get
            // the first color and 6 to 9 the second.
            ss.setSpan(new ForegroundColorSpan(0xfff7c894), 0, buff.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(0xff1fb91f), buff.getName().length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ChatSystemUtils.log("BuffStarBanner " + ss);
            view.setText(ss);
        }
    }
}
