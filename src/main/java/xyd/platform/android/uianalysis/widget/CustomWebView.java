package xyd.platform.android.uianalysis.widget;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;

import xyd.platform.android.uianalysis.RelativeLayoutHelper;
import xyd.platform.android.uianalysis.UIViewIdUtils;

/**
 * Web view entry of a JSON layout, with JavaScript and DOM storage on for the pages it shows.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context, JSONObject viewConfig, String id) {
        super(context);
        setId(UIViewIdUtils.generateViewId(id));
        setLayoutParams(RelativeLayoutHelper.getRelativeLayoutParamsByJSON(viewConfig));
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
