/*
 * Builds the avatar shown beside a chat message from three stacked images: a background, the
 * avatar and a frame, each styled per Constant.gameID. The constructor picks the square size, and
 * initView creates the three children and anchors the view. setAvatarViewData then fills the
 * images for the player side or the GM side. setAvatarViewPosition moves the view to the right or
 * left edge. Both setters reuse the single layoutParams object and the child views created in
 * initView.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.ui.base.BaseMessageAvatarView;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.image.AsyncImageLoader;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSMessageAvatarView extends BaseMessageAvatarView {

    private ImageView avatarView;
    private ImageView avatarBoxView;
    private ImageView background;

    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Asset name of the frame image. An empty name marks games that show no frame unless a remote
     * frame URL is set.
     */
    String chatAvatarBox;

    private Context mContext;
    private Activity mActivity;

    /**
     * Side last applied by setAvatarViewPosition. Together with mInit it lets repeated calls for
     * the same side return early.
     */
    private boolean mFromUser;
    private boolean mInit = false;
    private int size;

    public CSMessageAvatarView(Context context){
        super(context);

        this.mContext = context;
        // The context must be an Activity or this cast fails; the activity is needed to load
        // drawables from resources.
        mActivity = (Activity) context;
        // Edge length in pixels of the square avatar: 123 UI units for game 141, 110 for 144, 168
        // and 173, and 150 otherwise, each converted by ui2px.
        if (Constant.gameID == 141) {
            size = ChatSystemUtils.ui2px(123);
        } else if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
            size = ChatSystemUtils.ui2px(110);
        } else {
            size = ChatSystemUtils.ui2px(150);
        }
        initView();
    }

    private void initView() {
        layoutParams = new RelativeLayout.LayoutParams(size, size);
        setLayoutParams(layoutParams);
        setClipChildren(false);

        background = new ImageView(mContext);
        // Children are added as background, then avatar, then frame, so each later child draws
        // over the earlier ones.
        addView(background);

        if (Constant.gameID == 93 || Constant.gameID == 97) {
            background.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "chat_icon_bg"));
            avatarView = new ImageView(mContext);
            chatAvatarBox = "mafia_chat_avatar_box";
        } else if (Constant.gameID == 133) {
            // Anchors the view below the sibling with id 1; setAlignBottom adds the same rule
            // again for this game.
            layoutParams.addRule(RelativeLayout.BELOW, 1);
            avatarView = new CircleImageView(mContext);
            // A centered 135x135 circular avatar; the frame for this game is 204x222, larger than
            // the avatar it surrounds.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(135),ChatSystemUtils.ui2px(135));
            params.gravity = Gravity.CENTER;
            avatarView.setLayoutParams(params);
            chatAvatarBox = "projectg_chat_avatar_box";
            background.setBackground(null);
        } else if (Constant.gameID == 141) {
            avatarView = new ImageView(mContext);
            chatAvatarBox = "";
            background.setBackground(null);
        } else if (Constant.gameID == 144 || Constant.gameID == 173 || Constant.gameID == 168) {
            avatarView = new ImageView(mContext);
            background.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "dino_chat_icon_bg"));
            chatAvatarBox = "";
        } else if (Constant.gameID == 169) {
            background.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "chat_icon_bg"));
            avatarView = new ImageView(mContext);
            chatAvatarBox = "mafia_chat_avatar_box";
        } else {
            background.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "chat_icon_bg"));
            avatarView = new ImageView(mContext);
            chatAvatarBox = "grand_chat_avatar_box";
        }
        addView(avatarView);
        avatarBoxView = new ImageView(mContext);

        if (Constant.gameID == 133) {
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(204),ChatSystemUtils.ui2px(222));
            params2.gravity = Gravity.CENTER;
            avatarBoxView.setLayoutParams(params2);
        }

        addView(avatarBoxView);
        // Loads the game's default frame now; setAvatarViewData may replace it with a remote frame
        // on the player side.
        Drawable dr = ChatSystemUtils.getLocalDrawable(chatAvatarBox);
        avatarBoxView.setImageDrawable(dr);

        setAlignBottom();
    }

    private void setAlignBottom() {
        // The games listed here sit below the sibling with id 1; every other game aligns to the
        // parent's bottom.
        if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 133 || Constant.gameID == 141 || Constant.gameID == 144 || Constant.gameID == 173 || Constant.gameID == 168 || Constant.gameID == 169) {
            layoutParams.addRule(RelativeLayout.BELOW, 1);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
    }


    @Override
    public void setAvatarViewData(boolean fromUser) {
        // The resource names start empty. bg stays empty except for game 141, where a
        // side-specific background replaces the one set in initView.
        String resId_gm = "";
        String resId_player = "";
        String bg = "";

        if (Constant.gameID == 93 || Constant.gameID == 97) {
            resId_gm = "mafia_avatar_gm";
            resId_player = "mafia_avatar_player_default";
        } else if(Constant.gameID == 133){
            resId_gm = "projectg_avatar_gm";
            resId_player = "projectg_avatar_player_default";
        } else if(Constant.gameID == 141) {
            resId_gm = "ss_avatar_gm";
            resId_player = "ss_avatar_player_default";
            if (fromUser) {
                bg = "ss_avatar_player_bg";
            } else {
                bg = "ss_avatar_gm_bg";
            }
        } else if(Constant.gameID == 144 || Constant.gameID == 173 || Constant.gameID == 168){
            resId_gm = "dino_avatar_gm";
            resId_player = "dino_avatar_player_default";
        } else if (Constant.gameID == 169){
            resId_gm = "mafia_avatar_gm";
            resId_player = "mafia_avatar_player_default";
        } else {
            resId_gm = "grand_avatar_gm";
            resId_player = "grand_avatar_player_default";
        }

        if (!TextUtils.isEmpty(bg)) {
            Drawable dr = ChatSystemUtils.getLocalDrawable(bg);
            background.setBackground(dr);
        }

        // A 104x104 centered avatar, applied only for games 144, 168 and 173; other games keep the
        // layout from initView.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(104), ChatSystemUtils.ui2px(104));
        if (fromUser) {
            if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
                params.gravity = Gravity.CENTER;
                avatarView.setLayoutParams(params);
            }

            // A remote avatar URL takes priority; with no URL, the game's default player image is
            // used.
            String imgUrl = ChatConst.getAvatarImg();
            if (!TextUtils.isEmpty(imgUrl)) {
                AsyncImageLoader.getInstance().setImageBitmapAsyncError(avatarView, imgUrl);
            } else {
                Drawable dr = ChatSystemUtils.getLocalDrawable(resId_player);
                avatarView.setImageDrawable(dr);
            }

            // Frame visibility: a remote frame URL shows the frame. Without one, the frame shows
            // only when the game has a local frame name, so game 141 with no URL hides it.
            String iconUrl = ChatConst.getAvatarBox();
            if (!TextUtils.isEmpty(iconUrl)) {
                AsyncImageLoader.getInstance().setImageBitmapAsyncError(avatarBoxView, iconUrl);
                avatarBoxView.setVisibility(VISIBLE);
            } else {
                if (!TextUtils.isEmpty(chatAvatarBox)) {
                    avatarBoxView.setVisibility(VISIBLE);
                } else {
                    avatarBoxView.setVisibility(GONE);
                }
            }
        } else {

            if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
                params.gravity = Gravity.CENTER;
                avatarView.setLayoutParams(params);
            }

            // The GM side always uses the local GM image and leaves the frame view's visibility as
            // it was.
            Drawable dr = ChatSystemUtils.getLocalDrawable(resId_gm);
            avatarView.setImageDrawable(dr);
        }

    }

    @Override
    public void setAvatarViewPosition(boolean fromUser) {
        // Skips the work when the side has not changed since the last call; the first call always
        // runs because mInit starts false.
        if (mFromUser == fromUser && mInit) {
            return;
        }

        mInit = true;
        this.mFromUser = fromUser;
        // Horizontal gap from the parent edge: 20 through getPXHeight, or 60 plus a 20-unit top
        // margin for games 144, 168 and 173.
        int margin = XinydUtils.getPXHeight(mActivity, 20);
        int marginTop = 0;
        if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
            margin = XinydUtils.getPXHeight(mActivity, 60);
            marginTop = ChatSystemUtils.ui2px(20);
        }
        if (fromUser)
        {
            // The opposite alignment is removed first because layoutParams is reused, and
            // otherwise both edge rules would apply together.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, marginTop, margin, 0);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMargins(margin, marginTop, 0, 0);
        }
        // Setting the params again makes the parent lay the view out with the changed rules and
        // margins.
        setLayoutParams(layoutParams);
    }

}
