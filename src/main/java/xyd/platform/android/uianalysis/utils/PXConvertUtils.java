package xyd.platform.android.uianalysis.utils;

import android.view.ViewGroup;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Scales a size in layout units (designed for a 1080 high screen) to pixels, as XinydUtils.ui2px
 * does. MATCH_PARENT and WRAP_CONTENT pass unchanged.
 */
public class PXConvertUtils {

    public static int ui2px(int size) {
        if (size == ViewGroup.LayoutParams.MATCH_PARENT || size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return size;
        }
        return XinydUtils.ui2px(size);
    }
}
