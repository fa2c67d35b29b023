/*
 * Base for screens built from a JSON layout asset: the constructor builds and attaches the views,
 * then lets the subclass look them up and supply click listeners keyed by action name.
 */
package xyd.platform.android.uianalysis;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

public abstract class UIAnalysisView {
    public UIAnalysisHelper uiAnalysisHelper;
    public Activity mActivity;

    public UIAnalysisView(Activity activity,RelativeLayout superView,String configJson){
        mActivity = activity;
        uiAnalysisHelper = new UIAnalysisHelper(mActivity,configJson);
        uiAnalysisHelper.createViewsFromJson(superView);
        // Runs inside this constructor, so subclass field initializers have not run yet.
        findViewByID();
        HashMap<String, View.OnClickListener> clickListener = initListeners();
        uiAnalysisHelper.initClickListenersToView(clickListener);
    }

    public abstract void findViewByID();
    public abstract HashMap<String, View.OnClickListener> initListeners();
}
