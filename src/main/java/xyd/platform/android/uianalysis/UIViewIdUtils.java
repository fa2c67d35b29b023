package xyd.platform.android.uianalysis;

import android.view.View;

import java.util.HashMap;

/**
 * View ids of the views laid out from JSON: each name gets one generated id, which layout rules
 * that name it as a dependency look up.
 */
public class UIViewIdUtils {

    private static final HashMap<String, Integer> ids = new HashMap<>();

    public static synchronized int generateViewId(String name) {
        Integer id = ids.get(name);
        if (id == null) {
            id = View.generateViewId();
            ids.put(name, id);
        }
        return id;
    }

    public static int getViewIdByName(String name) {
        return generateViewId(name);
    }
}
