/*
 * Builds the sender line of a chat message: a horizontal row of team text, name text, a glory icon
 * and up to three medal images. The row sits below the time header and beside the avatar view, to
 * its left for the user's own messages and to its right for others. Each call to setTitleViewData
 * removes the same six child views and re-adds them in mirrored order, then fills in text, colors
 * and asynchronously loaded images. One RelativeLayout.LayoutParams object is kept, and its anchor
 * rules are rewritten on every call.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.model.ChatConst;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.model.ChatResources;
import com.bravalio.platform.android.chatsystemlite.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystemlite.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONArray;

public class CSMessageTitleView extends LinearLayout
{
    private Context mContext;
    /**
     * Used when the message carries no chat bubble, and as the starting color of both text views.
     */
    private final int DEFAULT_TEXT_COLOR = 0xFF91D1F6;

    /**
     * Kept as a field because setTitleViewData swaps its LEFT_OF and RIGHT_OF rules on every bind.
     */
    RelativeLayout.LayoutParams mLp;

    private TextView teamTextView;
    private TextView nameTextView;
    private ImageView gloryIconView;
    private ImageView medal1;
    private ImageView medal2;
    private ImageView medal3;

    public CSMessageTitleView(Context context) {
        super(context);
        mContext = context;

        initView();
        setId(ChatSystemViewID.CS_CHAT_MESSAGAE_TITLE_ID);
    }

    /**
     * Values that start with "http" (which also covers https) are used as they are. Anything else
     * is treated as a name relative to the resource URL, so "m1.png" becomes the resource URL
     * followed by "m1.png".
     */
    private String getMedalUrl(String medal) {
        if(medal.startsWith("http")) {
            return medal;
        } else {
            return ChatResources.getResURL() + medal;
        }
    }

    private void initView() {
        // The row height is fixed at 60 ui units, matching the glory icon and medal heights.
        mLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(60));
        mLp.setMargins(ChatSystemUtils.ui2px(42), ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(42), ChatSystemUtils.ui2px(12));
        // 6 is the id of the time view
        mLp.addRule(RelativeLayout.BELOW, ChatSystemViewID.CS_CHAT_MESSAGE_TIME_ID);
        this.setLayoutParams(mLp);
        setGravity(Gravity.CENTER_VERTICAL);

        // The children are created once here; later binds only reorder them and refill their
        // content.
        teamTextView = new ChatTextView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        teamTextView.setLayoutParams(params);
        teamTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        teamTextView.setTextColor(DEFAULT_TEXT_COLOR);
        addView(teamTextView);

        nameTextView = new ChatTextView(mContext);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameTextView.setLayoutParams(params);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        nameTextView.setTextColor(DEFAULT_TEXT_COLOR);
        addView(nameTextView);

        gloryIconView = new ImageView(mContext);
        params = new LayoutParams(ChatSystemUtils.ui2px(170), ChatSystemUtils.ui2px(60));
        gloryIconView.setLayoutParams(params);
        addView(gloryIconView);
        // The image views start hidden and stay hidden until a message supplies an image for them.
        gloryIconView.setVisibility(GONE);

        medal1 = new ImageView(mContext);
        params = new LayoutParams(ChatSystemUtils.ui2px(60), ChatSystemUtils.ui2px(60));
        medal1.setLayoutParams(params);
        addView(medal1);
        medal1.setVisibility(GONE);

        medal2 = new ImageView(mContext);
        params = new LayoutParams(ChatSystemUtils.ui2px(60), ChatSystemUtils.ui2px(60));
        medal2.setLayoutParams(params);
        addView(medal2);
        medal2.setVisibility(GONE);

        medal3 = new ImageView(mContext);
        params = new LayoutParams(ChatSystemUtils.ui2px(60), ChatSystemUtils.ui2px(60));
        medal3.setLayoutParams(params);
        addView(medal3);
        medal3.setVisibility(GONE);
    }

    public void setNameTextColor (int color) {
        if (nameTextView != null) {
            nameTextView.setTextColor(color);
        }
    }

    public void setTeamTextColor (int color) {
        if (teamTextView != null) {
            teamTextView.setTextColor(color);
        }
    }

    /**
     * Must be called on every bind, because it rebuilds child order, anchor rules, colors, texts
     * and image visibility from the message alone.
     */
    public void setTitleViewData(ChatMessage message) {

        String cityName = message.getCityName();
        String teamName = message.getTeamName();
        String avatarName = message.getAvatarName();

        // Every child is removed first so the same instances can be re-added in either order;
        // addView throws for a view that already has a parent.
        removeAllViews();

        // 4 is the id of the head icon view
        if(message.isFromUser()) {
            // The opposite rule is removed before the new one is added; otherwise the shared mLp
            // would keep both anchors from an earlier message.
            mLp.removeRule(RelativeLayout.RIGHT_OF);
            mLp.addRule(RelativeLayout.LEFT_OF, ChatSystemViewID.CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID);
            // The order is mirrored so the medals end up on the far side from the avatar in both
            // cases.
            addView(medal3);
            addView(medal2);
            addView(medal1);
            addView(gloryIconView);
            addView(teamTextView);
            addView(nameTextView);
            setVisibility(VISIBLE);
        } else {
            addView(teamTextView);
            addView(nameTextView);
            addView(gloryIconView);
            addView(medal1);
            addView(medal2);
            addView(medal3);
            setVisibility(VISIBLE);
            mLp.removeRule(RelativeLayout.LEFT_OF);
            mLp.addRule(RelativeLayout.RIGHT_OF, ChatSystemViewID.CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID);
        }

        // The rule changes on mLp take effect only after a new layout pass.
        requestLayout();

        ChatBubble bubble = message.getChatBubble();
        int colorCode = DEFAULT_TEXT_COLOR;
        if (bubble != null) {
            // The name color comes from the bubble as a color string, such as "#FF0000". Team text
            // and name text always share one color.
            colorCode = Color.parseColor(bubble.getNameColor());
        }
        teamTextView.setTextColor(colorCode);
        nameTextView.setTextColor(colorCode);

        // From city "Paris" and team "Red" this builds the prefix "Paris [Red] ". An empty or null
        // part drops out together with its space and brackets.
        if (TextUtils.isEmpty(cityName)) {
            cityName = "";
        } else {
            cityName += " ";
        }

        if (TextUtils.isEmpty(teamName)) {
            teamName = "";
        } else {
            teamName = "[" + teamName + "] ";
        }

        teamTextView.setText(cityName + teamName);

        // GM messages hide the team text even when it has something to show.
        if(!TextUtils.isEmpty(cityName + teamName)) {
            if (message.isGM()) {
                teamTextView.setVisibility(GONE);
            } else {
                teamTextView.setVisibility(VISIBLE);
            }
        }

        if(!TextUtils.isEmpty(avatarName)) {
            nameTextView.setText(avatarName);
            nameTextView.setVisibility(VISIBLE);

        } else {
            nameTextView.setText("");
            nameTextView.setVisibility(GONE);
        }

        String gloryIconName = message.getGloryIcon();
        if(!TextUtils.isEmpty(gloryIconName)) {
            if (!gloryIconName.matches("^https?://(.*)")) {
                gloryIconName = ChatResources.getResURL() + gloryIconName;
            }
            gloryIconView.setVisibility(VISIBLE);
            AsyncImageLoader.getInstance().setImageBitmapAsync(gloryIconView, gloryIconName);
        } else {
            gloryIconView.setVisibility(GONE);
        }

        try {
            JSONArray medals;
            if(message.isFromUser()) {
                // The user's own messages take their medals from ChatConst rather than from the
                // message.
                medals = ChatConst.getMedals();
            } else {
                medals = message.getMedals();
            }

            // All three medals are hidden before reading, so a message with fewer medals does not
            // keep images from a previous bind. Entries past the third are ignored.
            medal1.setVisibility(GONE);
            medal2.setVisibility(GONE);
            medal3.setVisibility(GONE);
            XinydUtils.logD("medals --> " + medals);
            if (medals == null || medals.length() == 0) {
                return;
            }

            // Example: an array with two names shows medal1 and medal2 and leaves medal3 hidden.
            if (medals.length() >= 1) {
                String medal1Name = medals.getString(0);
                medal1Name = getMedalUrl(medal1Name);
                AsyncImageLoader.getInstance().setImageBitmapAsync(medal1, medal1Name);
                medal1.setVisibility(VISIBLE);
            }

            if (medals.length() >= 2) {
                String medal2Name = medals.getString(1);
                medal2Name = getMedalUrl(medal2Name);
                AsyncImageLoader.getInstance().setImageBitmapAsync(medal2, medal2Name);
                medal2.setVisibility(VISIBLE);
            }

            if (medals.length() >= 3) {
                String medal3Name = medals.getString(2);
                medal3Name = getMedalUrl(medal3Name);
                AsyncImageLoader.getInstance().setImageBitmapAsync(medal3, medal3Name);
                medal3.setVisibility(VISIBLE);
            }

        } catch (Exception e) {

        }

    }
}
