/*
 * Builds a message header that shows, in one row, a VIP view, an alliance job icon, a bracketed
 * team name and the sender name. setTitleViewData hides the icon, team and name, then refills
 * them. User messages get the current player's VIP level, job icon and team tag, with the user
 * bubble's name color. Other messages get the GM badge through VIP level -1 and the GM bubble's
 * name color. The header is aligned right for user messages and left otherwise, and for a listed
 * set of game IDs the whole row is hidden at construction. The context is cast to Activity, so it
 * must be one.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatBubble;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

import java.util.Locale;

public class GrandCSMessageTitleView extends LinearLayout {
    private Context mContext;
    private Activity mActivity;

    private TextView nameTextView;
    private TextView teamTextView;
    private ImageView aLevelView;
    LinearLayout.LayoutParams aLevelLp;
    LinearLayout.LayoutParams mLp;
    private CSMessageVipView csMessageVipView;

    public GrandCSMessageTitleView(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) mContext;
        initView();
    }

    private void hideAllViews(){
        teamTextView.setVisibility(GONE);
        nameTextView.setVisibility(GONE);
        aLevelView.setVisibility(GONE);
    }

    private void initView(){
        mLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLp.setMargins(0, 0, 0, ChatSystemUtils.ui2px(12));
        setLayoutParams(mLp);
        setGravity(Gravity.CENTER_VERTICAL);

        // Added first so the VIP or GM badge sits at the left end of the row.
        csMessageVipView = new CSMessageVipView(mActivity);
        addView(csMessageVipView);

        aLevelView = new ImageView(mContext);
        aLevelLp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(40));
        // A 40 by 40 unit icon whose negative left margin pulls it 5 units toward the badge, with
        // 10 units of space before the team name.
        aLevelLp.setMargins(-ChatSystemUtils.ui2px(5), 0, ChatSystemUtils.ui2px(10), 0);
        aLevelView.setLayoutParams(aLevelLp);
        aLevelView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(aLevelView);

        teamTextView = new TextView(mContext);
        teamTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        teamTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        teamTextView.setTextColor(0xff000000);
        teamTextView.setSingleLine();
        teamTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        addView(teamTextView);

        nameTextView = new TextView(mContext);
        nameTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        nameTextView.setTextColor(0xff000000);
        nameTextView.setSingleLine();
        nameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        nameTextView.setMaxWidth(ChatSystemUtils.ui2px(420));
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameTextView);


        // The listed game IDs hide the whole header.
        switch (Constant.gameID){
            case 93:
            case 97:
            case 133:
            case 138:
            case 141:
            case 144:
            case 168:
            case 169:
            case 170:
            case 173:
            {
                setVisibility(GONE);
            }
            break;
            default:break;
        }
    }

    /**
     * Rewrites all margins; only the top varies, and the bottom stays at 12 units.
     */
    public void setMarginTop(int margin){
        if (mLp != null) {
            mLp.setMargins(0, margin, 0, ChatSystemUtils.ui2px(12));
        }
    }

    /**
     * A color set here is overwritten by the next setTitleViewData, which sets the name color in
     * both branches.
     */
    public void setNameTextColor(int color) {
        if (nameTextView != null) {
            nameTextView.setTextColor(color);
        }
    }

    public void setTeamTextColor(int color) {
        if (teamTextView != null) {
            teamTextView.setTextColor(color);
        }
    }

    public void setTitleViewData(ChatMessage message){
        // Read up front so a null bubble can fall back to black for user messages.
        ChatBubble userBubble = ChatConst.getUserBubble();
        hideAllViews();
        mLp.gravity = message.isFromUser() ? Gravity.RIGHT : Gravity.LEFT;
        requestLayout();
        // The name is set from getNameTitle for both kinds of sender and shown in every case.
        final String userName = message.getNameTitle();
        nameTextView.setText(userName);
        nameTextView.setVisibility(VISIBLE);

        if(message.isFromUser()){
            String teamName = ChatConst.getTeamName();
            // VIP level, alliance job and team name are read from ChatConst, so they describe the
            // current player rather than anything stored on the message.
            csMessageVipView.setVipLevel(ChatConst.getVipLevel());
            if (ChatConst.getAllianceJob() == 0) {
                aLevelView.setVisibility(GONE);
            }else {
                aLevelView.setVisibility(VISIBLE);
                // Job 0 means no icon. Otherwise, for example, job 3 loads
                // grand_chat_alliance_job_3.png from assets, formatted with Locale.ENGLISH so the
                // digits stay ASCII.
                String fileName = String.format(Locale.ENGLISH, "grand_chat_alliance_job_%d.png", ChatConst.getAllianceJob());
                aLevelView.setImageBitmap(XinydPictureUtils.getBitmapFromAssets(fileName));
            }

            int color = Color.BLACK;
            if (userBubble != null) {
                color = userBubble.getNameColor();
            }
            teamTextView.setTextColor(color);
            nameTextView.setTextColor(color);

            // For example, team "ABC" becomes "[ABC] ". With an empty team name the team view
            // stays hidden by hideAllViews.
            String fullName = TextUtils.isEmpty(teamName) ? "" : "[" + teamName + "] ";
            if (!TextUtils.isEmpty(fullName)) {
                teamTextView.setText(fullName);
                teamTextView.setVisibility(!message.isFromUser() ? GONE : VISIBLE);
            }
        } else {
            // -1 makes the VIP view show its GM badge, and because that view caches the level,
            // repeated non-user bindings skip reloading.
            csMessageVipView.setVipLevel(-1);
            nameTextView.setTextColor(ChatConst.getGmbubble().getNameColor());
        }
    }
}
