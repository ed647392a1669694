package xyd.platform.android.uianalysis.utils;

import android.view.ViewGroup;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Converts the UI JSON's design units to pixels. MATCH_PARENT and WRAP_CONTENT pass unchanged.
 */
public class PXConvertUtils {

    public static int ui2px(int uiValue) {
        if (uiValue == ViewGroup.LayoutParams.MATCH_PARENT || uiValue == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return uiValue;
        }
        return XinydUtils.ui2px(uiValue);
    }
}
