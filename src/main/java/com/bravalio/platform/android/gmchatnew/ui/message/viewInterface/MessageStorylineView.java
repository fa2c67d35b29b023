/*
 * Provides the storyline block of a chat message as a LinearLayout implementing
 * MessageViewInterface. The static getInstance maps the current game ID to a per-game subclass, so
 * callers never name a game-specific class.
 */
package com.bravalio.platform.android.gmchatnew.ui.message.viewInterface;

import android.content.Context;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.ui.dino.DinoMessageStorylineView;
import com.bravalio.platform.android.gmchatnew.ui.everlegion.ELMessageStorylineView;
import com.bravalio.platform.android.gmchatnew.ui.foodtruck.FTStorylineView;
import com.bravalio.platform.android.gmchatnew.ui.hollywood.HollywoodStorylineView;
import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaMessageStorylineView;
import com.bravalio.platform.android.gmchatnew.ui.merge.MergeStorylineView;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStorylineView;
import com.bravalio.platform.android.gmchatnew.ui.policewar.PoliceWarStorylineView;
import com.bravalio.platform.android.gmchatnew.ui.savagesurvival.SSMessageStorylineView;

public abstract class MessageStorylineView extends LinearLayout implements MessageViewInterface {

    /**
     * Forwards the context to LinearLayout; subclasses have no other constructor here to chain to.
     */
    public MessageStorylineView(Context context) {
        super(context);
    }

    /**
     * Picks the subclass from Constant.gameID at call time. Several IDs share one subclass. Any ID
     * not listed gets the default look, as the other per-game switches give it. The ID groups match
     * the feedback and star rating factories.
     */
    public static MessageStorylineView getInstance(Context context) {
        // Cases that fall through share a result: 173 reaches the Dino return, 175 gets
        // FTStorylineView, 170 gets MergeStorylineView. The ID is read at each call, not cached,
        // so views built before a gameID change keep their old class.
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169:
                return new MafiaMessageStorylineView(context);
            case 144:
            case 168:
            case 173:
            case 174:
                return new DinoMessageStorylineView(context);
            case 175:
                return new FTStorylineView(context);
            case 138:
                return new HollywoodStorylineView(context);
            case 176:
                return new PoliceWarStorylineView(context);
            //Everlegion
            case 133:
                return new ELMessageStorylineView(context);
            case 141:
                return new SSMessageStorylineView(context);

            //merge
            case 170:
                return new MergeStorylineView(context);

            // These labels and default share the CS view, so any ID missing from the cases above,
            // say 1, also ends here.
            case 127:
            case 140:
            case 178:
            default:
                return new CSMessageStorylineView(context);
        }
    }
}
