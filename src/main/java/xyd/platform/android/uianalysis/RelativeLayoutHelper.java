/*
 * Turns one JSON layout description into RelativeLayout.LayoutParams for a generated view.
 * getRelativeLayoutParamsByJSON builds the params from the "w" and "h" sizes converted with
 * PXConvertUtils.ui2px. addRuleAndMargin then checks each short constraint key and hands it to a
 * matching handler. Most handlers read an optional "spacing" into a margin and a "depend" name,
 * turn any name other than parent into an id through UIViewIdUtils, and add one RelativeLayout
 * rule to the shared params object.
 */
package xyd.platform.android.uianalysis;

import android.widget.RelativeLayout;

import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONException;
import org.json.JSONObject;

import xyd.platform.android.uianalysis.utils.PXConvertUtils;

public class RelativeLayoutHelper {


    /**
     * The checks run in this fixed order, and later ones can overwrite earlier ones. With lTl
     * spacing 8 and lTr spacing 20, leftMargin ends as ui2px(20) because handleLeftToRight runs
     * second. Keys not listed here are ignored.
     */
    private static void addRuleAndMargin(RelativeLayout.LayoutParams params, JSONObject content) throws JSONException {
        if(content.has("tTt")) {
            handleTopToTop(params, content);
        }
        if(content.has("lTl")) {
            handleLeftToLeft(params, content);
        }
        if(content.has("lTr")) {
            handleLeftToRight(params, content);
        }

        if(content.has("bTb")) {
            handleBottomToBottom(params, content);
        }
        if(content.has("rTr")) {
            handleRightToRight(params, content);
        }
        if(content.has("cTc")) {
            handleCenterToCenter(params, content);
        }
        if(content.has("xTx")) {
            handleCenterXToCenterX(params, content);
        }
        if(content.has("tTb")) {
            handleTopToBottom(params, content);
        }
        if(content.has("bTt")) {
            handleBottomToTop(params, content);
        }
        if(content.has("yTy")) {
            handleCenterYToCenterY(params, content);
        }
    }

    /**
     * A missing "w" or "h" falls back to WRAP_CONTENT before the ui2px conversion. No other key is
     * read here.
     */
    private static RelativeLayout.LayoutParams createRelativeLayoutParams(JSONObject content) throws JSONException {

        int widthUI = content.optInt("w", RelativeLayout.LayoutParams.WRAP_CONTENT);

        int heightUI = content.optInt("h", RelativeLayout.LayoutParams.WRAP_CONTENT);


        return new RelativeLayout.LayoutParams(PXConvertUtils.ui2px(widthUI), PXConvertUtils.ui2px(heightUI));


    }

    /**
     * Returns null only when building the params throws. If a handler throws later, for example
     * because a key holds a value that is not a JSON object and optJSONObject yields null, the
     * error is logged and the params are returned with only the rules added before that point.
     */
    public static RelativeLayout.LayoutParams getRelativeLayoutParamsByJSON(JSONObject content) {

        RelativeLayout.LayoutParams rlp = null;

        try {

            rlp = createRelativeLayoutParams(content);

            addRuleAndMargin(rlp, content);

        } catch (Exception e) {
            XinydUtils.logE("getRelativeLayoutParamsByJSON ERROR!!!!!, content: " + content + ", exception: " + e);
        }

        return rlp;
    }


    /**
     * Sets topMargin from spacing, which defaults to 0, and aligns the top edge with the parent or
     * with the named view.
     */
    private static void handleTopToTop(RelativeLayout.LayoutParams params, JSONObject content)  throws  JSONException {

        JSONObject tTt = content.optJSONObject("tTt");

        int spacingInt = tTt.optInt("spacing", 0);
        int spacingPx = PXConvertUtils.ui2px(spacingInt);
        params.topMargin = spacingPx;

        // A missing depend means "parent". Any other name is resolved to a view id through
        // UIViewIdUtils, which also serves views created later.
        String dependName = tTt.optString("depend", "parent");

        if(dependName.equals("parent")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            int id = UIViewIdUtils.getViewIdByName(dependName);
            params.addRule(RelativeLayout.ALIGN_TOP, id);
        }
    }

    /**
     * Same pattern as handleTopToTop for the left edge. It writes the same leftMargin field that
     * handleLeftToRight writes.
     */
    private static void handleLeftToLeft(RelativeLayout.LayoutParams params, JSONObject content)  throws  JSONException {
        JSONObject lTl = content.optJSONObject("lTl");

        int spacingInt = lTl.optInt("spacing", 0);
        int spacingPx = PXConvertUtils.ui2px(spacingInt);
        params.leftMargin = spacingPx;

        String dependName = lTl.optString("depend", "parent");
        if(dependName.equals("parent")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            int id = UIViewIdUtils.getViewIdByName(dependName);
            params.addRule(RelativeLayout.ALIGN_LEFT, id);
        }
    }

