/*
 * Shows a per-message translate control whose image, size and click behavior follow the message's
 * translate status. setStatus binds a ChatMessage and redraws the button from its status. onClick
 * then acts on that stored status: it either starts a translation request and switches to LOADING
 * locally, or toggles SHOW and HIDE and passes the message to MsgListViewModel.updateMsg. The idle
 * and collapse image names are chosen once per game ID when the view is built. While loading, most
 * game IDs show a drawable spun by a repeating rotation, and setStatus stops that rotation before
 * each rebind.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.NetWorkRequestUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSMessageTranslateButton extends AppCompatImageView implements View.OnClickListener {

    /**
     * Translate status codes stored on ChatMessage; setStatus and onClick both switch on these
     * values.
     */
    public static final int NONE = 0;
    public static final int RAW = 1;
    public static final int LOADING = 2;
    public static final int SHOW = 3;
    public static final int HIDE = 4;
    public static final int SAME = 5;

    private ChatMessage message;
    /**
     * Copy of the message's translate status taken in setStatus. onClick reads this copy, not the
     * message, so a status change made elsewhere takes effect only after the next setStatus.
     */
    private int status;

    /**
     * Drawable names chosen in initView; both stay null for game IDs without a case.
     */
    private String translatePic;
    private String collapsePic;
    private RelativeLayout.LayoutParams mLp;
    /**
     * Built once per button, so each spinner runs its own animation object.
     */
    private RotateAnimation animation;

    public CSMessageTranslateButton(Context context) {
        super(context);
        initView();
        setOnClickListener(this);
    }

    private void initView() {
        mLp = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(64),
                ChatSystemUtils.ui2px(64));
        // Placed to the right of the sibling with view id 4 and vertically centered in a parent
        // RelativeLayout. The button takes id 5 so other siblings can anchor to it.
        mLp.addRule(RelativeLayout.RIGHT_OF, 4);
        mLp.setMargins(ChatSystemUtils.ui2px(20), 0, 0, 0);
        setId(5);
        mLp.addRule(RelativeLayout.CENTER_VERTICAL);
        setLayoutParams(mLp);

        // Only the image names vary per game here; the matching sizes are set in setStatus.
        switch (Constant.gameID){
            case 93:
            case 97:
            case 169:{
                translatePic = "mafia_chat_translate_button";
                collapsePic = "mafia_chat_translate_collapse";
            }
            break;
            case 127:
            case 140:
            case 172:
            {
                translatePic = "grand_chat_translate_button";
                collapsePic = "grand_chat_translate_collapse";
            }
            break;
            case 133:{
                translatePic = "projectg_chat_translate_button";
                collapsePic = "projectg_chat_translate_collapse";
            }
            break;
            case 138:{
                translatePic = "hollywood_chat_translate_button";
                collapsePic = "hollywood_chat_translate_collapse";
            }
            break;
            case 170:{
                translatePic = "hm_chat_translate_button";
                collapsePic = "hm_chat_translate_collapse";
            }
            break;
            case 141:{
                translatePic = "ss_chat_translate_button";
                collapsePic = "ss_chat_translate_collapse";
            }
            break;
            case 144:
            case 168:
            case 173:{
                translatePic = "dino_chat_translate_button";
                collapsePic = "dino_chat_translate_collapse";
            }
            break;
            default:break;
        }
    }

    /**
     * Arguments are in ui2px units and are converted here. The shared params object is mutated in
     * place, so requestLayout is needed to apply the new size.
     */
    private void setSize(int width, int height){
        mLp.width = ChatSystemUtils.ui2px(width);
        mLp.height = ChatSystemUtils.ui2px(height);
        requestLayout();
    }

    private void startLoading(){
        if (animation == null) {
            // A pivot at 0.5 of the view's own width and height spins it around its center: one
            // full turn per 1000 ms, repeated forever, with linear interpolation for an even
            // speed.
            animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(1000);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(new LinearInterpolator());
        }
        startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        // Clicks before any setStatus do nothing.
        if (message == null) {
            return;
        }
        switch (status){
            case RAW: {
                // The status is switched to LOADING at once and redrawn through setStatus, so the
                // spinner shows while the request runs. LOADING, SAME and NONE fall to default and
                // ignore clicks.
                NetWorkRequestUtils.getTranslation(message);
                message.setTranslateStatus(LOADING);
                setStatus(message);
            }
            break;
            case SHOW: {
                // SHOW and HIDE only flip each other; the list view model is told of the change,
                // and this button is not redrawn here.
                message.setTranslateStatus(HIDE);
                MsgListViewModel.updateMsg(message);
            }
            break;
            case HIDE: {
                message.setTranslateStatus(SHOW);
                MsgListViewModel.updateMsg(message);
            }
            break;
            default:break;
        }
    }

    public void setStatus(ChatMessage msg){
        // Stops any running spin first, so a reused button moved off a loading message does not
        // keep rotating.
        clearAnimation();
        this.message = msg;
        this.status = msg.getTranslateStatus();
        // Shown by default; NONE and any unknown status hide it again.
        setVisibility(VISIBLE);
        switch (status){
            case NONE:{
                setVisibility(GONE);
            }
            break;
            case RAW: {
                // Sizes are in ui2px units per game ID, for example 84 by 57 for the first group
                // and 64 by 64 when no ID matches. The same table is repeated for the collapse
                // states below.
                if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 169) {
                    setSize(84, 57);
                } else if (Constant.gameID == 133){
                    setSize(80, 84);
                } else if (Constant.gameID == 138) {
                    setSize(80, 80);
                } else if (Constant.gameID == 170) {
                    setSize(96, 96);
                } else if (Constant.gameID == 141) {
                    setSize(87, 43);
                } else if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173){
                    setSize(57, 46);
                } else {
                    setSize(64, 64);
                }
                setImageDrawable(ChatSystemUtils.getLocalDrawable(translatePic));
            }
            break;
            case LOADING: {
                if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 169) {
                    setSize(80, 80);
                    setImageDrawable(ChatSystemUtils.getLocalDrawable("web_loading"));
                    startLoading();
                } else if (Constant.gameID == 133){
                    setSize(50, 50);
                    setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_message_loading"));
                    startLoading();
                } else if (XinydUtils.isHollywood()) {
                    setSize(80, 80);
                    setImageDrawable(ChatSystemUtils.getLocalDrawable("hollywood_chat_message_loading"));
                    startLoading();
                } else if (Constant.gameID == 170) {
                    setSize(80, 80);
                    setImageDrawable(ChatSystemUtils.getLocalDrawable("hm_chat_message_loading"));
                    startLoading();
                } else if (Constant.gameID == 141) {
                    setSize(40, 40);
                    setImageDrawable(ChatSystemUtils.getLocalDrawable("ss_chat_message_loading"));
                    startLoading();
                } else if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173){
                    setSize(58, 58);
                    setImageDrawable(ChatSystemUtils.getLocalDrawable("dino_chat_message_loading"));
                    startLoading();
                } else {
                    // The fallback uses a CSLoadingDrawable and starts no rotation.
                    setSize(48, 48);
                    setImageDrawable(new CSLoadingDrawable());
                }
            }
            break;
            case HIDE:
            case SHOW:
            // HIDE, SHOW and SAME all use the collapse image, so the icon stays the same when
            // toggling between shown and hidden.
            case SAME:{
                if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 169) {
                    setSize(84, 57);
                } else if (Constant.gameID == 133){
                    setSize(80, 84);
                } else if (Constant.gameID == 138) {
                    setSize(80, 80);
                } else if (Constant.gameID == 170) {
                    setSize(96, 96);
                } else if (Constant.gameID == 141) {
                    setSize(87, 43);
                } else if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173){
                    setSize(57, 46);
                } else {
                    setSize(64, 64);
                }
                setImageDrawable(ChatSystemUtils.getLocalDrawable(collapsePic));
            }
            break;
            default:setVisibility(GONE);break;
        }
    }
}
