/*
 * Builds a text view entirely from a JSON description. The constructor picks a bundled font by
 * game id, assigns an id derived from the JSON index, applies layout parameters, then walks every
 * JSON key and maps known keys to text, color, font, size, alignment and height settings. Text,
 * stroke and shadow colors are kept as pipe-separated lists, so callers can switch between them by
 * index later. An outline is drawn in onDraw whenever a stroke color is set, and auto-sizing is
 * applied last, once the text size from the JSON is known.
 */
package xyd.platform.android.uianalysis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

import xyd.platform.android.uianalysis.RelativeLayoutHelper;
import xyd.platform.android.uianalysis.UIViewIdUtils;
import xyd.platform.android.uianalysis.utils.PXConvertUtils;

public class CustomTextView extends TextView {
    private Typeface typeface = null;
    /**
     * Candidate colors parsed from a "|"-separated string, selected by index in the
     * changeXxxByIndex methods; the same holds for the stroke and shadow lists.
     */
    private ArrayList<String> textColors = new ArrayList<>();
    private ArrayList<String> strokeColors =new ArrayList<>();
    /**
     * Active outline color; an empty string means onDraw skips the outline pass.
     */
    private String strokeColor="";
    private ArrayList<String> shadowColors = new ArrayList<>();
    private boolean enableAutoSize=false;

    private Context mContext;
    /**
     * Font comes first so that a later "t_b" key can combine bold with the chosen typeface, and
     * auto-size comes after the keys because it reads enableAutoSize and the text size that the
     * keys set.
     */
    public CustomTextView(Context context, JSONObject json,String jsonIndex) {
        super(context);
        mContext=context;
        setTextViewFont();
        setId(UIViewIdUtils.generateViewId(jsonIndex));
        handleLayoutParams(json);
        handleMethodCalled(json);
        applyAutoSizeIfNeed();
    }

    /**
     * Game ids not listed leave typeface null and the platform default in place; font padding is
     * turned off for every id.
     */
    private void setTextViewFont() {

        switch (Constant.gameID){
            case 170:
                typeface = Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf");
                setTypeface(typeface);
                break;
            case 133:
            case 175:
                if(Constant.gameID==133){
                    typeface = Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/everlegion_font.ttf");
                }else{
                    typeface = Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/PoetsenOne-Regular.ttf");
                }
                setTypeface(typeface);
                break;
            case 176:
                typeface = Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/police_saira.ttf");
                setTypeface(typeface);
                break;
            case 168:
            case 173:
            case 174:
                //dino_font
                typeface = Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/dino_font.ttf");
                setTypeface(typeface);
                break;
            case 138:
                typeface = Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf");
                setTypeface(typeface);
                break;

        }

        setIncludeFontPadding(false);
    }


