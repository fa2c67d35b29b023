/*
 * Shows a hero banner inside a chat message: a framed hero portrait, a title with an icon, either
 * a hero name or a level and quality pair, and up to four buff rows with coloured names and
 * values. The constructor builds a fixed 640 by 302 ui view tree, placing every child by top-left
 * margins through createLayoutParams. setHeroBanner hides the whole banner on null. Otherwise it
 * loads images by URL, picks the name or the level layout, and spaces the buff rows by how many
 * there are. setBuffView fills or hides a single row.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.model.message.HeroBanner;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

import java.util.ArrayList;

public class CSMessageHeroBanner extends RelativeLayout {

    private ImageView heroBgView;
    private ImageView heroView;
    private TextView titleView;
    private TextView nameView;
    private TextView levelView;
    private TextView qualityView;
    private TextView buffView1;
    private TextView buffView2;
    private TextView buffView3;
    private TextView buffView4;

    public CSMessageHeroBanner(Context context) {
        super(context);
        initView();
        initChildView(context);
    }

    private void initView() {
        LinearLayout.LayoutParams rlLp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(640), ChatSystemUtils.ui2px(302));
        this.setLayoutParams(rlLp);
    }

    private void initChildView(Context context) {
        heroBgView = new ImageView(context);
        // The frame is 124 ui square at 24,17 and the portrait is 112 at 30,23, so the frame shows
        // a 6 ui border on every side: 30 - 24 = 6 and (124 - 112) / 2 = 6.
        heroBgView.setLayoutParams(createLayoutParams(124,124,24,17));
        Drawable drawable = ChatSystemUtils.getLocalDrawable("grand_chat_icon_border");
        heroBgView.setImageDrawable(drawable);
        heroBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(heroBgView);

        heroView = new ImageView(context);
        heroView.setLayoutParams(createLayoutParams(112,112,30,23));
        heroView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable bgDrawable = ChatSystemUtils.getLocalDrawable("chat_icon_bg");
        heroView.setBackground(bgDrawable);
        this.addView(heroView);

        titleView = new TextView(context);
        // Default title slot, used when a hero name is present; setHeroBanner moves it up when the
        // name is empty.
        titleView.setLayoutParams(createLayoutParams(440,50,182,35));
        titleView.setTextColor(Color.rgb(0xe8, 0x95, 0x1e));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        titleView.setShadowLayer(1, 3, 3, Color.BLACK);
        // Gap between the title text and the icon loaded later as its left drawable.
        titleView.setCompoundDrawablePadding(ChatSystemUtils.ui2px(10));
        titleView.setGravity(Gravity.LEFT);
        this.addView(titleView);

        nameView = new TextView(context);
        // Name, level and quality all start in the same slot at 182,80 and overlap. setHeroBanner
        // shows either the name alone or level and quality, and repositions them.
        nameView.setLayoutParams(createLayoutParams(440,50,182,80));
        nameView.setTextColor(Color.rgb(0xea, 0xdb, 0x9a));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        nameView.setShadowLayer(1, 3, 3, Color.BLACK);
        nameView.setGravity(Gravity.LEFT);
        this.addView(nameView);

        levelView = new TextView(context);
        levelView.setLayoutParams(createLayoutParams(440,50,182,80));
        levelView.setTextColor(Color.rgb(0xea, 0xdb, 0x9a));
        levelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        levelView.setShadowLayer(1, 3, 3, Color.BLACK);
        levelView.setGravity(Gravity.LEFT);
        this.addView(levelView);

        qualityView = new TextView(context);
        qualityView.setLayoutParams(createLayoutParams(440,50,182,80));
        qualityView.setTextColor(Color.rgb(0xea, 0xdb, 0x9a));
        qualityView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        qualityView.setShadowLayer(1, 3, 3, Color.BLACK);
        qualityView.setGravity(Gravity.LEFT);
        this.addView(qualityView);

        buffView1 = new TextView(context);
        buffView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(28));
        // Buff rows default to tops of 165, 205, 245 and 285, which are 40 ui apart; setHeroBanner
        // replaces these on each bind.
        buffView1.setLayoutParams(createLayoutParams(580,44,30,165));
        buffView1.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
        buffView1.setShadowLayer(1, 3, 3, Color.BLACK);
        // Leaves 10 ui between the buff icon, set as the left drawable, and its text.
        buffView1.setCompoundDrawablePadding(ChatSystemUtils.ui2px(10));

        buffView2 = new TextView(context);
        buffView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(28));
        buffView2.setLayoutParams(createLayoutParams(580,44,30,205));
        buffView2.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
        buffView2.setShadowLayer(1, 3, 3, Color.BLACK);
        buffView2.setCompoundDrawablePadding(ChatSystemUtils.ui2px(10));

        buffView3 = new TextView(context);
        buffView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(28));
        buffView3.setLayoutParams(createLayoutParams(580,44,30,245));
        buffView3.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
        buffView3.setShadowLayer(1, 3, 3, Color.BLACK);
        buffView3.setCompoundDrawablePadding(ChatSystemUtils.ui2px(10));

        buffView4 = new TextView(context);
        buffView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(28));
        buffView4.setLayoutParams(createLayoutParams(580,44,30,285));
        buffView4.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
        buffView4.setShadowLayer(1, 3, 3, Color.BLACK);
        buffView4.setCompoundDrawablePadding(ChatSystemUtils.ui2px(10));

        this.addView(buffView1);
        this.addView(buffView2);
        this.addView(buffView3);
        this.addView(buffView4);
    }

    /**
     * Builds fresh params from ui values: width w, height h, and margins l from the left and t
     * from the top, with no right or bottom margin. Because each call returns a new object,
     * callers can replace a child's placement outright.
     */
    private RelativeLayout.LayoutParams createLayoutParams(int w, int h,int l ,int t){
        RelativeLayout.LayoutParams lp = new LayoutParams(ChatSystemUtils.ui2px(w),ChatSystemUtils.ui2px(h));
        lp.setMargins(ChatSystemUtils.ui2px(l),ChatSystemUtils.ui2px(t),0,0);
        return lp;
    }

    public void setHeroBanner(HeroBanner heroBanner){
        // A null banner hides the view with GONE, so it takes no space, and leaves its children
        // holding their last content.
        if(heroBanner == null) {
            this.setVisibility(GONE);
            return;
        }else {
            this.setVisibility(VISIBLE);
        }

        // Image paths are relative: the banner background and title icon resolve against
        // getResURL, the hero portrait against getAvatarResURL, and all three load asynchronously.
        AsyncImageLoader.getInstance().setBackgroundAsync(this, ChatResources.getResURL() + heroBanner.getBannerBg());
        AsyncImageLoader.getInstance().setImageBitmapAsync(heroView,ChatResources.getAvatarResURL() + heroBanner.getHeroImg());
        // The title icon is drawn at 44 ui to the left of the title text.
        AsyncImageLoader.getInstance().setTextViewLeftDrawable(titleView, ChatResources.getResURL() + heroBanner.getHeroTitleIcon(), ChatSystemUtils.ui2px(44));

        titleView.setText(heroBanner.getHeroTitle());

        // With no hero name, the title moves up to 8 ui to make room for level at 58 and quality
        // at 98, each 45 ui tall. The last one ends at 98 + 45 = 143, just above the first buff
        // row.
        if(TextUtils.isEmpty(heroBanner.getHeroName())){
            titleView.setLayoutParams(createLayoutParams(440,50,182,8));
            levelView.setText(heroBanner.getHeroLevel());
            levelView.setLayoutParams(createLayoutParams(440,45,182,58));
            qualityView.setText(heroBanner.getHeroQuality());
            qualityView.setLayoutParams(createLayoutParams(440,45,182,98));
            nameView.setVisibility(GONE);
            levelView.setVisibility(VISIBLE);
            qualityView.setVisibility(VISIBLE);
        }else {
            // With a name, the title returns to its default at 35 and the name shows below it at
            // 80, while level and quality are hidden.
            titleView.setLayoutParams(createLayoutParams(440,50,182,35));
            nameView.setText(heroBanner.getHeroName());
            nameView.setVisibility(VISIBLE);
            levelView.setVisibility(GONE);
            qualityView.setVisibility(GONE);
        }

        // The list must be non-null here, since its size is read directly below.
        ArrayList<HeroBanner.HeroBuff> list = heroBanner.getHeroBuffs();

        // Four rows need tighter spacing to fit the 302 ui height. At 40 ui steps the fourth row
        // would span 285 to 329, but at 35 ui steps it spans 260 to 304; fewer rows keep the
        // looser 40 ui layout.
        boolean isFour = list.size() == 4;

        buffView1.setLayoutParams(createLayoutParams(580,44,30,isFour?155:165));
        buffView2.setLayoutParams(createLayoutParams(580,44,30,isFour?190:205));
        buffView3.setLayoutParams(createLayoutParams(580,44,30,isFour?225:245));
        buffView4.setLayoutParams(createLayoutParams(580,44,30,isFour?260:285));

        // Each row takes the list entry at its own index, so row order follows list order.
        setBuffView(buffView1,list,0);
        setBuffView(buffView2,list,1);
        setBuffView(buffView3,list,2);
        setBuffView(buffView4,list,3);
    }

    public void setBuffView(TextView buffView, ArrayList<HeroBanner.HeroBuff> list, int index ) {

        // A null list or an index past the last entry hides the row; with three buffs, index 3
        // hides the fourth row.
        if(buffView == null || list == null || list.size() <= index ){
            buffView.setVisibility(GONE);
            return;
        }
        // Visibility is reset on every call because a row hidden for an earlier, shorter list may
        // be reused.
        buffView.setVisibility(VISIBLE);
        HeroBanner.HeroBuff temp = list.get(index);
        AsyncImageLoader.getInstance().setTextViewLeftDrawable(buffView, ChatResources.getResURL() + temp.getIcon(), ChatSystemUtils.ui2px(44));

        // Name and value are joined into one string, then split into two colour ranges by the
        // name's length. For a name of length n, characters 0 to n are light gold and n to the end
        // are green.
        SpannableString spannableString = new SpannableString(temp.getName()+temp.getValue());

        // EXCLUSIVE_EXCLUSIVE keeps each colour from spreading to text inserted at its edges.
        spannableString.setSpan(new ForegroundColorSpan(0xFFF7C894), 0, temp.getName().length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF1FB91F), temp.getName().length(), spannableString.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Logs the combined text of each buff row as it is bound.
        ChatSystemUtils.log("HeroBanner "+ spannableString);
        buffView.setText(spannableString);

    }
}
