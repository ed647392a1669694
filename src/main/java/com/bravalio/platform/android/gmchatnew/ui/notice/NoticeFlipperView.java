/*
 * Notice bar that rebuilds its title list each time MsgListViewModel's notice list changes, and
 * stays GONE when that list is null or empty. Each notice becomes a one-line title that opens its
 * details when tapped. Flipping runs only when there is more than one notice. The first notice
 * whose per-player preference flag is false opens automatically after each rebuild. This view only
 * reads that flag.
 */
package com.bravalio.platform.android.gmchatnew.ui.notice;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.NoticeModel;
import com.bravalio.platform.android.gmchatnew.ui.everlegion.ELNoticeDetailsView;
import com.bravalio.platform.android.gmchatnew.ui.merge.MergeNoticeDetailsView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.livedata.Observer;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;

import java.util.List;

/**
 * Notice bar under the title, id 9: the notice titles take turns every few seconds, and a tap opens
 * the shown notice. A notice the player has not closed yet opens by itself once. Hidden while
 * there is no notice.
 */
public class NoticeFlipperView extends ViewFlipper {

    /**
     * Milliseconds each title stays on screen.
     */
    private static final int FLIP_INTERVAL = 4000;

    public NoticeFlipperView(Context context) {
        super(context);
        setId(9);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(80));
        // Placed directly below the view with id 8.
        lp.topToBottom = 8;
        lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        setLayoutParams(lp);
        setBackgroundColor(0xCC1E1E1E);
        setFlipInterval(FLIP_INTERVAL);
        setVisibility(GONE);
        // Every change rebuilds the bar from scratch through setNotices.
        MsgListViewModel.noticeModel.observe(new Observer<List<NoticeModel>>() {
            @Override
            public void onChanged(List<NoticeModel> notices) {
                setNotices(notices);
            }
        });
    }

    private void setNotices(List<NoticeModel> notices) {
        // Removes the old titles and stops flipping first, so an empty list leaves the bar hidden
        // with nothing left over.
        clearNotice();
        if (notices == null || notices.isEmpty()) {
            return;
        }
        NoticeModel unread = null;
        for (final NoticeModel notice : notices) {
            TextView titleView = new TextView(getContext());
            titleView.setText(notice.getTitle());
            titleView.setTextColor(0xFFFFFFFF);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setPadding(ChatSystemUtils.ui2px(30), 0, ChatSystemUtils.ui2px(30), 0);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetails(notice);
                }
            });
            addView(titleView);
            // The flag key is the current player id, "_", and the notice id. Only the first notice
            // without the flag is kept, so at most one opens per rebuild.
            if (unread == null && !XinydSharedPreferencesUtils.getBooleanValue(Constant.currentPlayerID + "_" + notice.getNoticeId())) {
                unread = notice;
            }
        }
        setVisibility(VISIBLE);
        // A single notice stays still, with no flipping.
        if (notices.size() > 1) {
            startFlipping();
        }
        if (unread != null) {
            showDetails(unread);
        }
    }

    /**
     * The merge skin has its own notice dialog; every other game uses the Ever Legion one.
     */
    private void showDetails(NoticeModel notice) {
        // Game id 170 gets the merge dialog.
        if (Constant.gameID == 170) {
            MergeNoticeDetailsView.show(getContext(), notice);
        } else {
            ELNoticeDetailsView.show(getContext(), notice);
        }
    }

    public void clearNotice() {
        // Flipping is stopped before the children are removed, so the flipper does not keep
        // cycling an empty list.
        stopFlipping();
        removeAllViews();
        setVisibility(GONE);
    }
}
