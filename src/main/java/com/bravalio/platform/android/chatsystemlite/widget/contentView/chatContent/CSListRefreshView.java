package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

import org.json.JSONObject;

/**
 * Pull-to-load header of CSMessageListView. The list slides it in by its top padding; event 103
 * carries the list's state (0 none, 1 pull, 2 release, 3 refreshing): the spinner shows from pull
 * on and turns fully opaque once a release would load.
 */
public class CSListRefreshView extends LinearLayout {
    private ProgressBar mProgressBar;

    public CSListRefreshView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(0, ChatSystemUtils.ui2px(20), 0, ChatSystemUtils.ui2px(20));

        mProgressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(100)));
        addView(mProgressBar);

        EventBus.getDefault().registerListener(EventCode.REFRESH_LISTVIEW_HEARDERVIEW, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                int state = data == null ? 0 : data.optInt("state", 0);
                mProgressBar.setVisibility(state == 0 ? INVISIBLE : VISIBLE);
                mProgressBar.setAlpha(state == 1 ? 0.5f : 1f);
            }
        });
    }
}
