/*
 * Draws text with an optional outline. When a stroke color is set and the text is non-empty,
 * onDraw paints the glyphs twice: first as a stroke in that color and width, then as a normal fill
 * in the text color on top. The second constructor loads one of two bundled fonts from the shared
 * activity's assets. The stroke setters only store values that the next draw reads, while
 * setShadowColor applies a fixed 3-unit shadow offset at once.
 */
package com.bravalio.platform.android.gmchatnew.ui.policewar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.Constant;

public class PoliceWarTextView extends AppCompatTextView {
    /**
     * An empty string means no outline; any other value must be accepted by Color.parseColor at
     * draw time.
     */
    private String strokeColor = "";
    private float strokeWidth = 0.0F;

    public PoliceWarTextView(Context context) {
        super(context);
    }

    public PoliceWarTextView(Context context, FontType fontType, boolean bold) {
        super(context);
        switch (fontType) {
            case HEAD:
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/police_head.otf"), bold ? Typeface.BOLD : Typeface.NORMAL);
                break;
            case SAIRA:
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/police_saira.ttf"), bold ? Typeface.BOLD : Typeface.NORMAL);
                break;
        }
    }

    public void setStrokeColor(String color) {
        strokeColor = color;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void setShadowColor(String color) {
        setShadowLayer(1.0f, 3.0f, 3.0f, Color.parseColor(color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no outline color, or with empty text, drawing is left entirely to the parent.
        if (strokeColor.isEmpty()) {
            super.onDraw(canvas);
            return;
        }

        if (getText().toString().isEmpty()) {
            super.onDraw(canvas);
            return;
        }

        // The paint is shared with the parent's drawing, so its style and stroke width are saved
        // here and put back after both passes.
        TextPaint paint = getPaint();
        int oriColor = getCurrentTextColor();
        Paint.Style oriStyle = paint.getStyle();
        float oriStrokeWidth = paint.getStrokeWidth();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        super.setTextColor(Color.parseColor(strokeColor));
        super.onDraw(canvas);

        // The fill pass must come second so the filled glyphs cover the inner half of the stroke.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        super.setTextColor(oriColor);
        super.onDraw(canvas);

        paint.setStyle(oriStyle);
        paint.setStrokeWidth(oriStrokeWidth);
    }

    public enum FontType {
        HEAD, SAIRA
    }
}