    /**
     * Places this view to the right of the named view. There is no parent branch, so a missing
     * depend sends the literal name parent to UIViewIdUtils like any other name.
     */
    private static void handleLeftToRight(RelativeLayout.LayoutParams params, JSONObject content) {
        JSONObject lTr = content.optJSONObject("lTr");

        int spacingInt = lTr.optInt("spacing", 0);
        int spacingPx = PXConvertUtils.ui2px(spacingInt);
        params.leftMargin = spacingPx;

        String dependName = lTr.optString("depend", "parent");

        int id = UIViewIdUtils.getViewIdByName(dependName);
        params.addRule(RelativeLayout.RIGHT_OF, id);
    }

    /**
     * Mirrors handleTopToTop for the bottom edge and writes bottomMargin.
     */
    private static void handleBottomToBottom(RelativeLayout.LayoutParams params, JSONObject content) {
        JSONObject bTb = content.optJSONObject("bTb");

        int spacingInt = bTb.optInt("spacing", 0);
        int spacingPx = PXConvertUtils.ui2px(spacingInt);
        params.bottomMargin = spacingPx;

        String dependName = bTb.optString("depend", "parent");

        if(dependName.equals("parent")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            int id = UIViewIdUtils.getViewIdByName(dependName);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, id);
        }
    }
    /**
     * Mirrors handleTopToTop for the right edge and writes rightMargin.
     */
    private static void handleRightToRight(RelativeLayout.LayoutParams params, JSONObject content) {
        JSONObject rTr = content.optJSONObject("rTr");

        int spacingInt = rTr.optInt("spacing", 0);
        int spacingPx = PXConvertUtils.ui2px(spacingInt);
        params.rightMargin = spacingPx;

        String dependName = rTr.optString("depend", "parent");

        if(dependName.equals("parent")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            int id = UIViewIdUtils.getViewIdByName(dependName);
            params.addRule(RelativeLayout.ALIGN_RIGHT, id);
        }
    }
    /**
     * Only the presence of cTc matters. Its value is not read and no margin is set, so the view is
     * centered in the parent both ways.
     */
    private static void handleCenterToCenter(RelativeLayout.LayoutParams params, JSONObject content) {

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
    }
    /**
     * Centers horizontally in the parent whatever depend holds. The name read here does not reach
     * the rule, and no spacing is applied.
     */
    private static void handleCenterXToCenterX(RelativeLayout.LayoutParams params, JSONObject content) {
        JSONObject xTx = content.optJSONObject("xTx");

        String dependName = xTx.optString("depend", "parent");

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }
    /**
     * Needs a named view: with depend missing or set to parent, it logs an error and adds no BELOW
     * rule. No spacing is read, so any gap must come from another key's margin.
     */
    private static void handleTopToBottom(RelativeLayout.LayoutParams params, JSONObject content) {
        JSONObject tTb = content.optJSONObject("tTb");

        String dependName = tTb.optString("depend", "parent");

        if(dependName.equals("parent")) {
            XinydUtils.logE("handleTopToBottom ERROR!!!!!, content: " + content);
        } else {
            int id = UIViewIdUtils.getViewIdByName(dependName);
            params.addRule(RelativeLayout.BELOW, id);
        }
    }
    /**
     * Same as handleTopToBottom, but adds ABOVE for the named view.
     */
    private static void handleBottomToTop(RelativeLayout.LayoutParams params, JSONObject content) {
        JSONObject bTt = content.optJSONObject("bTt");
        String dependName = bTt.optString("depend", "parent");
        if(dependName.equals("parent")) {
            XinydUtils.logE("handleBottomToTop ERROR!!!!!, content: " + content);
        } else {
            int id = UIViewIdUtils.getViewIdByName(dependName);
            params.addRule(RelativeLayout.ABOVE, id);
        }
    }
    /**
     * Vertical counterpart of handleCenterXToCenterX: it always adds CENTER_VERTICAL relative to
     * the parent.
     */
    private static void handleCenterYToCenterY(RelativeLayout.LayoutParams params, JSONObject content) {
        JSONObject yTy = content.optJSONObject("yTy");

        String dependName = yTy.optString("depend", "parent");


        params.addRule(RelativeLayout.CENTER_VERTICAL);
    }
}
