/*
 * Builds a title label for the image-upload screens: a TextView that first gets a shared default
 * look and is then restyled by a switch on the global Constant.gameID. The constructor stores the
 * context as an Activity and calls initView right away. Every dimension goes through the
 * XinydUtils pixel helpers, and backgrounds are loaded through XinydPictureUtils. A matched game
 * either adds a background to the defaults or replaces the RelativeLayout.LayoutParams and text
 * styling outright, while an unmatched ID keeps the defaults.
 */
package com.bravalio.platform.android.uploadImgToGM.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameImageTitleTextView extends TextView {
	
	/**
	 * Held as an Activity because every size and drawable lookup below passes this reference to
	 * the XinydUtils and XinydPictureUtils helpers.
	 */
	private Activity mActivity;

	public GameImageTitleTextView(Context context) {
		super(context);
		// The cast throws ClassCastException for any Context that is not an Activity, so this view
		// can only be built from an Activity.
		mActivity=(Activity)context;
		initView();
	}
	
	/**
	 * Public and called from the constructor; calling it again reapplies the defaults and then the
	 * game branch, overwriting any styling set in between.
	 */
	public void initView(){
		// Defaults: content width, a height from getPXWidth(80), centered in the parent; any
		// branch that builds new params discards these.
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, XinydUtils.getPXWidth(mActivity, 80));
		mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(mParams);
		// The one-argument form sets the size in scaled pixels (sp), while the branches below use
		// setTextSize(0, ...), where unit 0 means raw pixels.
		setTextSize(20);
		setTextColor(Color.WHITE);
		setPadding(0, 0, 0, 0);
		setGravity(Gravity.CENTER);
		int gameID = Constant.gameID;
		// Per-game title styling; unknown games keep the defaults above
		switch (gameID) {
			// These three IDs keep every default above and only gain a background drawable.
			case 93:
			case 97:
			case 169:
				setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "mafia_document_title_text_background"));
			break;
			// Game 144 gets the same left-aligned, 85-unit-margin, dino_font styling as games 168,
			// 173 and 174 further down.
			case 144:{
				mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, XinydUtils.getPXHeight(mActivity,80));
				mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mParams.setMargins(XinydUtils.getPXHeight(mActivity, 85), 0, 0, 0);
				setLayoutParams(mParams);
				// Fonts are read from Constant.activity's assets rather than mActivity, so
				// Constant.activity has to be set before this view is built or getAssets() throws
				// a NullPointerException.
				setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/dino_font.ttf"));
				setTextSize(0, XinydUtils.getPXHeight(mActivity, 32));
				setTextColor(0xFFF7EAC3);
				setPadding(0, 0, 0, 0);
				break;
			}
			// Its place among the cases does not matter: it runs only when no label matches, and
			// its break leaves the defaults unchanged.
			default:
			break;
			// Text size is set twice in this branch, and the later 46-unit pixel value is the one
			// in effect.
			case 137:{
				mParams = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 444), XinydUtils.getPXHeight(mActivity, 84));
				mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mParams.setMargins(XinydUtils.getPXHeight(mActivity, 140), XinydUtils.getPXHeight(mActivity, 30), 0, 0);
				setLayoutParams(mParams);
				setTextColor(Color.WHITE);
				setTextSize(0, XinydUtils.getPXHeight(mActivity, 36));
				setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "private_upload_title_bg"));
				setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				setTextSize(0, XinydUtils.getPXHeight(mActivity, 46));
			break;
		}
			case 134:{

				// Full-height, content-width params that combine the CENTER_IN_PARENT rule with a
				// 140-unit left margin.
				mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				mParams.setMargins(XinydUtils.getPXHeight(mActivity, 140), 0, 0, 0);
				setLayoutParams(mParams);
				setTextColor(0xFF7094A1);
				setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				setTextSize(0, XinydUtils.getPXHeight(mActivity, 46));
				break;
			}
			case 136:
			case 142:
			{
				// -2 is the value of LayoutParams.WRAP_CONTENT, so the label wraps its text in
				// both directions and is centered horizontally, with equal top and bottom margins
				// from ui2pxMin(20).
				mParams = new RelativeLayout.LayoutParams(-2, -2);
				mParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				mParams.setMargins(0, XinydUtils.ui2pxMin(20), 0, XinydUtils.ui2pxMin(20));
				setLayoutParams(mParams);
				setTextColor(0xFFC9CFCB);
				setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				setTextSize(0, XinydUtils.getPXHeight(mActivity, 36));
				break;
			}
			case 143:
			{
				mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, XinydUtils.getPXHeight(mActivity, 106));
				mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mParams.setMargins(XinydUtils.getPXHeight(mActivity, 48), 0, 0, 0);
				setLayoutParams(mParams);
				setTextSize(0, XinydUtils.getPXHeight(mActivity, 50));
				setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				setTextColor(0xFFFFF9E2);
				setPadding(0, 0, 0, 0);
				break;
			}
			case 176:
			{
				// Fixed 808 by 148 box whose gravity is switched below to CENTER_VERTICAL, so the
				// text starts at the left edge instead of the centered default.
				mParams = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 808), XinydUtils.getPXHeight(mActivity, 148));
				mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mParams.setMargins(XinydUtils.getPXHeight(mActivity, 138), 0, 0, 0);
				setLayoutParams(mParams);
				setTextColor(0xFFEDF4FF);
				setTextSize(0, XinydUtils.getPXHeight(mActivity, 64));
				setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				// This call replaces the bold typeface set just above, so the asset font is what
				// is drawn; games 138, 170 and 175 repeat this order.
				setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/police_saira.ttf"));
				setGravity(Gravity.CENTER_VERTICAL);
				break;
			}
			// Games 138, 170 and 175 share geometry, color, shadow and sizes, and differ only in
			// the background drawable and the font file.
			case 138:
			{
				mParams = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 408), XinydUtils.getPXHeight(mActivity, 69));
				mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mParams.setMargins(XinydUtils.getPXHeight(mActivity, 57), XinydUtils.getPXHeight(mActivity, 39), 0, 0);
				setLayoutParams(mParams);
				setTextColor(0xFFF7F3EC);
				setTextSize(0, XinydUtils.getPXHeight(mActivity, 36));
				setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "hollywood_upload_title_bg"));
				setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
				// Shadow with radius 1, offset 3 pixels downward, in black with alpha 0x52 (82 of
				// 255, about 32% opacity).
				setShadowLayer(1, 0, 3, 0x52000000);
				setTextSize(0, XinydUtils.getPXHeight(mActivity, 46));
				break;
			}
			case 170:{
				mParams = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 408), XinydUtils.getPXHeight(mActivity, 69));
				mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mParams.setMargins(XinydUtils.getPXHeight(mActivity, 57), XinydUtils.getPXHeight(mActivity, 39), 0, 0);
				setLayoutParams(mParams);
				setTextColor(0xFFF7F3EC);
				setTextSize(0, XinydUtils.getPXHeight(mActivity, 36));
				setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "hm_upload_title_bg"));
				setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
				setShadowLayer(1, 0, 3, 0x52000000);
				setTextSize(0, XinydUtils.getPXHeight(mActivity, 46));
				break;
			}
			case 175: {
				mParams = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 408), XinydUtils.getPXHeight(mActivity, 69));
				mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mParams.setMargins(XinydUtils.getPXHeight(mActivity, 57), XinydUtils.getPXHeight(mActivity, 39), 0, 0);
				setLayoutParams(mParams);
				setTextColor(0xFFF7F3EC);
				setTextSize(0, XinydUtils.getPXHeight(mActivity, 36));
				setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "ft_upload_title_bg"));
				setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/PoetsenOne-Regular.ttf"));
				setShadowLayer(1, 0, 3, 0x52000000);
				setTextSize(0, XinydUtils.getPXHeight(mActivity, 46));
				break;
			}
			// Same styling as game 144 above.
			case 168:
			case 173:
			case 174:
				mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, XinydUtils.getPXHeight(mActivity, 80));
				mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mParams.setMargins(XinydUtils.getPXHeight(mActivity, 85), 0, 0, 0);
				setLayoutParams(mParams);
				setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/dino_font.ttf"));
				setTextSize(0, XinydUtils.getPXHeight(mActivity, 32));
				setTextColor(0xFFF7EAC3);
				setPadding(0, 0, 0, 0);
			break;
			case 127:
			case 140:
			case 178:
				{
					// Full parent height with CENTER_VERTICAL and ALIGN_PARENT_LEFT; gravity is
					// not changed here, so the text stays centered by the Gravity.CENTER default.
					mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					mParams.addRule(RelativeLayout.CENTER_VERTICAL);
					mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					mParams.setMargins(XinydUtils.getPXHeight(mActivity, 140), 0, 0, 0);
					setLayoutParams(mParams);
					setTextColor(0xFFA3A3A3);
					setTextSize(0, XinydUtils.getPXHeight(mActivity, 46));
					break;
				}
		}
	}

}
