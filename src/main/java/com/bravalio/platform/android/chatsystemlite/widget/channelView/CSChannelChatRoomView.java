/*
 * Draws a chat room icon as a grid of up to nine avatars, the creator first and then the members,
 * spread over three centered rows. updateViewData clears the rows, works out how many avatars go
 * in each row and adds them through initAvatar. initAvatar sizes and spaces each avatar according
 * to the total count.
 */
package com.bravalio.platform.android.chatsystemlite.widget.channelView;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.model.ChatAvatar;
import com.bravalio.platform.android.chatsystemlite.model.channel.ChatRoom;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageAvatarView;

public class CSChannelChatRoomView extends LinearLayout {
    private Context mContext;
    LinearLayout row1;
    LinearLayout row2;
    LinearLayout row3;

    private ChatRoom chatRoom;

    public CSChannelChatRoomView(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    private void addRows() {
        row1 = getBaseRowLayout();
        row2 = getBaseRowLayout();
        row3 = getBaseRowLayout();

        addView(row1);
        addView(row2);
        addView(row3);
    }

    private LinearLayout getBaseRowLayout() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout row = new LinearLayout(mContext);

        row.setLayoutParams(lp);
        row.setGravity(Gravity.CENTER);
        row.setClipChildren(false);
        return row;
    }

    private int getNum() {
        // Counts the creator plus the members, capped at 9, so members past the eighth are never
        // shown. Returns 0 when there is no room or no member list.
        if (chatRoom != null && chatRoom.getMembers() != null) return Math.min(chatRoom.getMembers().size() + 1, 9);
        return 0;
    }

    private int getSize() {
        int num = getNum();

        // One to four avatars use 68 UI units each, and five or more use 45.
        if (num == 1) return ChatSystemUtils.ui2px(68);
        else if (num > 1 && num < 5) return ChatSystemUtils.ui2px(68);
        else return ChatSystemUtils.ui2px(45);
    }

    private void initAvatar(LinearLayout parentView, ChatAvatar chatAvatar) {
        int num = getNum();
        CSMessageAvatarView miniAvatarIconView = new CSMessageAvatarView(mContext, 100);
        miniAvatarIconView.setAvatarViewData(chatAvatar);
        miniAvatarIconView.disableBox();
        miniAvatarIconView.setSize(getSize(), chatAvatar.getAvatarBox());

        // Assumes CSMessageAvatarView already carries RelativeLayout params. Each side gets a
        // 2-unit margin only when more than one avatar is shown.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) miniAvatarIconView.getLayoutParams();
        int p = 0;

        if (num  > 1) p = ChatSystemUtils.ui2px(2);
        lp.setMargins(p, p, p, p);
        parentView.addView(miniAvatarIconView);
    }

    private void initView() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        setClipChildren(false);

        addRows();
    }

    public void updateViewData(ChatRoom chatRoom) {
        this.chatRoom = chatRoom;

        // The rows are cleared before the null check, so passing null leaves the grid empty.
        row1.removeAllViews();
        row2.removeAllViews();
        row3.removeAllViews();

        if (chatRoom == null) return;

        int num = getNum();
        if (num == 0) return;
        // itemNum is the widest row, and row 1 takes the remainder. Example: 5 avatars give
        // itemNum 3 and row1Num 2, so row 1 holds the creator and member 0, and row 2 holds
        // members 1 to 3. Nine avatars give three rows of 3.
        int itemNum = (int) Math.ceil(Math.sqrt(num));
        int row1Num = num % itemNum;
        if (row1Num == 0) row1Num = itemNum;

        initAvatar(row1, chatRoom.getCreator());

        // i is a member index. Row 1 already holds the creator, hence the minus one in each bound.
        for (int i = 0; i < num - 1; i++) {
            if (i < row1Num - 1) {
                initAvatar(row1, chatRoom.getMembers().get(i));
            } else if (i < row1Num - 1 + itemNum) {
                initAvatar(row2, chatRoom.getMembers().get(i));
            } else {
                initAvatar(row3, chatRoom.getMembers().get(i));
            }
        }
    }
}
