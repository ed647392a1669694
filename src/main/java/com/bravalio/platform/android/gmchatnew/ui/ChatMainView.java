/*
 * Hosts the whole chat screen as a full-size FrameLayout that stays hidden until initView is
 * called. initView picks a background from Constant.gameID. It then fills a ConstraintLayout with
 * an optional title bar, the notice flipper, the message list, the FAQ search results, the input
 * bar and a toast view, plus a warning view for one game. It then copies the input bar's buttons
 * and edit text and the list's image-send view into public fields. Finally it hooks the edit text
 * so each change in the "pre-process" status searches the local FAQ and shows the matches.
 */
package com.bravalio.platform.android.gmchatnew.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.GMChatSystem;
import com.bravalio.platform.android.gmchatnew.ui.chatToastView.ChatToastView;
import com.bravalio.platform.android.gmchatnew.ui.everlegion.EverSendImageView;
import com.bravalio.platform.android.gmchatnew.ui.input.InputEditText;
import com.bravalio.platform.android.gmchatnew.ui.input.InputLayout;
import com.bravalio.platform.android.gmchatnew.ui.input.SendButton;
import com.bravalio.platform.android.gmchatnew.ui.input.SendImageButton;
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.ChatContentSelector;
import com.bravalio.platform.android.gmchatnew.ui.notice.NoticeFlipperView;
import com.bravalio.platform.android.gmchatnew.ui.qaassociate.SearchResultListView;
import com.bravalio.platform.android.gmchatnew.ui.savagesurvival.SSGMChatWarnningView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.QARepositoryUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

public class ChatMainView extends FrameLayout {

    private final Context mContext;

    public InputEditText inputEditText;
    public InputLayout inputLayout;
    public MsgRecyclerView msgRecyclerView;
    public NoticeFlipperView noticeView;

    // 聊天标题栏,仅部分游戏使用
    public TitleLayout titleLayout;

    public SendButton sendButton;
    public SendImageButton sendImageButton;

    // Ever需要的发送图片View
    public EverSendImageView sendImageView;

    public ChatToastView toastView;

    public ConstraintLayout rootLayout;

    /**
     * 预咨询关键字搜索FAQ结果展示view
     */
    private SearchResultListView searchResultListView;


    public ChatMainView(Context context) {
        super(context);
        mContext = context;
        // Starts GONE so nothing shows before initView. Being clickable and focusable lets it take
        // touches instead of letting them reach views beneath.
        this.setVisibility(View.GONE);
        this.setClickable(true);
        this.setFocusable(true);
    }

    /**
     * Call once after construction: every public view field stays null until then, and each call
     * adds another root layout with a fresh set of children.
     */
    public void initView() {
        this.setVisibility(View.VISIBLE);

        //注意颜色为ARGB  A全就是255
        if (Constant.gameID == 97 || Constant.gameID == 93) {
            setBackgroundColor(0xffb4a38c);
        } else if (Constant.gameID == 138){
            setBackgroundColor(Color.rgb(234,232,235));
        } else if (Constant.gameID == 133){
            // This game gets a drawable instead of a flat color.
            setBackground(ChatSystemUtils.getLocalDrawable("projectg_bg"));
        } else if (Constant.gameID == 141) {
            setBackgroundColor(Color.rgb(208,197,176));
        } else if (Constant.gameID == 170) {
            setBackgroundColor(Color.rgb(247,231,229));
        } else if (Constant.gameID == 144 || Constant.gameID == 173) {
            setBackgroundColor(0xff4c463f);
        }else if (Constant.gameID == 168){
            setBackgroundColor(0xff4c463f);
        } else if (Constant.gameID == 169) {
            setBackgroundColor(0xffb4a38c);
        } else {
            // 默认背景色
            setBackgroundColor(Color.rgb(160,145,125));
        }

        // Children place themselves through their own ConstraintLayout params tied to view ids.
        // For example, the message list sits between ids 9 and 12. Add order therefore sets
        // drawing order, not position.
        rootLayout = new ConstraintLayout(mContext);
        addView(rootLayout);
        //标题
        titleLayout = new TitleLayout(mContext);
        //只有部分游戏使用标题控件,其他的不用
        if (Constant.gameID == 138 || Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 133 || Constant.gameID == 170 || Constant.gameID == 173) {
            rootLayout.addView(titleLayout);
        }

        noticeView = new NoticeFlipperView(mContext);
        rootLayout.addView(noticeView);

        msgRecyclerView = new MsgRecyclerView(mContext);
        rootLayout.addView(msgRecyclerView);

        /**
         * 预咨询关键字搜索FAQ结果展示view
         */
        searchResultListView = new SearchResultListView(mContext);
        rootLayout.addView(searchResultListView);

        inputLayout = new InputLayout(mContext);
        rootLayout.addView(inputLayout);

        //聊天内容的Toast
        toastView = new ChatToastView(mContext);
        // Added after the input layout so it draws above the list and the input bar.
        rootLayout.addView(toastView);

        //表情控件view初始化
        ChatContentSelector.init(Constant.activity);

        if(Constant.gameID == 141){
            //生存游戏的警告视图
            SSGMChatWarnningView warnningView = new SSGMChatWarnningView(Constant.activity);
            rootLayout.addView(warnningView);
        }
        // These fields point at views owned by inputLayout and msgRecyclerView. sendImageView
        // stays null unless gameID is 133, since MsgRecyclerView creates it only for that game.
        sendButton = inputLayout.mSendBtn;
        sendImageButton = inputLayout.mImageBtn;
        inputEditText = inputLayout.mEditText;
        sendImageView = msgRecyclerView.sendImageView;

        inputEditText.setAfterTextChangedListener(new InputEditText.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(String text) {
                XinydUtils.logE("GMChatSystem.status ---> "+GMChatSystem.status);
                // status must be non-null here, or equals throws. Empty text or any other status
                // clears the result list.
                if(GMChatSystem.status.equals("pre-process") && !TextUtils.isEmpty(text)){
                    int maxResult;
                    // 部分游戏的预咨询只显示2条, 其余显示5条
                    if(Constant.gameID == 138 || Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173){
                        maxResult = 2;
                    }else {
                        maxResult = 5;
                    }
                    // 搜索本地faq
                    ArrayList<QARepository> faqList = QARepositoryUtils.searchQaListByKeyword(text, maxResult);

                    searchResultListView.setQARepositoryList(text, faqList);
                }else {
                    searchResultListView.clearData();
                }
            }
        });
    }
}
