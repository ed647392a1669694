/*
 * Hosts the emoji picker as a vertical container holding the emoji slide area and a tab bar,
 * ordered by Constant.gameID. It shows or hides itself whenever MsgListViewModel.changeEmojiView
 * changes. Its height comes from DEFAULT_HEIGHT through ui2px: show() restores that height, while
 * setInVisible keeps the space but hides the content at a height the caller chooses. initView must
 * run first so that lp exists before show or setInVisible reuse it.
 */
package com.bravalio.platform.android.gmchatnew.ui.input.emojiView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.livedata.Observer;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

public class CSEmojiLayout extends LinearLayout {
    private Context mContext;
    private Activity mActivity;

    private CSEmojiSlide emojiSlide;
    private CSEmojiTabLayout tabBar;
    
    /**
     * This field is static and public, so the 442 assigned for gameID 133 in initView replaces the
     * value for every later instance and for any other reader.
     */
    public static int DEFAULT_HEIGHT = 750;
    LayoutParams lp;
    
    public CSEmojiLayout(Context context) {
        super(context);

        mContext = context;
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (Activity) context;

        initView();
        initChildView();
        initEvent();
    }

    private void initChildView() {
        emojiSlide = new CSEmojiSlide(mContext);
        tabBar = new CSEmojiTabLayout(mContext);
        
        switch (Constant.gameID) {
            // These IDs put the tab bar above the slide area; all others put it below.
            case 133:
            case 169:
            case 93:
            case 97: {
                addView(tabBar);
                addView(emojiSlide);
            }
                break;
            default:
                addView(emojiSlide);
                addView(tabBar);
        }
    }
    
    private void initEvent() {
        MsgListViewModel.changeEmojiView.observe(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean selected) {
                // true shows the panel and false hides it. The Boolean is unboxed here, so a null
                // value would throw.
                if (selected) {
                    show();
                } else {
                    hide();
                }
            }
        });
    }

    private void initView() {
        switch (Constant.gameID) {
            case 133:
                DEFAULT_HEIGHT = 442;
                break;
            case 169:
            case 93:
            case 97:
                setBackgroundColor(Color.parseColor("#454541"));
                break;
            case 127:
            case 140:
            case 172:
                setBackgroundColor(Color.parseColor("#282828"));
                break;
            case 141:
                setBackgroundColor(Color.rgb(135, 122, 103));
        }
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(DEFAULT_HEIGHT));
        lp.gravity = Gravity.BOTTOM;
        setLayoutParams(lp);
        setOrientation(LinearLayout.VERTICAL);
    }
    
    public void hide() {
        setVisibility(View.GONE);
    }
    
    /**
     * pushHeight is applied as raw pixels, unlike show(), which converts DEFAULT_HEIGHT with
     * ui2px. For gameID 138 the call does nothing.
     */
    public void setInVisible(int pushHeight) {
        if (Constant.gameID != 138) {
            setVisibility(View.INVISIBLE);
            lp.height = pushHeight;
            setLayoutParams(lp);
            requestLayout();
        }
    }
    
    public void show() {
        // Resets the tab bar to the first tab each time the panel opens.
        tabBar.setCurIndex(0);
        setVisibility(View.VISIBLE);
        lp.height = ChatSystemUtils.ui2px(DEFAULT_HEIGHT);
        setLayoutParams(lp);
        requestLayout();
    }
}
