/*
 * A red full-screen frame that slides itself sideways on each tap. The first click animates
 * translationX from 0 to 850 pixels over 300 ms, the next click slides it back, and isTrans
 * records which end it is at. The distance is a raw pixel value and is not scaled through ui2px.
 */
package com.bravalio.platform.android.chatsystem.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class ChatCoverView extends FrameLayout {

    private boolean isTrans = false;

    public ChatCoverView(Context context) {
        super(context);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(Color.RED);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTrans) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "translationX", 850f, 0f);
                    objectAnimator.setDuration(300);
                    objectAnimator.start();
                } else {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "translationX", 0f,850f);
                    objectAnimator.setDuration(300);
                    objectAnimator.start();
                }
                isTrans = !isTrans;
            }
        });
    }
}
