/*
 * Shows the time header above a chat message only when enough time separates it from the previous
 * message. setTime decides visibility through needShowTime and then formats the message timestamp
 * against the current clock: time of day for today, and full date and time otherwise. Times arrive
 * in seconds and are converted to milliseconds only for formatting. The view registers the shared
 * time id that sibling views anchor below.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CSMessageTimeView extends ChatTextView {
    
    private Activity mActivity;
    private Context mContext;

    public CSMessageTimeView(Context context) {

        super(context);

        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        mActivity = (Activity) context;
        mContext = context;

        initView();
    }

    private void initView() {
        RelativeLayout.LayoutParams mll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mll.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mll.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mll.setMargins(0, ChatSystemUtils.ui2px(10), 0, 0);
        setLayoutParams(mll);
        setTextColor(0xFF738E9E);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        // Other views sit BELOW this id, so changing it detaches them from the time header.
        setId(ChatSystemViewID.CS_CHAT_MESSAGE_TIME_ID);
    }

    /**
     * Both arguments are in seconds, and the header shows only when the gap exceeds 300 (five
     * minutes). Example: 1400 and 1000 give 400, so the result is true. A gap of exactly 300 gives
     * false, and so does a negative gap.
     */
    public boolean needShowTime(long currentTime, long preTime) {

        long dtime = currentTime - preTime;
        if (dtime > (5 * 60)) {
            return true;
        }
        return false;
    }

    public void setTime(long currentTime, long preTime) {

        // The view is hidden first so that a call needing no header leaves it gone, rather than
        // showing an earlier time.
        setVisibility(View.GONE);
        if (needShowTime(currentTime, preTime)) {
            setVisibility(View.VISIBLE);
            currentTime = currentTime * 1000;

            try {
                long now = System.currentTimeMillis();

                Calendar nowCalendar = Calendar.getInstance();
                nowCalendar.setTimeInMillis(now);
                int nowDay = nowCalendar.get(Calendar.DAY_OF_YEAR);
                int nowYear = nowCalendar.get(Calendar.YEAR);

                Calendar messageCalendar = Calendar.getInstance();
                messageCalendar.setTimeInMillis(currentTime);
                int messageDay = messageCalendar.get(Calendar.DAY_OF_YEAR);
                int messageYear = messageCalendar.get(Calendar.YEAR);

                SimpleDateFormat timeFormat = null;
                // Same day means both day-of-year and year match in the default time zone.
                // Day-of-year alone would also match dates a year apart.
                if (nowDay == messageDay && nowYear == messageYear) {
                    //显示时分
                    timeFormat = new SimpleDateFormat("HH:mm");
                } else {
                    //显示日期 多天之前
                    timeFormat = new SimpleDateFormat("MM/dd/yy HH:mm");
                }

                setText(timeFormat.format(currentTime));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
