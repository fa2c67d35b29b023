package xyd.platform.android.uianalysis;

import android.view.View;

import java.util.HashMap;

/**
 * One view id per layout name, shared by the views and the rules that name them. An id is made
 * on first use by either side, because a rule may name an entry later in the array.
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
