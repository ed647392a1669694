/*
 * Builds a one-row chat message header that shows the sender's name for user messages or a GM
 * badge image for other messages. The row is set up once in the constructor. setTitleViewData then
 * refills it for each message: it hides both children first and shows only the one that fits the
 * sender. For a listed set of game IDs the whole row is hidden at construction, and
 * setTitleViewData never makes it visible again, so binding a message then changes only hidden
 * content.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

public class CSMessageTitleView extends LinearLayout {
    private Context mContext;

    private TextView nameTextView;
    private ImageView gmImg;
    /**
     * Kept as a field so later calls can change the header's own layout gravity and margins in
     * place.
     */
    LinearLayout.LayoutParams mLp;

    public CSMessageTitleView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void hideAllViews(){
        nameTextView.setVisibility(GONE);
        gmImg.setVisibility(GONE);
    }

    private void initView(){
        // Fixed height of 40 ui2px units and a width that wraps the badge or name, with a 12-unit
        // bottom margin separating it from what follows.
        mLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(40));
        mLp.setMargins(0, 0, 0, ChatSystemUtils.ui2px(12));
        setLayoutParams(mLp);
        setGravity(Gravity.CENTER_VERTICAL);

        gmImg = new ImageView(mContext);
        LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(30));
        gmImg.setLayoutParams(lp);

        // With a fixed 30-unit height and wrap_content width, adjustViewBounds lets the badge
        // width follow the drawable's aspect ratio.
        gmImg.setAdjustViewBounds(true);
        gmImg.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(gmImg);

        nameTextView = new TextView(mContext);
        nameTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        nameTextView.setTextColor(0xff6393b0);
        nameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Names wider than 420 units are cut with a trailing ellipsis.
        nameTextView.setMaxWidth(ChatSystemUtils.ui2px(420));
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameTextView);


        // The listed game IDs hide the whole header, and every other ID loads the GM badge
        // drawable once here.
        switch (Constant.gameID){
            case 93:
            case 97:
            case 133:
            case 138:
            case 169:
            case 170:
            {
                setVisibility(GONE);
            }
            break;
            default:
                gmImg.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_message_gm"));
                break;
        }
    }

    /**
     * Replaces all four margins, so the 12-unit bottom margin is written again and the sides stay
     * zero; only the top changes.
     */
    public void setMarginTop(int margin){
        if (mLp != null) {
            mLp.setMargins(0, margin, 0, ChatSystemUtils.ui2px(12));
        }
    }

    public void setTitleViewData(ChatMessage message){
        hideAllViews();
        // Layout gravity within the parent aligns the header right for the user's own messages and
        // left otherwise. requestLayout is needed because the params object is changed in place.
        mLp.gravity = message.isFromUser() ? Gravity.RIGHT : Gravity.LEFT;
        requestLayout();
        if(message.isFromUser()){
            nameTextView.setTextColor(ChatConst.userBubble.getNameColor());
            nameTextView.setVisibility(VISIBLE);

            // Prefers the player name and falls back to the display player ID when the name is
            // empty.
            if (!TextUtils.isEmpty(Constant.playerName)) {
                nameTextView.setText(Constant.playerName);
            } else if (!TextUtils.isEmpty(Constant.displayPlayerID)) {
                nameTextView.setText(Constant.displayPlayerID);
            }
        } else {
            // The name color is set here even though the name is hidden, so only the GM badge
            // shows for non-user messages.
            nameTextView.setTextColor(ChatConst.gmbubble.getNameColor());
            gmImg.setVisibility(VISIBLE);
            nameTextView.setVisibility(GONE);
        }
    }
}
