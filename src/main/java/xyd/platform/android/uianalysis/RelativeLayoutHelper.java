/*
 * Builds RelativeLayout.LayoutParams from one view's JSON entry. getRelativeLayoutParamsByJSON
 * first sizes the params, then addRuleAndMargin checks a fixed list of edge-pairing keys and calls
 * the handler for each one present. Each handler reads that key's object for a "spacing" margin
 * and a "depend" target, where "parent" means the container and any other value is a view name
 * resolved by UIViewIdUtils.getViewIdByName. All handlers write into the same params object, so a
 * later key can overwrite a margin set by an earlier one.
 */
package xyd.platform.android.uianalysis;
import xyd.platform.android.uianalysis.utils.PXConvertUtils;

import android.widget.RelativeLayout;

import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Builds RelativeLayout params from one view's JSON entry. Size comes from "w"/"h", and
 * positioning comes from the edge-pairing keys; sizes and spacings pass through
 * XinydUtils.ui2px.
 */
public class RelativeLayoutHelper {
    /**
     * Never throws, because every exception is swallowed. If the sizing step fails it returns
     * null; if a rule handler fails partway, it returns the sized params with the rules added
     * before the failure. A rule key whose value is not a JSON object makes optJSONObject return
     * null, so that handler's rule.optString throws and rule processing ends there.
     */
    public static RelativeLayout.LayoutParams getRelativeLayoutParamsByJSON(JSONObject content){
        RelativeLayout.LayoutParams rl = null;
        try {
            rl = createRelativeLayoutParams(content);
            addRuleAndMargin(rl,content);
        } catch (Exception e) {
            //do nothing;
        }
        return rl;
    }

