/*
 * Builds a vertical list of tappable question rows for a chat message's storyline or Q&A payload.
 * The constructor adds a fixed top divider image and an empty inner container, and setChatMessage
 * fills that container with one row per entry, with dividers between rows. Each row's click
 * handler reads the stored message at click time. It then posts the row's entry to one of two
 * static MsgListViewModel live values, chosen by the message type. So the message field is state
 * shared between setChatMessage and every row.
 */
package com.bravalio.platform.android.gmchatnew.ui.mafiacity;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageStorylineView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import java.util.List;

public class MafiaMessageStorylineView extends MessageStorylineView {

    /**
     * Replaced on every setChatMessage call, even when the rows are reused, so row click handlers
     * always see the latest message's type.
     */
    private ChatMessage message;
    /**
     * Last list rendered, compared by reference to decide whether rows must be rebuilt.
     */
    private List<QARepository> qaLists;
    /**
     * Holds only the generated rows and dividers, so clearing it leaves the constructor's top
     * divider in place.
     */
    private final LinearLayout contentLayout;

    public MafiaMessageStorylineView(Context context) {
        super(context);
        // Width is 643 design units converted by ui2px, the same width used for every row and
        // divider.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(643), LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // This params instance is already attached above, so setting gravity on it afterwards
        // still changes this view's params.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(
                ChatSystemUtils.ui2px(643),
                ChatSystemUtils.ui2px(4)
        );
        dividerLayoutParams.setMargins(0, 0, 0, 0);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(dividerLayoutParams);
        imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable("mafia_gm_chat_storyline_divider_horizontal"));

        addView(imageView);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);
    }

    /**
     * Appends a 4-unit-high divider image, stretched with FIT_XY, to the given layout, matching
     * the one the constructor adds.
     */
    private void addDivider(Context context, LinearLayout orientation) {
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(
                ChatSystemUtils.ui2px(643),
                ChatSystemUtils.ui2px(4)
        );
        dividerLayoutParams.setMargins(0, 0, 0, 0);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(dividerLayoutParams);
        imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable("mafia_gm_chat_storyline_divider_horizontal"));
        orientation.addView(imageView);
    }

    /**
     * Builds one row, with the question text on one side and a small arrow on the other, inside a
     * FrameLayout padded 28 units top and bottom, and appends it to viewGroup.
     */
    private void addItem(Context context, QARepository qaDTO, ViewGroup viewGroup){
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(643), LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setPadding(0, ChatSystemUtils.ui2px(28), 0, ChatSystemUtils.ui2px(28));
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message types other than STORYLINE_NEW and QUESTION_ANSWER make the tap do
                // nothing.
                if (message.getMsgType() == MsgType.STORYLINE_NEW){
                    MsgListViewModel.sendStoryline.setValue(qaDTO);
                }else if (message.getMsgType() == MsgType.QUESTION_ANSWER){
                    MsgListViewModel.sendQa.setValue(qaDTO);
                }
            }
        });
        TextView textView = new TextView(context);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // For ar_SA the text sits at the end edge and the arrow at the start edge, mirrored by
        // scaleX -1, swapping the sides used otherwise.
        if ("ar_SA".equals(Constant.language))
            params1.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        else
            params1.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // A right margin of 30 units keeps the text clear of the arrow in the default layout,
        // where the arrow sits at the end edge.
        params1.setMargins(0, 0, ChatSystemUtils.ui2px(30), 0);
        textView.setLayoutParams(params1);
        textView.setText(qaDTO.getQuestion());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        textView.setTextColor(0xFF3AB3DF);

        ImageView arrow = new ImageView(context);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(15), ChatSystemUtils.ui2px(32));
        if ("ar_SA".equals(Constant.language)) {
            params2.gravity = Gravity.START | Gravity.TOP;
            arrow.setScaleX(-1);
        }
        else{
            params2.gravity = Gravity.END | Gravity.TOP;
        }
        // A top margin of 15 units offsets the top-aligned arrow downward within the row.
        params2.setMargins(0, ChatSystemUtils.ui2px(15), 0, 0);
        arrow.setImageDrawable(ChatSystemUtils.getLocalDrawable("mafia_gm_chat_storyline_arrow"));
        arrow.setLayoutParams(params2);

        layout.addView(textView);
        layout.addView(arrow);
        viewGroup.addView(layout);
    }

    @Override
    public void setChatMessage(ChatMessage chatMessage) {
        message = chatMessage;
        List<QARepository> newQaDTOList = chatMessage.getStoryLineMessage().getQaLists();
        // A null list hides the whole view. The message is already stored at this point, and
        // qaLists keeps its old value.
        if (newQaDTOList == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        // The same list instance means the rows already match, so rebuilding is skipped; a
        // different list with equal contents still rebuilds.
        if (qaLists == newQaDTOList) return;
        contentLayout.removeAllViews();
        qaLists = newQaDTOList;
        for (int i = 0; i < qaLists.size(); i++) {
            final QARepository qaDTO = qaLists.get(i);
            addItem(getContext(), qaDTO, contentLayout);
            // Dividers go only between rows. For three entries the container gets row, divider,
            // row, divider, row: five children in all. An empty list leaves it empty but visible.
            if (i != qaLists.size() - 1){
                addDivider(getContext(), contentLayout);
            }
        }
    }

}
