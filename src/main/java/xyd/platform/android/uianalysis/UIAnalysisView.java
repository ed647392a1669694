/*
 * Base class for screens built from a JSON asset. The constructor builds the views into the given
 * parent, then asks the subclass to look them up and to supply listeners keyed by action name.
 */
package xyd.platform.android.uianalysis;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

public abstract class UIAnalysisView {
    public Activity mActivity;
    public UIAnalysisHelper uiAnalysisHelper;


    public UIAnalysisView(Activity activity, RelativeLayout viewGroupParent, String viewName) {
        mActivity = activity;

        uiAnalysisHelper = new UIAnalysisHelper(activity, viewName);
        uiAnalysisHelper.createViewsFromJson(viewGroupParent);


        // Runs before subclass field initializers, which would overwrite any fields set here.
        findViewByID();
        uiAnalysisHelper.initClickListenersToView(this.initListeners());
    }

    public abstract void findViewByID();

    public abstract HashMap<String, View.OnClickListener> initListeners();

}
