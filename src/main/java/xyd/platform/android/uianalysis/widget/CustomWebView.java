package xyd.platform.android.uianalysis.widget;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import xyd.platform.android.uianalysis.RelativeLayoutHelper;
import xyd.platform.android.uianalysis.UIViewIdUtils;

/**
 * WebView configured from a JSON entry: layout keys and "backgroundColor". JavaScript and DOM
 * storage are on, for the pages that talk to the app through a bridge.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context, JSONObject viewConfig, String id) {
        super(context);
        this.setId(UIViewIdUtils.generateViewId(id));
        try {
            RelativeLayout.LayoutParams layoutParams = RelativeLayoutHelper.getRelativeLayoutParamsByJSON(viewConfig);
            this.setLayoutParams(layoutParams);
        } catch (Exception e) {
            //do nothing
        }
        String backgroundColor = viewConfig.optString("backgroundColor", "");
        if (!backgroundColor.isEmpty()) {
            this.setBackgroundColor(Color.parseColor(backgroundColor));
        }
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Pages open new windows in this view: multiple windows stay off, so onCreateWindow is
        // never asked to host a popup in the view itself.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }
}
