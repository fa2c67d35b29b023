/*
 * Builds one settings row in code: an image pinned to the start edge, a bold title placed after
 * it, and a switch pinned to the end edge, all centred vertically inside top and bottom padding.
 * Every size goes through PrivacyPolicyDialog.getRealPx. The title colour and the switch artwork
 * are chosen by Constant.gameID, with branches for 170 and 138 and a default for any other value.
 * The constructor must add the image before the title, because the title's END_OF rule refers to
 * the image's generated id.
 */
package com.bravalio.platform.android.privacy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class AcceptAllLayout extends RelativeLayout {

    ImageView plusSymbol;
    /**
     * Generated when the object is built so that the title's END_OF rule in
     * createSingleSettingTitle can refer to the image view.
     */
    int plusId = generateViewId();
    TextView singleSettingTitle;

    Switch switchBtn;

    /**
     * Both state lists stay null until initSwitchStates runs from createSwitchBtn.
     */
    StateListDrawable trackStates;
    StateListDrawable thumbStates;

    public AcceptAllLayout(Context context) {
        super(context);
        // The row is given LinearLayout params, so it expects a LinearLayout parent; it spans the
        // parent's width and wraps its height.
        setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setPadding(0, PrivacyPolicyDialog.getRealPx(20), 0, PrivacyPolicyDialog.getRealPx(20));
        plusSymbol = createPlusSymbol(context);
        addView(plusSymbol);
        singleSettingTitle = createSingleSettingTitle(context);
        addView(singleSettingTitle);
        switchBtn = createSwitchBtn(context);
        // Starting unchecked means the unchecked track and thumb drawables are shown first.
        switchBtn.setChecked(false);
        addView(switchBtn);
    }

    private ImageView createPlusSymbol(Context context) {
        ImageView view = new ImageView(context);
        view.setId(plusId);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(PrivacyPolicyDialog.getRealPx(32), PrivacyPolicyDialog.getRealPx(26));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // START and END rules follow the layout direction, so in right-to-left layouts the image
        // and the switch swap sides.
        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        view.setLayoutParams(lp);
        view.setImageDrawable(XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_accept_above"));
        return view;
    }

    private TextView createSingleSettingTitle(Context context) {
        TextView view = new TextView(context);
        // Only ids 170 and 138 get their own text colour; any other id falls back to black.
        switch (com.bravalio.platform.android.Constant.gameID) {
            case 170:
                view.setTextColor(-11643284);
                break;
            case 138:
                view.setTextColor(-10659482);
                break;
            default:
                view.setTextColor(Color.BLACK);
                break;
        }
        // Raw pixel units keep the getRealPx value from being scaled again by the system font
        // scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(25));
        view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        view.setGravity(Gravity.START);
        // Combined with END_OF, the MATCH_PARENT width runs from the image's end to the parent's
        // end, less the side margins.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(PrivacyPolicyDialog.getRealPx(20), 0, PrivacyPolicyDialog.getRealPx(20), 0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.END_OF, plusId);
        view.setLayoutParams(lp);
        view.setPadding(0, 0, 0, 0);
        return view;
    }

    private Switch createSwitchBtn(Context context) {
        Switch view = new Switch(context);
        // With empty on/off text and setShowText(false), only the track and thumb drawables are
        // drawn.
        view.setTextOn("");
        view.setTextOff("");
        view.setShowText(false);
        // This must run before setTrackDrawable and setThumbDrawable below, or those calls would
        // receive null fields.
        initSwitchStates(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(PrivacyPolicyDialog.getRealPx(61), PrivacyPolicyDialog.getRealPx(44));
        lp.setMargins(0, 0, 0, 0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        view.setLayoutParams(lp);
        view.setTrackDrawable(trackStates);
        view.setThumbDrawable(thumbStates);
        return view;
    }

    /**
     * Each branch assigns both fields, so the switch always gets a track and a thumb set from the
     * same resource family.
     */
    private void initSwitchStates(Context context) {
        switch (com.bravalio.platform.android.Constant.gameID) {
            case 170:
                trackStates = createStateListDrawable(context, "eea_hm_privacy_dialog_switch_track_check", "eea_hm_privacy_dialog_switch_track_uncheck");
                thumbStates = createStateListDrawable(context, "eea_hm_privacy_dialog_switch_thumb_check", "eea_hm_privacy_dialog_switch_thumb_uncheck");
                break;
            case 138:
                trackStates = createStateListDrawable(context, "eea_hc_privacy_dialog_switch_track_check", "eea_hc_privacy_dialog_switch_track_uncheck");
                thumbStates = createStateListDrawable(context, "eea_hc_privacy_dialog_switch_thumb_check", "eea_hc_privacy_dialog_switch_thumb_uncheck");
                break;
            default:
                trackStates = createStateListDrawable(context, "eea_privacy_dialog_switch_track_check", "eea_privacy_dialog_switch_track_uncheck");
                thumbStates = createStateListDrawable(context, "eea_privacy_dialog_switch_thumb_check", "eea_privacy_dialog_switch_thumb_uncheck");
        }
    }

    private StateListDrawable createStateListDrawable(Context context, String checkResId, String uncheckResId) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int[] checked = new int[]{android.R.attr.state_checked};
        // A negative attribute id matches views that are not in that state. A checked switch
        // therefore matches the first entry, and an unchecked one matches the second.
        int[] unchecked = new int[]{-android.R.attr.state_checked};

        Drawable checkDrawable = XinydPictureUtils.getDrawableFromResource(context, checkResId);
        Drawable uncheckDrawable = XinydPictureUtils.getDrawableFromResource(context, uncheckResId);

        stateListDrawable.addState(checked, checkDrawable);
        stateListDrawable.addState(unchecked, uncheckDrawable);

        return stateListDrawable;
    }

}
