/*
 * Builds a view tree from a JSON array read from the app's assets. The constructor loads and
 * parses the array. createViewsFromJson first creates a custom widget for each entry with a known
 * type and a non-empty id, storing it by id, and then attaches each widget to its named parent or
 * to the given root layout. getViewByName and initClickListenersToView read the same id map, so
 * they find views only after createViewsFromJson has run. If the asset cannot be read or parsed,
 * the array stays null and later calls build nothing.
 */
package xyd.platform.android.uianalysis;

import android.content.Context;
import android.util.Log;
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

/**
 * 处理解析UI的类
 */
public class UIAnalysisHelper {
    /**
     * Passed to every widget constructor. Asset reading uses Constant.activity instead.
     */
    private Context mContext = null;

    /**
     * Root container for entries without a parentId. createViewsFromJson sets it just before
     * addViewsFromJson needs it.
     */
    private RelativeLayout superView;

    /**
     * Stays null when the asset is missing or is not a valid JSON array.
     */
    private JSONArray uiArray = null;
    /**
     * Views keyed by their JSON id. An id used twice keeps only the later view.
     */
    private HashMap<String, View> viewMaps = new HashMap<>();


    /**
     * 从assets中读取pathName对应的json文件
     */
    public UIAnalysisHelper(Context context, String pathName) {
        mContext = context;

        try {
            // readJSONFromAssets returns an empty string on failure, and the JSONArray constructor
            // rejects it, so that case lands here and uiArray stays null.
            uiArray = new JSONArray(readJSONFromAssets(pathName));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * This runs only after every view exists, so a parentId may name an entry later in the array.
     * An entry whose parent is missing or not a RelativeLayout is logged and left unattached;
     * the remaining entries are still attached.
     */
    private void addViewsFromJson() {

        // Any exception ends the loop silently, leaving the remaining entries unattached.
        try {
            if (uiArray == null) {
                return;
            }

            for (int i = 0; i < uiArray.length(); i++) {
                JSONObject content = uiArray.getJSONObject(i);

                String id = content.optString("id", "");

                // Entries that produced no view, because of an unknown type or a missing id, have
                // nothing to attach.
                View view = viewMaps.get(id);

                if (view == null) {
                    continue;
                }

                String parentId = content.optString("parentId", "");
                if (parentId.isEmpty() == true) {
                    superView.addView(view);
                } else {
                    View parentView = viewMaps.get(parentId);
                    // instanceof also rejects null, so an unknown parentId takes this branch.
                    if (!(parentView instanceof RelativeLayout)) {
                        Log.w("UIAnalysisHelper", "Invalid parentId \"" + parentId + "\" for id \"" + id + "\"");
                        continue;
                    }
                    RelativeLayout parent = (RelativeLayout)parentView;

                    parent.addView(view);
                }
            }
        } catch (Exception unused) {
        }

    }


    /**
     * Returns null when type or id is empty, or when type is not one of the five names below. Each
     * widget receives the whole entry and its id.
     */
    private View createViewByJson(JSONObject content) throws JSONException {
        String type = content.optString("type", "");
        if (type.isEmpty()) {
            return null;
        }

        String id = content.optString("id", "");
        if (id.isEmpty()) {
            return null;
        }


        View view = null;

        switch (type) {
            case "editText":
                view = new CustomEditText(mContext, content, id);
                break;

            case "image_view":
                view = new CustomImageView(mContext, content, id);
                break;

            case "label":
                view = new CustomTextView(mContext, content, id);
                break;

            case "webview":
                view = new CustomWebView(mContext, content, id);
                break;

            case "image_view_r":
                view = new CustomRelativeLayout(mContext, content, id);
                break;

            default:
                break;
        }



        return view;
    }


    /**
     * Opens pathName plus ".json" through Constant.activity rather than mContext. Lines are joined
     * without separators, and if reading fails partway, the text read so far is returned.
     */
    private String readJSONFromAssets(String pathName) {
        StringBuilder jsonStringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            InputStream in = Constant.activity.getAssets().open(pathName + ".json");
            bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                jsonStringBuilder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jsonStringBuilder.toString();
    }


    /**
     * 根据JSON生成UI
     */
    public void createViewsFromJson(RelativeLayout superView) {

        try {
            if (uiArray == null) {
                return;
            }

            this.superView = superView;


            for (int i = 0; i < uiArray.length(); i++) {
                JSONObject content = uiArray.getJSONObject(i);

                String id = content.optString("id", "");

                View view = createViewByJson(content);
                if (view != null) {
                    // id is never empty here, because createViewByJson returns null for an empty
                    // id.
                    viewMaps.put(id, view);
                }
            }

            addViewsFromJson();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns null for an unknown id or before createViewsFromJson has run.
     */
    public View getViewByName(String name) {

        return viewMaps.get(name);
    }

    /**
     * Binds each entry's action name to the listener of that name in listenersMap. Entries with no
     * action, no created view, or an action with no listener are skipped. Several entries with the
     * same action share one listener.
     */
    public void initClickListenersToView(HashMap<String, View.OnClickListener> listenersMap) {
        if (listenersMap == null) {
            return;
        }

        if (listenersMap.isEmpty()) {
            return;
        }

        if (uiArray == null) {
            return;
        }


        // An exception stops the loop silently, leaving later entries without listeners.
        try {
            for (int i = 0; i < uiArray.length(); i++) {
                JSONObject content = uiArray.getJSONObject(i);

                String id = content.optString("id", "");

                String actionName = content.optString("action", "");

                if (actionName.isEmpty() == true) {
                    continue;
                }

                View view = viewMaps.get(id);

                View.OnClickListener onClickListener = listenersMap.get(actionName);
                if (onClickListener != null && view != null) {
                    view.setOnClickListener(onClickListener);
                }
            }
        } catch (Exception unused) {
        }
    }
}
