/*
 * An EditText configured from one JSON layout entry. The constructor sets defaults, a per-game
 * font and the view id, builds layout params, and then applies each recognised key in the order
 * the JSONObject yields them. "s_c" stores a list of outline colors. onDraw paints the text twice,
 * an outline and then the fill, and changeStrokeColorByIndex switches between the stored colors.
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

import xyd.platform.android.uianalysis.RelativeLayoutHelper;
import xyd.platform.android.uianalysis.UIViewIdUtils;
import xyd.platform.android.uianalysis.utils.PXConvertUtils;

public class CustomEditText extends EditText {
    private Context mContext;
    private Typeface typeface = null;
    private ArrayList<String> strokeColors = new ArrayList<>();
    private String strokeColor = "";

    public CustomEditText(Context context, JSONObject viewConfig, String id){
        super(context);
        mContext = context;
        // Background and padding are cleared so the field shows only its text, placed by the JSON
        // params.
        this.setBackground(null);
        this.setPadding(0,0,0,0);
        if(XinydUtils.isLandscapeGame()){
            // In landscape the keyboard would otherwise open a full-screen extract editor; these
            // flags keep the field itself in view.
            this.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        }
        setTextViewFont();
        // Registers this entry's name with UIViewIdUtils so that the layout rules of other entries
        // can refer to it.
        this.setId(UIViewIdUtils.generateViewId(id));
        handleLayoutParams(viewConfig);
        handleMethodCalled(viewConfig);
    }

    private void setTextViewFont(){
        // The chosen typeface is kept in a field so "t_b" can apply bold on top of it. Unmatched
        // game ids keep the default font.
        switch (Constant.gameID){
            case 133:
                typeface =  Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/everlegion_font.ttf");
                this.setTypeface(typeface);
                break;
            case 138:
                typeface =  Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf");
                this.setTypeface(typeface);
                break;
            case 168:
            case 173:
                typeface =  Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/dino_font.ttf");
                this.setTypeface(typeface);
                break;
            default:
                break;
        }
        this.setIncludeFontPadding(false);
    }

    private void handleMethodCalled(JSONObject content){
        Iterator<String> iterator = content.keys();
        while(iterator.hasNext()){
            String key = iterator.next();
            handleMethodCalled(key,content);
        }
    }

    private void handleMethodCalled(String key,JSONObject content){
        switch (key){
            case "h_c":{
                String hintTextColor = content.optString(key,"");
                // An empty or malformed color makes Color.parseColor throw. Nothing here catches
                // it, so the exception leaves the constructor.
                this.setHintTextColor(Color.parseColor(hintTextColor));
                break;
            }
            case "m_h":{
                int maxHeight = content.optInt("m_h",0);
                if(maxHeight>0){
                    this.setMaxHeight(PXConvertUtils.ui2px(maxHeight));
                }
                break;
            }
            case "s_c":{
                //"#111111|#222222|#333333"
                String textStorkeColor = content.optString(key,"");
                // Splits on '|': "#111111|#222222" gives two colors, and the first is shown. An
                // empty value gives one empty entry, so strokeColor stays empty and onDraw draws
                // plainly.
                String[] colors = textStorkeColor.split("\\|");
                strokeColors = new ArrayList<>(Arrays.asList(colors));
                if(strokeColors.isEmpty()){
                    break;
                }
                strokeColor = strokeColors.get(0);
                invalidate();
                break;
            }
            case "s_l":{
                // Only the value 1 turns single-line on; any other value turns it off.
                boolean isSingleLine = content.optInt("s_l",0)==1;
                this.setSingleLine(isSingleLine);
                break;
            }
            case "t_a":{
                String txtAlignment = content.optString(key,"");
                if(txtAlignment.isEmpty()){
                    break;
                }
                // Only "center" and "left" change gravity; other values leave it as it is.
                if(txtAlignment.equals("center")){
                    this.setGravity(Gravity.CENTER);
                }
                if(txtAlignment.equals("left")){
                    this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                break;
            }
            case "t_b":{
                boolean isBold = content.optBoolean(key,false);//是否粗体
                // With a per-game typeface, bold is requested as a style of that typeface.
                // Otherwise the default typeface in the chosen style replaces the current one.
                if(typeface==null){
                    this.setTypeface(Typeface.defaultFromStyle(isBold?Typeface.BOLD:Typeface.NORMAL));
                }else{
                    this.setTypeface(typeface,isBold?Typeface.BOLD:Typeface.NORMAL);
                }
                break;
            }
            case "t_c":{
                String textColor = content.optString(key,"");
                if (!textColor.isEmpty()) {
                    this.setTextColor(Color.parseColor(textColor));
                }
                break;
            }
            case "t_f":{
                int textSize = content.optInt(key, 0);
                // The size is scaled with ui2px and applied in raw pixels, so no sp scaling
                // follows. A 0 or missing number leaves the size unchanged.
                if (textSize != 0)
                {
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, PXConvertUtils.ui2px(textSize));
                }
                break;
            }
            case "t_t":{
                String text = content.optString(key, "");
                this.setText(text);
                break;
            }
            case "shadow":{
                String shadow = content.optString("shadow", "");
                if (!shadow.isEmpty()) {
                    // Shadow radius 1, offset 3 pixels right and 3 down.
                    this.setShadowLayer(1,3, 3, Color.parseColor(shadow));
                }
                break;
            }
            default:
                //do nothing
                break;
        }
    }

    private void handleLayoutParams(JSONObject content){
        try{
            RelativeLayout.LayoutParams layoutParams = RelativeLayoutHelper.getRelativeLayoutParamsByJSON(content);
            // getRelativeLayoutParamsByJSON returns null when sizing fails, and setLayoutParams
            // then throws. The catch logs it, and the field keeps no params of its own.
            this.setLayoutParams(layoutParams);
        }catch (Exception e){
            XinydUtils.logE("CustomTextView handleLayoutParams: "+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no stroke color or no text, the text is drawn once, plainly.
        if(strokeColor.isEmpty()){
            super.onDraw(canvas);
            return;
        }
        String currentText = getText().toString();
        if(currentText.isEmpty()){
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        int tempColor = getCurrentTextColor();
        Paint.Style oldStyle = paint.getStyle();
        float textWidth = paint.getStrokeWidth();

        paint.setStyle(Paint.Style.STROKE);
        // Outline pass: the stroke is 10% of the text size, so 40px text gets a 4px stroke centred
        // on the glyph edges, drawn in the stroke color.
        paint.setStrokeWidth(getTextSize()*0.1f);
        super.setTextColor(Color.parseColor(strokeColor));
        super.onDraw(canvas);

        // The fill pass in the saved text color covers the inner half of the stroke. Style and
        // stroke width are then restored for other drawing.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0f);
        super.setTextColor(tempColor);
        super.onDraw(canvas);

        paint.setStyle(oldStyle);
        paint.setStrokeWidth(textWidth);
    }

    public void changeStrokeColorByIndex(int index){
        // Valid indices run from 0 up to one less than the number of colors parsed from "s_c";
        // larger ones leave the color unchanged.
        if(index>=strokeColors.size()){
            return;
        }
        strokeColor = strokeColors.get(index);
        invalidate();
    }
}
