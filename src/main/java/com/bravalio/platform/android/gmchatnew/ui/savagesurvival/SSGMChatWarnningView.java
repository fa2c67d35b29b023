/*
 * A full-width red banner under the view with id 9 that shows the localized "gm_warning" text and
 * starts hidden. Its constructor adds two listeners to the chat's own EventBus. Because the bus
 * calls listeners on the posting thread, each listener hops to the activity's UI thread before
 * changing visibility.
 */
package com.bravalio.platform.android.gmchatnew.ui.savagesurvival;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.EventBus.EventBus;

import org.json.JSONObject;

/**
 * Warning banner over the list (game 141), shown on the GM bus's key 4 and hidden on key 5; the
 * keys come from Unity's thread.
 */
public class SSGMChatWarnningView extends TextView {

    public SSGMChatWarnningView(final Activity activity) {
        super(activity);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Pins the banner's top edge to the bottom of the view with id 9.
        lp.topToBottom = 9;
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
        setPadding(ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(20));
        setBackgroundColor(0xE6B3261E);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        setText(ChatSystemUtils.getMessage("gm_warning"));
        setVisibility(GONE);

        // Each instance registers its own new anonymous listeners, so the static bus keeps a
        // reference to this view and the activity until the bus is cleared or the listeners are
        // unregistered.
        EventBus.getDefault().registerListener(4, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject json) {
                show(activity, true);
            }
        });
        EventBus.getDefault().registerListener(5, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject json) {
                show(activity, false);
            }
        });
    }

    private void show(Activity activity, final boolean visible) {
        // Visibility must change on the main thread, but the bus runs listeners on whichever
        // thread posted the key.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(visible ? VISIBLE : GONE);
                // Raises the banner above its siblings in drawing order, on both show and hide.
                bringToFront();
            }
        });
    }
}
