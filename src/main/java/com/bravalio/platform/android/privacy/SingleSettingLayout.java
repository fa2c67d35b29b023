/*
 * Builds one collapsible row of a privacy settings list: a tappable header holding an expand icon,
 * a title, and either a switch or a fixed status label, above a description that starts hidden.
 * The constructor picks switch or label once through enableSwitch. setSettingButton then fills the
 * texts and switch state from a PrivacyInfo.SettingButton, and getCookieState reads the switch
 * back as 1 or 0. Colors, sizes, fonts and switch images are chosen per Constant.gameID, with
 * branches for 138, 170 and a default. The create helpers share the textView and layoutParams
 * fields, so the order in which the constructor calls them decides what those fields end up
 * holding.
 */
package com.bravalio.platform.android.privacy;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;

/**
 * 子设置-隐私政策
 */
public class SingleSettingLayout extends LinearLayout {

    /**
     * Holds whichever text view was created last by createAlwaysOnText or
     * createSingleSettingContent; the constructor builds the description last, so this ends up
     * pointing at the description view.
     */
    TextView textView;

    /**
     * Shared by createSwitchBtn and createAlwaysOnText; only one of them runs per instance, so
     * neither overwrites the other's params.
     */
    LinearLayout.LayoutParams layoutParams;
    /**
     * Set only by initSwitchParamsAndStates, so this and trackStates stay null on rows without a
     * switch.
     */
    StateListDrawable thumbStates;
    StateListDrawable trackStates;

    /**
     * Fixed at construction; decides whether switchBtn or alwaysOnText is created, the other
     * staying null.
     */
    boolean enableSwitch;

    LinearLayout titleLayout;
    ImageView plusSymbol;
    TextView singleSettingTitle;
    TextView singleSettingContent;
    TextView alwaysOnText;
    Switch switchBtn;

