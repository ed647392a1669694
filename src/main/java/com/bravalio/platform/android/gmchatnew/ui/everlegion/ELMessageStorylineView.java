/*
 * Renders a message's question entries as a vertical, tappable list, with one row per entry and a
 * divider between neighbours. setChatMessage takes the list from the message's storyline part and
 * hides the whole view when that list is null. It rebuilds the rows only when it gets a different
 * list instance. Each row, when tapped, posts its entry to one of two static MsgListViewModel
 * values, chosen by the type of the message held at tap time. addItem and addDivider only append
 * views; setChatMessage handles their order and the clearing.
 */
package com.bravalio.platform.android.gmchatnew.ui.everlegion;

import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.getLocalDrawable;
import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.common.ChatTextView;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageStorylineView;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import java.util.List;

public class ELMessageStorylineView extends MessageStorylineView {

    /**
     * Latest message passed to setChatMessage; row click listeners read this field at tap time, so
     * they follow the current message's type rather than the type when the row was built.
     */
    private ChatMessage message;
    private final LinearLayout contentLayout;
    /**
     * Last list rendered; setChatMessage compares it by reference to decide whether to rebuild.
     */
    private List<QARepository> qaLists;

    public ELMessageStorylineView(Context context) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ui2px(643),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        // The params object is held by reference, so setting gravity after setLayoutParams still
        // changes this view's own params.
        params.gravity = Gravity.CENTER_HORIZONTAL;
        setOrientation(LinearLayout.VERTICAL);
        // Rows and dividers live in this inner layout so setChatMessage can clear them with a
        // single removeAllViews call.
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);
    }

    /**
     * Appends a 4-unit-high strip that FIT_XY stretches across the full 643-unit row width.
     */
    private void addDivider(Context context, LinearLayout contentLayout) {
        ImageView view = new ImageView(context);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ui2px(643), ui2px(4));
        params.setMargins(0, 0, 0, 0);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(params);
		view.setImageDrawable(getLocalDrawable("el_gm_chat_storyline_divider_horizontal"));
        contentLayout.addView(view);
    }

    private void addItem(Context context, QARepository qaDTO, ViewGroup contentLayout) {
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams frameLayoutParams =
                new FrameLayout.LayoutParams(ui2px(643), LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(frameLayoutParams);
        //上下边距都是15
        frameLayout.setPadding(0, ui2px(15), 0, ui2px(15));
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message types other than these two make the tap do nothing.
                if(message.getMsgType() == MsgType.STORYLINE_NEW){
                    MsgListViewModel.sendStoryline.setValue(qaDTO);
                }else if(message.getMsgType() == MsgType.QUESTION_ANSWER){
                    MsgListViewModel.sendQa.setValue(qaDTO);
                }
            }
        });
        ChatTextView chatTextView =
                new ChatTextView(context, 32, 0xFF4DEFF1);
        FrameLayout.LayoutParams chatTextViewParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // For ar_SA the question text sits at the end edge, and the arrow below moves to the start
        // edge and is mirrored; every other language uses the else branches.
        if ("ar_SA".equals(Constant.language)) {
            chatTextViewParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        }else{
            chatTextViewParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        }
        //右边距是30
        chatTextViewParams.setMargins(0, 0, ui2px(30), 0);
        chatTextView.setLayoutParams(chatTextViewParams);
        chatTextView.setText(qaDTO.getQuestion());

        ImageView arrow = new ImageView(context);
        FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(ui2px(31),
                ui2px(52));
        if ("ar_SA".equals(Constant.language)) {
            arrowParams.gravity = Gravity.START | Gravity.TOP;
            arrow.setScaleX(-1);
        }else{
            arrowParams.gravity = Gravity.END | Gravity.TOP;
        }
        arrowParams.setMargins(0, ui2px(10), 0, 0);
        arrow.setImageDrawable(getLocalDrawable("el_gm_chat_search_result_arrow"));
        arrow.setLayoutParams(arrowParams);

        frameLayout.addView(chatTextView);
        frameLayout.addView(arrow);
        contentLayout.addView(frameLayout);
    }

    @Override
    public void setChatMessage(ChatMessage message) {
        this.message = message;
        List<QARepository> qaLists = message.getStoryLineMessage().getQaLists();
        if (qaLists == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        // The same list instance means the rows already match, so nothing is rebuilt; changed
        // contents inside the same instance are not picked up here.
        if (this.qaLists == qaLists){
            return;
        }
        contentLayout.removeAllViews();
        this.qaLists = qaLists;
        int size = this.qaLists.size();
        // Dividers go only between rows: 3 entries give row, divider, row, divider, row, which is
        // 2 dividers; an empty list leaves contentLayout empty but the view visible.
        for (int i = 0; i < size; i++) {
            QARepository qaRepository = this.qaLists.get(i);
            addItem(getContext(), qaRepository, contentLayout);
            if (i != size - 1) {
                addDivider(getContext(), contentLayout);
            }
        }
    }
}
