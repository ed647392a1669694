/*
 * A grid cell that loads one emoji or sticker image by id and acts on a tap. A tap on a default
 * emoji posts its code to the input text over the EventBus and reports it through ChatSystem. A
 * tap on any other group type sends a 164x164 sticker image message to the current channel, unless
 * that channel is in its send cooldown. The cell type is fixed at construction and decides the
 * cell height.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.model.message.ImageMessage;
import com.bravalio.platform.android.chatsystemlite.model.resource.EmojiGroup;
import com.bravalio.platform.android.chatsystemlite.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.utils.EmojiConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CSEmojiImageView extends AppCompatImageView {
    /**
     * Starts at 0, so a first setEmojiId(0) returns early and loads no image.
     */
    private int mId;

    /**
     * Group type from EmojiGroup; it is read both for sizing in initView and for the branch taken
     * on a tap.
     */
    int type;

    public CSEmojiImageView(Context context, int type) {
        super(context);
        this.type = type;
        initView();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                fireEmojiClickEvent(mId);
            }
        });
    }

    /**
     * The emoji branch uses the id argument and the sticker branch uses mId; the click listener
     * passes mId, so both name the same cell. For example, id 12 posts the text "[#12]".
     */
    private void fireEmojiClickEvent(int id){
        try {
            if (type == EmojiGroup.EMOTION_TYPE_EMOJI){
                // default emoji: append its code to the input text
                JSONObject obj = new JSONObject();
                obj.put("text", "[#"+id+"]");
                EventBus.getDefault().postMessage(EventCode.ADD_INPUT_TEXT, obj);
                ChatSystem.updateDefaultEmojiCallUnity(id);

            }else{
                ChatChannel curChannel = ChatChannelUtils.getCurChannel();
                // The cooldown check returns before any message is built, so a tap during cooldown
                // only shows the tip.
                if (curChannel.isMsgCd()) {
                    ChatSystem.showTipView(ChatSystemUtils.getMessage("send_time_limit"));
                    return;
                }
                ImageMessage msg = new ImageMessage();
                msg.setSticker(true);
                msg.setStickerId(mId);
                msg.setImgUrl(EmojiConfig.getEmojiUrl(mId));
                msg.setWidth(164);
                msg.setHeight(164);
                curChannel.userSendImage(msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        ViewGroup.LayoutParams layoutParams;
        // Sticker cells are twice as tall as the others: 200 versus 100 ui units. Every cell gets
        // 14 units of padding on each side.
        if (type == EmojiGroup.EMOTION_TYPE_STICKER){
            layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(200));
        }else{
            layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(100));
        }
        int padding = ChatSystemUtils.ui2px(14);
        this.setPadding(padding,padding,padding,padding);
        setLayoutParams(layoutParams);
    }

    /**
     * The image URL is resolved from EmojiConfig on every bind, not cached in the view.
     */
    private static void setBitmapFromId(AppCompatImageView v, int id) {
        String url = EmojiConfig.getEmojiUrl(id);
        setBitmapFromUrl(v, url);
    }

    private static void setBitmapFromUrl(AppCompatImageView v, String url) {
        // With no URL the previous bitmap stays in place.
        if(url == null){
            return;
        }
        AsyncImageLoader.getInstance().setImageBitmapAsync(v, url);
    }

    /**
     * RecyclerView rebinds recycled cells; the equality check skips a second async load when the
     * cell already shows this id.
     */
    public void setEmojiId(int emoId) {
        if(mId == emoId){
            return;
        }
        mId = emoId;
        setBitmapFromId(this, mId);
    }
}
