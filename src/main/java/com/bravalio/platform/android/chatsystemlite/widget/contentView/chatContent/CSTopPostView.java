/*
 * A pinned-post banner placed below the secondary menu, which stays hidden until a channel event
 * reports a post flagged as top. Channel-change and post-update events both go through
 * showOrHideView. It hides the banner, looks up the channel by the event's channel_id, takes the
 * first post whose top flag is set, keeps it in message and fills the child views through
 * loadData. A refresh event reruns loadData on the kept message. Tapping the close icon clears the
 * flag, hides the banner and passes the message to ChatSystem.closeTopPostCallUnity; tapping
 * anywhere else does the same and then posts the message's chat_id so the post list can scroll to
 * it.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent;

import static com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils.getLocalDrawable;
import static com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageContent;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageTranslateButton;

import java.util.ArrayList;

import org.json.JSONObject;

public class CSTopPostView extends RelativeLayout {

    private ChatTextView nameText;   //昵称
    private ChatTextView timeText;   //时间戳
    private CSMessageContent contentText;   //聊天内容
    /**
     * The pinned post being shown. Only showOrHideView sets it, and loadData, jumpToPost and
     * closeTopPost read it. It stays set after the banner is closed, so a later refresh event
     * redraws the same message.
     */
    private ChatMessage message;
    private ChatTextView translationSource;     //原文
    private CSMessageTranslateButton translateButton;

    private ImageView closeImg;

    private Context mContext;


    public CSTopPostView(Context context){
        super(context);
        mContext = context;

        // Sizes and margins throughout are given in design units and converted to pixels by ui2px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ui2px(1054), ui2px(337));
        layoutParams.addRule(RelativeLayout.BELOW, ChatSystemViewID.SECONDARY_MENU_VIEW);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, ui2px(30), 0, 0);
        setLayoutParams(layoutParams);

        setBackground(getLocalDrawable("el_top_post_bg"));

        // Stays hidden until showOrHideView finds a top post in the event's channel.
        setVisibility(GONE);//默认不可见

        // Child views must exist before initEvents runs, because initEvents attaches the close
        // listener to closeImg.
        initChildView();
        initEvents();
    }

    /**
     * init all event listener here
     */
    private void initEvents(){
        // Both this and the UPDATE_POST_VIEW listener expect the event data to carry channel_id.
        EventBus.getDefault().registerListener(EventCode.CHANGE_CURRENT_CHANNEL, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                showOrHideView(data);
            }
        });
        // Reloads the kept message without searching the channel again, so it has no effect until
        // a top post has been found once.
        EventBus.getDefault().registerListener(EventCode.REFRESH_TOP_POST_VIEW, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                loadData();
            }
        });
        EventBus.getDefault().registerListener(EventCode.UPDATE_POST_VIEW, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                showOrHideView(data);
            }
        });

        closeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTopPost();
            }
        });
        // Clicks on the close icon are handled by that child view, so they close the banner
        // without also jumping to the post.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
                jumpToPost();
            }
        });
    }


    private void jumpToPost(){
        // Closing first means that jumping also unpins the post and hides the banner.
        // GuildPostListView handles SCROLL_POST_BY_MESSAGE by looking up this chat_id.
        closeTopPost();
        try {
            JSONObject o = new JSONObject();
            o.put("chat_id", message.getChatId());
            EventBus.getDefault().postMessage(EventCode.SCROLL_POST_BY_MESSAGE, o);
        }catch (Exception e){
        }
    }

    private void closeTopPost(){
        // message is the object taken from the channel's post list, so clearing its flag here
        // makes later showOrHideView calls pass it over.
        message.setTop(false);
        setVisibility(GONE);
        ChatSystem.closeTopPostCallUnity(message);
    }


    /**
     * init all child view here
     */
    private void initChildView(){

        //时间戳
        timeText = new ChatTextView(mContext);
        // Time row across the top-left, 70 units high and inset 37 units.
        LayoutParams layoutParams = new LayoutParams(ui2px(850), ui2px(70));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        layoutParams.setMargins(ui2px(37), 0, 0, 0);
        timeText.setLayoutParams(layoutParams);
        timeText.setTextColor(0xffa6c7e1);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(32));
        timeText.setGravity(Gravity.CENTER_VERTICAL);
        addView(timeText);

        //关闭按钮
        closeImg = new ImageView(mContext);
        LayoutParams layoutParams1 = new LayoutParams(ui2px(42), ui2px(42));
        layoutParams1.addRule(ALIGN_PARENT_RIGHT);
        layoutParams1.addRule(ALIGN_PARENT_TOP);
        layoutParams1.setMargins(0, ui2px(15), ui2px(55), 0);
        closeImg.setLayoutParams(layoutParams1);
        closeImg.setImageDrawable(getLocalDrawable("projectg_chat_input_ref_close"));
        addView(closeImg);

        //聊天内容
        contentText = new CSMessageContent(mContext);
        // The content starts 70 units from the top, directly under the 70-unit time row. It shows
        // at most two lines and ends with an ellipsis.
        LayoutParams layoutParams3 = new LayoutParams(ui2px(985), ui2px(110));
        layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams3.addRule(ALIGN_PARENT_TOP);
        layoutParams3.setMargins(0, ui2px(70), 0, 0);
        contentText.setLayoutParams(layoutParams3);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(32));
        contentText.setTextColor(0xffdaf4ff);
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        contentText.setMaxLines(2);
        contentText.setPadding(ui2px(10), ui2px(10), ui2px(10), ui2px(10));
        addView(contentText);

        //原文
        translationSource = new ChatTextView(mContext);
        LayoutParams layoutParamsTranslationSource = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParamsTranslationSource.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsTranslationSource.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The top margin of 180 equals 70 plus 110, so this row starts just below the content box.
        layoutParamsTranslationSource.setMargins(ui2px(45), ui2px(180), 0, 0);
        translationSource.setLayoutParams(layoutParamsTranslationSource);
        translationSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(30));
        translationSource.setTextColor(0xffdaf4ff);
        addView(translationSource);

        //昵称
        nameText = new ChatTextView(mContext);
        // Nickname anchored to the bottom edge, 35 units up, with its text pushed to the bottom of
        // its 90-unit box.
        LayoutParams layoutParams2 = new LayoutParams(ui2px(850), ui2px(90));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2.addRule(ALIGN_PARENT_LEFT);
        layoutParams2.setMargins(ui2px(45), 0, 0, ui2px(35));
        nameText.setLayoutParams(layoutParams2);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(32));
        nameText.setTextColor(0xffa6c7e1);
        nameText.setGravity(Gravity.BOTTOM);
        addView(nameText);

        //翻译按钮
        translateButton = new CSMessageTranslateButton(mContext, false, true);

        // Added without layout rules, so it takes RelativeLayout's default wrap-content size at
        // the top-left corner.
        addView(translateButton);

    }

    private void showOrHideView(JSONObject data){
        // Hiding first means every early return leaves the banner hidden: unknown channel, empty
        // post list, no top post, or an exception.
        setVisibility(View.GONE);//默认不可见

        try {
            // A missing channel_id becomes -1 and is passed to the lookup.
            ChatChannel channel = ChatChannelUtils.getChatChannel(data.optInt("channel_id", -1));
            if(channel == null){
                return;
            }

            if(channel.getPostList().size() == 0){
                return;
            }

            ArrayList<ChatMessage> msgList = channel.getPostList();

            // The first top post in list order wins. For flags [false, true, true], the post at
            // index 1 is shown.
            for (int i = 0;i < msgList.size(); i++){
                ChatMessage message = msgList.get(i);
                if(message.isTop()){
                    this.message = message;
                    setVisibility(VISIBLE);    //显示
                    loadData();
                    break;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until a top post has been chosen; otherwise refreshes time, content, nickname
     * and the translate button from message.
     */
    public void loadData(){
        if(message == null){
            return;
        }

        timeText.setText(ChatSystemUtils.timeFormat(message.getTimeStamp()));
        contentText.setMessage(message);
        nameText.setText(message.getAvatarName());
        translateButton.setStatus(message);
        String transSource = message.getTranslationSource();

        // The source text is shown when the translate status is SAME, or when it is SHOW and the
        // source is non-empty. Otherwise the row is cleared so that text from an earlier message
        // does not linger.
        if(!TextUtils.isEmpty(transSource) && message.getTranslateStatus() == CSMessageTranslateButton.SHOW || message.getTranslateStatus() == CSMessageTranslateButton.SAME){
            translationSource.setText(transSource);
        } else {
            translationSource.setText("");
        }
    }
}