    public SingleSettingLayout(Context context,boolean enableSwitch) {
        super(context);
        this.enableSwitch = enableSwitch;

        LinearLayout.LayoutParams singleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        this.setLayoutParams(singleLayoutParams);
        this.setOrientation(LinearLayout.VERTICAL);

        this.titleLayout = new LinearLayout(context);
        // The header is a fixed-height horizontal row, and a click anywhere on it toggles the
        // description.
        LinearLayout.LayoutParams  titleParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,PrivacyPolicyDialog.getRealPx(70));
        this.titleLayout.setLayoutParams(titleParams);
        this.titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.titleLayout);

        this.plusSymbol = createPlusSymbol(context);
        this.titleLayout.addView(this.plusSymbol);
        this.singleSettingTitle = createSingleSettingTitle(context);
        this.titleLayout.addView(this.singleSettingTitle);
        // Exactly one trailing control is added after the title, which is why later methods branch
        // on enableSwitch again.
        if(enableSwitch){
            this.switchBtn = createSwitchBtn(context);
            this.titleLayout.addView(this.switchBtn);
        }else{
            this.alwaysOnText = createAlwaysOnText(context);
            this.titleLayout.addView(this.alwaysOnText);
        }

        // The description sits under the header and starts GONE, matching the plus icon's initial
        // false tag.
        this.singleSettingContent = createSingleSettingContent(context);
        this.addView(this.singleSettingContent);

        OnClickListener mClickEvent = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's Boolean tag stores the expanded state, and createPlusSymbol sets it
                // to false so this cast never meets a null tag. Tapping an expanded row collapses
                // it and shows the plus image. Tapping a collapsed row expands it and shows the
                // minus image.
                if((boolean)plusSymbol.getTag()){
                    plusSymbol.setTag(false);
                    plusSymbol.setImageDrawable(XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_plus_symbol"));

                    singleSettingContent.setVisibility(LinearLayout.GONE);
                }else{
                    plusSymbol.setTag(true);
                    plusSymbol.setImageDrawable(XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_minus_symbol"));

                    singleSettingContent.setVisibility(LinearLayout.VISIBLE);
                }
            }
        };
        this.titleLayout.setOnClickListener(mClickEvent);
    }

    /**
     * Sets the title and description, then either the switch's checked state or the status label
     * text, following enableSwitch. No change listener is attached here, so setChecked triggers no
     * callback from this class.
     */
    public void setSettingButton(PrivacyInfo.SettingButton sb){
        this.singleSettingTitle.setText(sb.button_name);
        this.singleSettingContent.setText(sb.button_value);
        if(enableSwitch){
            this.switchBtn.setChecked(sb.button_status);
        }else{
            this.alwaysOnText.setText(sb.button_status_txt);
        }
    }

    /**
     * Only valid on rows built with enableSwitch true, since switchBtn is assigned only then.
     * Checked maps to 1, unchecked to 0.
     */
    public int getCookieState(){
        return this.switchBtn.isChecked()?1:0;
    }

    private ImageView createPlusSymbol(Context context) {
        ImageView plusSymbol = new ImageView(context);
        // A false tag means collapsed; the header's click handler casts this tag to boolean, so it
        // must be set before any click.
        plusSymbol.setTag(false);

        LinearLayout.LayoutParams plusSymbolParams =  new LinearLayout.LayoutParams( PrivacyPolicyDialog.getRealPx(26),  PrivacyPolicyDialog.getRealPx(26));
        plusSymbolParams.gravity = Gravity.CENTER_VERTICAL;
        plusSymbol.setLayoutParams(plusSymbolParams);

        plusSymbol.setImageDrawable(XinydPictureUtils.getDrawableFromResource(context,"eea_privacy_dialog_plus_symbol"));
        return plusSymbol;
    }

    private TextView createSingleSettingTitle(Context context) {
        TextView textView = new TextView(context);
        switch (Constant.gameID){
            case 138:
                textView.setTextColor(0xFF5D5966);
                break;
            case 170:
                textView.setTextColor(0xFF4E566C);
                break;
            default:
                textView.setTextColor(0xFF000000);
        }
        // The unit is raw pixels, so the value from getRealPx is applied without sp scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  PrivacyPolicyDialog.getRealPx(25));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setGravity(Gravity.START);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Weight 1 lets the title absorb the row's leftover width, keeping the switch or status
        // label at the row's end.
        layoutParams.weight = 1.0f;
        // A horizontal margin of 20 on each side, before getRealPx, separates the title from the
        // icon and the trailing control.
        layoutParams.setMargins( PrivacyPolicyDialog.getRealPx(20),0, PrivacyPolicyDialog.getRealPx(20),0);
        textView.setLayoutParams(layoutParams);
        textView.setPadding(0, 0, 0, 0);
        return textView;
    }

    private TextView createSingleSettingContent(Context context) {
        this.textView = new TextView(context);
        switch (Constant.gameID){
            case 138:
                this.textView.setTextColor(0xFF5D5966);
                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  PrivacyPolicyDialog.getRealPx(22));
                // The typeface is loaded from Constant.activity's assets on each call, so that
                // activity must be set before this row is built.
                this.textView.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
                break;
            case 170:
                this.textView.setTextColor(0xFF4E566C);
                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  PrivacyPolicyDialog.getRealPx(22));
                this.textView.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
                break;
            default:
                this.textView.setTextColor(0xFF000000);
                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  PrivacyPolicyDialog.getRealPx(25));
        }
        this.textView.setGravity(Gravity.START);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,0,0,PrivacyPolicyDialog.getRealPx(23));
        this.textView.setLayoutParams(layoutParams);
        this.textView.setPadding(0, 0, 0, 0);
        // The description stays hidden until the header is tapped.
        this.textView.setVisibility(LinearLayout.GONE);
        return this.textView;
    }

    private Switch createSwitchBtn(Context context) {
        Switch switchBtn = new Switch(context);
        // Empty on and off labels plus setShowText(false) leave only the track and thumb drawables
        // visible.
        switchBtn.setTextOn("");
        switchBtn.setTextOff("");
        switchBtn.setShowText(false);

        // Must run first, because it creates this.layoutParams and the two state drawables that
        // the next lines use.
        initSwitchParamsAndStates(context);
        this.layoutParams.gravity = Gravity.CENTER_VERTICAL;
        this.layoutParams.setMargins(0, 0, 0, 0);
        switchBtn.setLayoutParams(this.layoutParams);
        switchBtn.setTrackDrawable(this.trackStates);
        switchBtn.setThumbDrawable(this.thumbStates);

        return switchBtn;
    }

    private void initSwitchParamsAndStates(Context context) {
        // gameID 138 and 170 both get a 65 by 40 switch and differ only in image names. Any other
        // id gets 61 by 44, with each size passed through getRealPx.
        switch (Constant.gameID) {
            case 138:
                this.layoutParams  =  new LinearLayout.LayoutParams( PrivacyPolicyDialog.getRealPx(65),  PrivacyPolicyDialog.getRealPx(40));
                this.trackStates = createStateListDrawable(context, "eea_hc_privacy_dialog_switch_track_check", "eea_hc_privacy_dialog_switch_track_uncheck");
                this.thumbStates = createStateListDrawable(context, "eea_hc_privacy_dialog_switch_thumb_check", "eea_hc_privacy_dialog_switch_thumb_uncheck");
                break;
            case 170:
                // HM
                this.layoutParams  =  new LinearLayout.LayoutParams( PrivacyPolicyDialog.getRealPx(65),  PrivacyPolicyDialog.getRealPx(40));
                this.trackStates = createStateListDrawable(context, "eea_hm_privacy_dialog_switch_track_check", "eea_hm_privacy_dialog_switch_track_uncheck");
                this.thumbStates = createStateListDrawable(context, "eea_hm_privacy_dialog_switch_thumb_check", "eea_hm_privacy_dialog_switch_thumb_uncheck");
                break;
            default:
                this.layoutParams  =  new LinearLayout.LayoutParams( PrivacyPolicyDialog.getRealPx(61),  PrivacyPolicyDialog.getRealPx(44));
                this.trackStates = createStateListDrawable(context,"eea_privacy_dialog_switch_track_check","eea_privacy_dialog_switch_track_uncheck");
                this.thumbStates = createStateListDrawable(context,"eea_privacy_dialog_switch_thumb_check","eea_privacy_dialog_switch_thumb_uncheck");
        }
    }

    private StateListDrawable createStateListDrawable(Context context,String checkPic, String uncheckPic) {
        StateListDrawable switchStates = new StateListDrawable();
        // States are matched in order. The first entry applies when checked, and the second, with
        // the negated attribute, applies when not checked, so each state has its own image.
        switchStates.addState(new int[]{android.R.attr.state_checked}, XinydPictureUtils.getDrawableFromResource(context, checkPic));
        switchStates.addState(new int[]{-android.R.attr.state_checked},XinydPictureUtils.getDrawableFromResource(context, uncheckPic));
        return switchStates;
    }

    private TextView createAlwaysOnText(Context context) {
        this.textView = new TextView(context);
        switch (Constant.gameID){
            case 138:
                this.textView.setTextColor(0xFFA28FC5);
                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  PrivacyPolicyDialog.getRealPx(24));
                this.textView.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
                // For 138 and 170 only a left margin of 20 is set, so the label sits flush with
                // the row's end. The default branch also adds 20 on the right.
                this.layoutParams  =  new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
                this.layoutParams.gravity = Gravity.CENTER_VERTICAL;
                this.layoutParams.setMargins( PrivacyPolicyDialog.getRealPx(20),0,0,0);
                break;
            case 170:
                this.textView.setTextColor(0xFF37B4C5);
                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  PrivacyPolicyDialog.getRealPx(24));
                this.textView.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
                this.layoutParams  =  new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
                this.layoutParams.gravity = Gravity.CENTER_VERTICAL;
                this.layoutParams.setMargins( PrivacyPolicyDialog.getRealPx(20),0,0,0);
                break;
            default:
                this.textView.setTextColor(0xFFACACAC);
                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  PrivacyPolicyDialog.getRealPx(25));
                this.layoutParams  =  new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
                this.layoutParams.gravity = Gravity.CENTER_VERTICAL;
                this.layoutParams.setMargins( PrivacyPolicyDialog.getRealPx(20),0, PrivacyPolicyDialog.getRealPx(20),0);
        }
        // Whichever branch ran, this.layoutParams now holds the params built for the label, and
        // they are applied here.
        this.textView.setLayoutParams( this.layoutParams );
        this.textView.setPadding(0, 0, 0, 0);
        return this.textView;
    }
}
