/*
 * A RelativeLayout configured from one JSON layout entry, usable as the parent of other entries.
 * Its background comes from '|'-separated image resource names, a plain color or a rounded solid
 * shape. changeImageByIndex later switches among the parsed image names.
 */
package xyd.platform.android.uianalysis.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

import xyd.platform.android.uianalysis.RelativeLayoutHelper;
import xyd.platform.android.uianalysis.UIViewIdUtils;

public class CustomRelativeLayout extends RelativeLayout {
    private Context mContext;
    private ArrayList<String> images = new ArrayList<>();

    public CustomRelativeLayout(Context context, JSONObject viewConfig, String id){
        super(context);
        mContext = context;
        this.setId(UIViewIdUtils.generateViewId(id));
        handleLayoutParams(viewConfig);
        handleMethodCalled(viewConfig);
    }

    public void changeImageByIndex(int index){
        // Indices at or past the number of parsed image names are ignored.
        if(index>=images.size()){
            return;
        }
        Drawable drawable = XinydPictureUtils.getDrawableFromResource(mContext, images.get(index));
        this.setBackground(drawable);
    }

    private void handleMethodCalled(JSONObject content){
        Iterator<String> iterator = content.keys();
        while(iterator.hasNext()){
            String key = iterator.next();
            handleMethodCalled(key,content);
        }
    }

    private void handleMethodCalled(String key,JSONObject content){
        // All three keys set the background, so the one the JSONObject yields last decides it.
        switch (key){
            case "image":{
                String image = content.optString(key,"");
                String[] names = image.split("\\|");
                images = new ArrayList<>(Arrays.asList(names));
                // Splitting always yields at least one name, so the first is shown at once.
                if(images.size()>0){
                    Drawable drawable = XinydPictureUtils.getDrawableFromResource(mContext, images.get(0));
                    this.setBackground(drawable);
                }
                break;
            }
            case "backgroundColor":{
                String backGroundColor = content.optString(key,"");
                if(!backGroundColor.isEmpty()){
                    this.setBackgroundColor(Color.parseColor(backGroundColor));
                }
                break;
            }
            case "gradientDrawable":{
                String drawable = content.optString(key,"");
                if (!drawable.isEmpty()) {
                    String[] values = drawable.split("\\|");
                    // The value has the form "color|radius"; for example, "#336699|8" gives that
                    // solid color with radius ui2pxMin(8). A value made only of '|' characters
                    // splits to an empty array and is skipped, and a color alone gives square
                    // corners.
                    if(values.length<1){
                        break;
                    }
                    GradientDrawable drawableType = new GradientDrawable();
                    String color = values[0];
                    drawableType.setColor(Color.parseColor(color));
                    if(values.length>=2){
                        try{
                            // The radius is parsed as a float and truncated, so "8.7" becomes 8. A
                            // non-numeric radius falls back to 5 before scaling.
                            drawableType.setCornerRadius(XinydUtils.ui2pxMin((int)Float.parseFloat(values[1])));
                        }catch (NumberFormatException e){
                            drawableType.setCornerRadius(XinydUtils.ui2pxMin(5));
                        }
                    }
                    this.setBackground(drawableType);
                }
                break;
            }
            default:
                break;
        }
    }

    private void handleLayoutParams(JSONObject content){
        try{
            RelativeLayout.LayoutParams layoutParams = RelativeLayoutHelper.getRelativeLayoutParamsByJSON(content);
            // A null result from getRelativeLayoutParamsByJSON makes setLayoutParams throw; the
            // exception is swallowed, and the layout keeps no params of its own.
            this.setLayoutParams(layoutParams);
        }catch (Exception e){
            //do nothing
        }
    }
}