    private static RelativeLayout.LayoutParams createRelativeLayoutParams(JSONObject content) throws JSONException{
        // A missing "w" or "h" falls back to WRAP_CONTENT, which is passed on unscaled (scaled, it
        // became 0 or MATCH_PARENT by the screen's size).
        int w = content.optInt("w",RelativeLayout.LayoutParams.WRAP_CONTENT);
        int h = content.optInt("h",RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both values, the WRAP_CONTENT default included, go through PXConvertUtils.ui2px before
        // the params are built.
        return new RelativeLayout.LayoutParams(PXConvertUtils.ui2px(w),PXConvertUtils.ui2px(h));
    }

    /**
     * Keys are handled in this fixed order, not in JSON order. lTl and lTr both write leftMargin,
     * so with lTl spacing 10 and lTr spacing 20 the margin ends as ui2px(20). has() is true for
     * any value, null included, so such a key still reaches its handler.
     */
    private static void addRuleAndMargin(RelativeLayout.LayoutParams rl, JSONObject content) throws JSONException{
        //tTt == top to top
        if(content.has("tTt")){
            handleTopToTop(rl,content);
        }

        //lTl == left to left
        if(content.has("lTl")){
            handleLeftToLeft(rl,content);
        }

        //lTr == left to right
        if(content.has("lTr")){
            handleLeftToRight(rl,content);
        }

        //bTb == bottom to bottom
        if(content.has("bTb")){
            handleBottomToBottom(rl,content);
        }

        //rTr == right to right
        if(content.has("rTr")){
            handleRightToRight(rl,content);
        }

        //cTc == center to center
        if(content.has("cTc")){
            handleCenterToCenter(rl,content);
        }

        //xTx == centerX to centerX
        if(content.has("xTx")){
            handleCenterXToCenterX(rl,content);
        }

        //tTb == top to bottom
        if(content.has("tTb")){
            handleTopToBottom(rl,content);
        }

        //bTt == bottom to top
        if(content.has("bTt")){
            handleBottomToTop(rl,content);
        }

        //yTy == centerY to centerY
        if(content.has("yTy")){
            handleCenterYToCenterY(rl,content);
        }
    }

    private static void handleCenterYToCenterY(RelativeLayout.LayoutParams rl,JSONObject content){
        JSONObject rule = content.optJSONObject("yTy");
        String depend = rule.optString("depend", "parent");
        // Adds CENTER_VERTICAL, which centers the view vertically inside its parent.
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
    }

    private static void handleBottomToTop(RelativeLayout.LayoutParams rl,JSONObject content){
        JSONObject rule = content.optJSONObject("bTt");
        String depend = rule.optString("depend", "parent");
        // No rule places a view above its parent, so a "parent" or missing depend only logs an
        // error and adds nothing, while a named view gives ABOVE that view.
        if(depend.equals("parent")){
            XinydUtils.logE("handleBottomToTop ERROR!!!!!, content: "+content);
            return;
        }else{
            rl.addRule(RelativeLayout.ABOVE,UIViewIdUtils.getViewIdByName(depend));
        }
    }

    private static void handleTopToBottom(RelativeLayout.LayoutParams rl,JSONObject content){
        JSONObject rule = content.optJSONObject("tTb");
        String depend = rule.optString("depend", "parent");
        // As with bTt, only a named view is accepted, giving BELOW that view.
        if(depend.equals("parent")){
            XinydUtils.logE("handleTopToBottom ERROR!!!!!, content: "+content);
            return;
        }else{
            rl.addRule(RelativeLayout.BELOW,UIViewIdUtils.getViewIdByName(depend));
        }

    }

    private static void handleCenterXToCenterX(RelativeLayout.LayoutParams rl,JSONObject content){
        JSONObject rule = content.optJSONObject("xTx");
        String depend = rule.optString("depend", "parent");
        // Adds CENTER_HORIZONTAL, which centers the view horizontally inside its parent.
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    private static void handleRightToRight(RelativeLayout.LayoutParams rl,JSONObject content){
        JSONObject rule = content.optJSONObject("rTr");
        int spacing = rule.optInt("spacing",0);
        // Spacing is in design units and is scaled to pixels, and a missing spacing gives a 0
        // margin.
        rl.rightMargin = PXConvertUtils.ui2px(spacing);
        String depend = rule.optString("depend", "parent");
        if(depend.equals("parent")){
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }else{
            // Right edge to the sibling's right edge, as tTt and bTb align with theirs.
            rl.addRule(RelativeLayout.ALIGN_RIGHT,UIViewIdUtils.getViewIdByName(depend));
        }
    }

    private static void handleCenterToCenter(RelativeLayout.LayoutParams rl,JSONObject content){
        // Only the presence of cTc matters: its value is not read, and the view is centered in its
        // parent on both axes.
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    private static void handleBottomToBottom(RelativeLayout.LayoutParams rl,JSONObject content){
        JSONObject rule = content.optJSONObject("bTb");
        int spacing = rule.optInt("spacing",0);
        // The margin counts from the parent's bottom edge or from the named view's bottom edge.
        rl.bottomMargin = PXConvertUtils.ui2px(spacing);
        String depend = rule.optString("depend", "parent");
        if(depend.equals("parent")){
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }else{
            rl.addRule(RelativeLayout.ALIGN_BOTTOM,UIViewIdUtils.getViewIdByName(depend));
        }
    }

    private static void handleLeftToRight(RelativeLayout.LayoutParams rl,JSONObject content){
        JSONObject rule = content.optJSONObject("lTr");
        int spacing = rule.optInt("spacing",0);
        rl.leftMargin = PXConvertUtils.ui2px(spacing);
        String depend = rule.optString("depend", "parent");
        // Places the view to the right of the named view, with leftMargin as the gap. Unlike lTl
        // and tTt, a "parent" depend is passed to getViewIdByName as a view name.
        rl.addRule(RelativeLayout.RIGHT_OF,UIViewIdUtils.getViewIdByName(depend));
    }

    private static void handleTopToTop(RelativeLayout.LayoutParams rl,JSONObject content) throws JSONException{
        JSONObject rule = content.optJSONObject("tTt");
        int spacing = rule.optInt("spacing",0);
        rl.topMargin = PXConvertUtils.ui2px(spacing);
        String depend = rule.optString("depend", "parent");
        if(depend.equals("parent")){
            // For a named depend the id comes from UIViewIdUtils. The shown widgets register their
            // own id through generateViewId before building params, so views from earlier array
            // entries have already done so.
            rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
            rl.addRule(RelativeLayout.ALIGN_TOP,UIViewIdUtils.getViewIdByName(depend));
        }
    }

    private static void handleLeftToLeft(RelativeLayout.LayoutParams rl,JSONObject content) throws JSONException{
        JSONObject rule = content.optJSONObject("lTl");
        int spacing = rule.optInt("spacing",0);
        rl.leftMargin = PXConvertUtils.ui2px(spacing);
        String depend = rule.optString("depend", "parent");
        if(depend.equals("parent")){
            rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }else{
            // Left edge to the sibling's left edge, as tTt and bTb align with theirs.
            rl.addRule(RelativeLayout.ALIGN_LEFT,UIViewIdUtils.getViewIdByName(depend));
        }
    }
}
