/*
 * Clips normal ImageView drawing to a circle centred in the view, with a radius of half the
 * shorter side. For example, a 100×60 view gets a circle of radius 30 centred at (50, 30).
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * An image clipped to the largest circle of the view.
 */
public class CircleImageView extends ImageView {
    private final Path clip = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw so size changes are picked up. The Path field is reused so onDraw
        // allocates none.
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn after this view.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
