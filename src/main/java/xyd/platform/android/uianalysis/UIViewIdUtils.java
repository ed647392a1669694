package xyd.platform.android.uianalysis;

import android.view.View;

import java.util.HashMap;

/**
 * View ids for the names in the UI JSON. A name gets its id on first use by either method, so a
 * layout rule may name a view that comes later in the array.
 */
public class UIViewIdUtils {
    private static final HashMap<String, Integer> viewIds = new HashMap<>();

    public static synchronized int generateViewId(String name) {
        Integer id = viewIds.get(name);
        if (id == null) {
            id = View.generateViewId();
            viewIds.put(name, id);
        }
        return id;
    }

    public static int getViewIdByName(String name) {
        return generateViewId(name);
    }
}
