/*
 * Base for the per-game selector widget inside a chat message, a LinearLayout whose subclasses
 * must implement setSelectorData. getInstance builds the subclass for the current game ID; filling
 * it with a ChatMessage is done separately through setSelectorData, which getInstance never calls.
 * Unlike the sibling message views it does not implement MessageViewInterface.
 */
package com.bravalio.platform.android.gmchatnew.ui.message.viewInterface;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.dino.DinoSelectorView;
import com.bravalio.platform.android.gmchatnew.ui.everlegion.ELSelectorView;
import com.bravalio.platform.android.gmchatnew.ui.foodtruck.FTSelectorView;
import com.bravalio.platform.android.gmchatnew.ui.hollywood.HollywoodSelectorView;
import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaSelectorView;
import com.bravalio.platform.android.gmchatnew.ui.merge.MergeSelectorView;
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.CSSelectorView;
import com.bravalio.platform.android.gmchatnew.ui.policewar.PoliceWarSelectorView;
import com.bravalio.platform.android.gmchatnew.ui.savagesurvival.SSSelectorView;

public abstract class SelectorView extends LinearLayout {

    /**
     * Takes a Context, so the Activity the factory receives is passed in as one.
     */
    public SelectorView(Context context) {
        super(context);
    }

    /**
     * Takes an Activity, unlike the other factories, which take a Context. Constant.gameID picks
     * the subclass at call time. An unlisted ID gets the default look.
     */
    public static SelectorView getInstance(Activity activity) {
        // Same ID groups as the sibling factories: 169 falls through to Mafia, 174 to Dino, 176
        // gets PoliceWar. gameID is read at each call.
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169:
                return new MafiaSelectorView(activity);
            case 144:
            case 168:
            case 173:
            case 174:
                return new DinoSelectorView(activity);
            case 175:
                return new FTSelectorView(activity);
            case 138:
                return new HollywoodSelectorView(activity);
            case 176:
                return new PoliceWarSelectorView(activity);
            //Everlegion
            case 133:
                return new ELSelectorView(activity);
            case 141:
                return new SSSelectorView(activity);

            //merge
            case 170:
                return new MergeSelectorView(activity);

            case 127:
            case 140:
            case 178:
            default:
                return new CSSelectorView(activity);
        }
    }

    /**
     * Each subclass decides how showTag and msg shape the view and what the returned flag reports;
     * this base class gives no default.
     */
    public abstract boolean setSelectorData(boolean showTag, ChatMessage msg);
}
