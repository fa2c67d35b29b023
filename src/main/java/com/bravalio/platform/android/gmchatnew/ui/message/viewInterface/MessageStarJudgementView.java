/*
 * Base for the star rating view attached to a chat message: a LinearLayout that implements
 * MessageViewInterface, with a static factory choosing the per-game subclass from the current game
 * ID. Code outside holds the abstract type, so switching games needs no change at call sites.
 */
package com.bravalio.platform.android.gmchatnew.ui.message.viewInterface;

import android.content.Context;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.ui.dino.DinoMessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.ui.everlegion.ELMessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.ui.foodtruck.FTMessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.ui.hollywood.HollywoodMessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaMessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.ui.merge.MergeMessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.ui.policewar.PoliceWarMessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.ui.savagesurvival.SSMessageStarJudgementView;

public abstract class MessageStarJudgementView extends LinearLayout implements MessageViewInterface {

    /**
     * Sole constructor; every subclass must pass its context up through it to LinearLayout.
     */
    public MessageStarJudgementView(Context context) {
        super(context);
    }

    /**
     * Picks the subclass from Constant.gameID at call time. Several IDs share one subclass. An unlisted
     * ID gets the default look, as the other per-game switches give it. The ID groups here
     * must stay the same as in the other message view factories.
     */
    public static MessageStarJudgementView getInstance(Context context) {
        // Each call reads gameID afresh; for example 97 falls through to the Mafia return and 133
        // goes straight to the EL view. Adding a game means a new case here and in the sibling
        // factories.
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169:
                return new MafiaMessageStarJudgementView(context);
            case 144:
            case 168:
            case 173:
            case 174:
                return new DinoMessageStarJudgementView(context);
            case 175:
                return new FTMessageStarJudgementView(context);
            case 138:
                return new HollywoodMessageStarJudgementView(context);
            case 176:
                return new PoliceWarMessageStarJudgementView(context);
            case 133:
                return new ELMessageStarJudgementView(context);
            case 141:
                return new SSMessageStarJudgementView(context);
            case 170:
                return new MergeMessageStarJudgementView(context);
            // Listing 127, 140 and 178 changes nothing, since default returns the same CS view;
            // removing one would keep its result.
            case 127:
            case 140:
            case 178:
            default:
                return new CSMessageStarJudgementView(context);
        }
    }
}
