/*
 * Builds the feedback row shown with a chat message, as a LinearLayout that also implements
 * MessageViewInterface. Callers use only getInstance and the base type, and the game ID in effect
 * at that call decides which per-game subclass they get.
 */
package com.bravalio.platform.android.gmchatnew.ui.message.viewInterface;

import android.content.Context;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.ui.dino.DinoMessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.ui.everlegion.ELMessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.ui.foodtruck.FTMessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.ui.hollywood.HollywoodMessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaMessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.ui.merge.MergeMessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.ui.policewar.PoliceWarMessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.ui.savagesurvival.SSMessageFeedbackView;

public abstract class MessageFeedbackView extends LinearLayout implements MessageViewInterface {

    /**
     * Only hands the context to LinearLayout; as the sole constructor, every per-game subclass
     * must chain to it.
     */
    public MessageFeedbackView(Context context) {
        super(context);
    }

    /**
     * Picks the subclass from Constant.gameID at call time. Several IDs share one subclass. Any ID
     * not listed gets the default look, as the other per-game switches give it. The ID groups match
     * the other view factories in this package.
     */
    public static MessageFeedbackView getInstance(Context context) {
        // Fall-through labels share one return, so gameID 168 drops through 144 to 174 and gets
        // the Dino view. A view already built keeps its class if gameID changes later.
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169:
                return new MafiaMessageFeedbackView(context);
            case 144:
            case 168:
            case 173:
            case 174:
                return new DinoMessageFeedbackView(context);
            case 175:
                return new FTMessageFeedbackView(context);
            case 138:
                return new HollywoodMessageFeedbackView(context);
            case 176:
                return new PoliceWarMessageFeedbackView(context);
            //Everlegion
            case 133:
                return new ELMessageFeedbackView(context);
            case 141:
                return new SSMessageFeedbackView(context);
            case 170:
                return new MergeMessageFeedbackView(context);
            // These three labels return the same view as default, so they change no result and
            // only name these IDs in the switch.
            case 127:
            case 140:
            case 178:
            default:
                return new CSMessageFeedbackView(context);
        }
    }
}
