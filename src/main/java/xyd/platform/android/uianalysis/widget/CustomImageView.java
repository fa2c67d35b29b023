/*
 * An ImageView configured from one JSON layout entry, whose pictures are drawn as the view's
 * background rather than as its image content. The "image" key holds '|'-separated resource names:
 * the first is shown at once, and changeImageByIndex switches to another later.
 */
package xyd.platform.android.uianalysis.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.utils.XinydPictureUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

import xyd.platform.android.uianalysis.RelativeLayoutHelper;
import xyd.platform.android.uianalysis.UIViewIdUtils;

public class CustomImageView extends ImageView {
    private Context mContext;
    private ArrayList<String> images = new ArrayList<>();

    public CustomImageView(Context context, JSONObject viewConfig, String id){
        super(context);
        mContext = context;
        this.setId(UIViewIdUtils.generateViewId(id));
        handleLayoutParams(viewConfig);
        handleMethodCalled(viewConfig);
    }

    public void changeImageByIndex(int index){
        // Indices at or past the number of names parsed from "image" are ignored.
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
        // Both keys set the background, so when an entry has both, whichever key the JSONObject
        // yields last wins.
        switch (key){
            case "image":{
                String image = content.optString(key,"");
                // Splitting always yields at least one name; for example, "btn_a|btn_b" gives two,
                // and index 0 is shown.
                String[] names = image.split("\\|");
                images = new ArrayList<>(Arrays.asList(names));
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
            default:
                break;
        }
    }

    private void handleLayoutParams(JSONObject content){
        try{
            RelativeLayout.LayoutParams layoutParams = RelativeLayoutHelper.getRelativeLayoutParamsByJSON(content);
            // A null result from getRelativeLayoutParamsByJSON makes setLayoutParams throw, and
            // the exception is swallowed. The view then gets default wrap-content params from its
            // parent when it is added.
            this.setLayoutParams(layoutParams);
        }catch (Exception e){
            //do nothing
        }
    }
}
