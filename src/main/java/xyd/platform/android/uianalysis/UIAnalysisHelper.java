/*
 * Builds a view tree described by a JSON array asset and attaches it under a given RelativeLayout.
 * The constructor loads and parses the array once. createViewsFromJson then makes one widget per
 * entry, keyed by its "id", and only after all exist attaches each one to its "parentId" view or
 * to the outer container. getViewByName and initClickListenersToView read the same id map, so they
 * find views only after createViewsFromJson has run. If loading or parsing fails, uiArray stays
 * null and every later step does nothing.
 */
package xyd.platform.android.uianalysis;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xyd.platform.android.uianalysis.widget.CustomEditText;
import xyd.platform.android.uianalysis.widget.CustomImageView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;
import xyd.platform.android.uianalysis.widget.CustomWebView;

//简单的ui布局时使用。
public class UIAnalysisHelper {
    private Context mContext;

    private JSONArray uiArray = null;
    private RelativeLayout superView;
    private HashMap<String,View> viewMaps = new HashMap<>();

    /**
     * configJson is an asset name without the ".json" extension. An unreadable asset yields an
     * empty string, whose parse throws and is printed, leaving uiArray null.
     */
    public UIAnalysisHelper(Context mContext, String configJson){
        this.mContext = mContext;
        try {
            String jsonString = readJSONFromAssets(configJson);
            uiArray = new JSONArray(jsonString);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    //添加外层容器
    public void createViewsFromJson(RelativeLayout superView){
        try {
            if(null != uiArray){
                this.superView = superView;
                // Creation and attachment are separate passes so a parentId may name an entry that
                // appears later in the array. Entries with an empty type or id, or an unknown
                // type, produce no view and are skipped. A repeated id replaces the earlier view
                // in the map.
                for(int i=0;i<uiArray.length();i++){
                    JSONObject oneConfig = uiArray.getJSONObject(i);
                    String id = oneConfig.optString("id","");
                    View view = createViewByJson(oneConfig);
                    if(null != view){
                        viewMaps.put(id,view);
                    }
                }
                //container add all the views
                addViewsFromJson();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //按id获取已创建的视图
    public View getViewByName(String name){
        return viewMaps.get(name);
    }

    private void addViewsFromJson(){
        try{
            if(null != uiArray){
                for(int i=0;i<uiArray.length();i++){
                    JSONObject oneConfig = uiArray.getJSONObject(i);
                    String id = oneConfig.optString("id","");
                    View view = viewMaps.get(id);
                    if(null != view){
                        String parentId = oneConfig.optString("parentId","");
                        // An empty or missing parentId attaches to the outer container. A parentId
                        // not in the map, or one naming a view that is not a RelativeLayout,
                        // throws here, and the catch ends the loop, so later entries stay
                        // unattached.
                        if(parentId.isEmpty()){
                            superView.addView(view);
                        }else{
                            RelativeLayout parent = (RelativeLayout)viewMaps.get(parentId);
                            parent.addView(view);
                        }
                    }
                }
            }
        }catch (Exception e){
            //do nothing
        }
    }

    public void initClickListenersToView(HashMap<String, View.OnClickListener> clickListeners){
        // Each entry's "action" string selects a listener from the map, so several views can share
        // one listener. Entries with no action, an unknown action or no created view are skipped.
        if(null == clickListeners || clickListeners.isEmpty() || null == uiArray){
            return;
        }
        try {
            for(int i=0;i<uiArray.length();i++){
                JSONObject oneConfig = uiArray.getJSONObject(i);
                String id = oneConfig.optString("id","");

                String action = oneConfig.optString("action","");

                if(!action.isEmpty()){
                    View view = viewMaps.get(id);
                    View.OnClickListener clickListener = clickListeners.get(action);
                    if(null != clickListener && null != view){
                        view.setOnClickListener(clickListener);
                    }
                }
            }
        }catch (Exception e){
            //do nothing;
        }
    }

    private View createViewByJson(JSONObject viewConfig) throws JSONException{
        String type = viewConfig.optString("type","");
        if(type.isEmpty()){
            return null;
        }
        String id = viewConfig.optString("id","");
        if(id.isEmpty()){
            return null;
        }
        View result = null;
        switch (type) {
            case "label":
                result = new CustomTextView(mContext,viewConfig,id);
                break;
            case "image_view":
                result = new CustomImageView(mContext,viewConfig,id);
                break;
            // image_view_r makes a CustomRelativeLayout, a RelativeLayout that other entries can
            // name as their parentId.
            case "image_view_r":
                result = new CustomRelativeLayout(mContext,viewConfig,id);
                break;
            case "webview":
                result = new CustomWebView(mContext,viewConfig,id);
                break;
            case "editText":
                result = new CustomEditText(mContext,viewConfig,id);
                break;
            default:
                break;
        }
        return result;
    }

    private String readJSONFromAssets(String fileName) {
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            // Reads through Constant.activity's assets, not through mContext.
            InputStream is = Constant.activity.getAssets().open(fileName+".json");
            bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line breaks and the lines are joined directly, which JSON
                // parsing does not need.
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(null != bufferedReader){
                try {
                    bufferedReader.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