    /**
     * Keys are applied in the JSONObject's own iteration order, so "t_b" uses whatever typeface is
     * set at that moment, including one loaded by "t_f".
     */
    private void handleMethodCalled(JSONObject json) {
        Iterator<String> keys = json.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            handleMethodCalled(key, json);
        }
    }


    private void handleMethodCalled(String key, JSONObject json) {
        switch (key) {

            case "a_r":
                // Only the value 1 enables auto-size; it takes effect in applyAutoSizeIfNeed after
                // all keys are read.
                enableAutoSize = json.optInt(key, 0) == 1;
                break;
            case "t_t":
                setText(json.optString(key, ""));
                break;
            case "t_c":
                String colorStr = json.optString(key, "");
                // For example "#FF0000|#00FF00" gives two entries and red is applied now; an empty
                // string still splits into one empty entry, which the check below skips.
                String[] colorArr = colorStr.split("\\|");

                textColors= new ArrayList<String>(Arrays.asList(colorArr));
                if (!textColors.isEmpty() && !textColors.get(0).isEmpty()) {
                    setTextColor(Color.parseColor(textColors.get(0)));
                }
                break;
            case "s_c":
                colorStr = json.optString(key, "");
                colorArr = colorStr.split("\\|");

                this.strokeColors= new ArrayList<>(Arrays.asList(colorArr));
                if (!strokeColors.isEmpty()) {
                    // An empty first entry leaves strokeColor empty, so no outline is drawn.
                    strokeColor=strokeColors.get(0);
                    invalidate();
                }

                break;
            case "shadow":
                colorStr = json.optString(key, "");
                colorArr = colorStr.split("\\|");

                this.shadowColors= new ArrayList<>(Arrays.asList(colorArr));
                if (!shadowColors.isEmpty() && !shadowColors.get(0).isEmpty()) {
                    // Shadow radius 1 with a 3 px offset right and down, matching
                    // changeShadowColorByIndex.
                    setShadowLayer(1, 3, 3, Color.parseColor(shadowColors.get(0)));
                }

                break;
            case "t_b":
                boolean boldState = json.optBoolean(key, false);
                int type = boldState ? Typeface.BOLD : Typeface.NORMAL;
                if (typeface == null) {
                    setTypeface(Typeface.defaultFromStyle(type));
                } else {
                    setTypeface(typeface, type);
                }
                break;
            case "s_l":
                setMaxLines(1);
                break;
            case "t_a":
                String align = json.optString(key, "");
                if (!align.isEmpty()) {
                    // Only "center" and "left" are handled; any other value keeps the current
                    // gravity.
                    if (align.equals("center")) {
                        setGravity(Gravity.CENTER);
                    }
                    if (align.equals("left")) {
                        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        // Under the "ar_SA" language, "left" is mirrored to the right edge.
                        if (Constant.language.equals("ar_SA")) {
                            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }
                    }
                }
                break;
            case "t_f":
                // Accepts either a bare integer size or an object with "font" (size) and
                // "font_name" (asset file under fonts/); a size of 0 is ignored, and sizes are
                // converted with ui2px and set in pixels.
                Object textSizeObj = json.opt(key);
                if (textSizeObj instanceof Integer) {
                    int textSize = (int) textSizeObj;
                    if (textSize != 0) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, PXConvertUtils.ui2px(textSize));
                    }
                } else if (textSizeObj instanceof JSONObject) {
                    JSONObject fontObj = (JSONObject) textSizeObj;
                    int textSize = fontObj.optInt("font", 0);
                    if (textSize != 0) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, PXConvertUtils.ui2px(textSize));
                    }
                    String fontStr = fontObj.optString("font_name", "");
                    if (!fontStr.isEmpty()) {
                        try {
                            typeface = Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/" + fontStr);
                            setTypeface(typeface);
                        } catch (Exception e) {
                            XinydUtils.logE("CustomTextView: Failed to load font: " + fontStr);
                        }
                    }
                }
                break;
            case "m_h":
                int maxHeight = json.optInt(key, 0);
                // Zero or negative values leave the height unlimited.
                if (maxHeight > 0) {
                    setMaxHeight(PXConvertUtils.ui2px(maxHeight));
                }
                break;
            default:
                break;
        }
    }

    private void handleLayoutParams(JSONObject json) {
        try {
            RelativeLayout.LayoutParams layoutParams = RelativeLayoutHelper.getRelativeLayoutParamsByJSON(json);
            setLayoutParams(layoutParams);
        } catch (Exception e) {
            XinydUtils.logE("CustomTextView handleLayoutParams: " + e.getMessage());
            e.printStackTrace();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // Without a stroke color or without text, a single normal draw is enough.
        if (strokeColor.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        if (getText().toString().isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        int originColor = getCurrentTextColor();
        Paint.Style originStyle = paint.getStyle();
        float originStrokeWidth = paint.getStrokeWidth();
        paint.setStyle(Paint.Style.STROKE);
        float textSize = getTextSize();
        // The outline is 10% of the text size, so 40 px text gets a 4 px stroke.
        paint.setStrokeWidth(textSize * 0.1f);

        // First pass draws the outline in the stroke color; the second pass draws the filled
        // glyphs in the original color on top, so the outline shows only around the edges.
        super.setTextColor(Color.parseColor(strokeColor));
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);

        super.setTextColor(originColor);
        super.onDraw(canvas);
        // Restores the paint so later measuring and drawing see the original style and width.
        paint.setStyle(originStyle);
        paint.setStrokeWidth(originStrokeWidth);
    }


    public void changeStrokeColorByIndex(int index) {
        // An index at or past the end of the list leaves the current outline unchanged.
        if (index >= strokeColors.size()) {

            return;
        }
        strokeColor=strokeColors.get(index);
        invalidate();
    }

    public void changeShadowColorByIndex(int index) {
        // An index at or past the end, or an empty entry, keeps the current shadow.
        if (index >= shadowColors.size()) {
            return;
        }else{
            String shaWColor = shadowColors.get(index);
            if (!shaWColor.isEmpty()) {
                setShadowLayer(1, 3, 3, Color.parseColor(shaWColor));
            }
        }
    }

    /**
     * An empty entry is skipped; others must be strings that Color.parseColor accepts, such as
     * "#RRGGBB".
     */
    public void changeTextColorByIndex(int index) {
        if (index >= textColors.size() || textColors.get(index).isEmpty()) {
            return;
        }
        setTextColor(Color.parseColor(textColors.get(index)));
    }

    private void applyAutoSizeIfNeed() {
        if (!enableAutoSize) {
            return;
        }
        // The minimum is 15 ui units in pixels; if that is 30 px and the text is 48 px, sizes
        // range from 30 to 48 in 1 px steps, while 20 px text raises the maximum to 30, so the
        // size is fixed at 30.
        int defaultMinSize = PXConvertUtils.ui2px(15);
        int textSize = (int) getTextSize();
        int maxSize = textSize < defaultMinSize ? defaultMinSize : textSize;
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this,
                defaultMinSize,
                maxSize,
                1,
                TypedValue.COMPLEX_UNIT_PX
        );
    }

}
