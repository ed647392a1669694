/*
 * A collapsible row for one privacy setting. The header holds a plus/minus icon, a bold title, and
 * either a switch or a fixed status text; below it sits a body text that stays hidden until the
 * header is tapped. The enableSwitch flag passed at construction decides which of switchBtn or
 * alwaysOnText is created, and the other stays null. Whether the row is open is kept as a Boolean
 * in the icon's tag and flipped by the header's click listener. setSettingButton fills the texts
 * and the initial switch state, and getCookieState reads the switch back as 1 or 0.
 */
package com.bravalio.platform.android.privacy;

import static com.bravalio.platform.android.privacy.PrivacyPolicyDialog.getRealPx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bravalio.platform.android.utils.XinydPictureUtils;

@SuppressLint("ViewConstructor")
public class SingleSettingLayout extends LinearLayout{

    LinearLayout titleLayout;
    ImageView plusSymbol;
    TextView singleSettingTitle;
    /**
     * Only one of switchBtn and alwaysOnText exists, chosen by enableSwitch; code reading either
     * must check that flag first.
     */
    Switch switchBtn;
    TextView alwaysOnText;
    boolean enableSwitch;
    TextView singleSettingContent;

    /**
     * The header row has a fixed height of getRealPx(70). Children are added in order icon, title,
     * then switch or status, so they lay out left to right.
     */
    public SingleSettingLayout(Context context, boolean enableSwitch) {
        super(context);
        this.enableSwitch = enableSwitch;
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));
        setOrientation(LinearLayout.VERTICAL);
        titleLayout = new LinearLayout(context);
        LayoutParams titleLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                PrivacyPolicyDialog.getRealPx(70)
        );
        titleLayout.setLayoutParams(titleLayoutParams);
        titleLayout.setOrientation(HORIZONTAL);
        addView(titleLayout);

        plusSymbol = createPlusSymbol(context);
        titleLayout.addView(plusSymbol);

        // The title has weight 1, so it takes the leftover width and pushes the switch or status
        // text to the end of the row.
        singleSettingTitle = createSingleSettingTitle(context);
        titleLayout.addView(singleSettingTitle);

        if(enableSwitch) {
            switchBtn = createSwitchBtn(context);
            titleLayout.addView(switchBtn);
        }else {
            alwaysOnText = createAlwaysOnText(context);
            titleLayout.addView(alwaysOnText);
        }


        singleSettingContent = createSingleSettingContent(context);
        addView(singleSettingContent);

        // The icon's tag is set to false in createPlusSymbol before this listener can run, so the
        // cast never sees null. For example, the first tap finds false, stores true, shows the
        // minus icon and makes the body visible; the next tap reverses all three.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if((boolean) plusSymbol.getTag()){
                    plusSymbol.setTag(false);
                    plusSymbol.setImageDrawable(XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_plus_symbol"));
                    singleSettingContent.setVisibility(GONE);
                }else {
                    plusSymbol.setTag(true);
                    plusSymbol.setImageDrawable(XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_minus_symbol"));
                    singleSettingContent.setVisibility(VISIBLE);
                }
            }
        };

        // The listener sits on the whole header, so a tap anywhere on it toggles the body. Taps on
        // the switch are handled by the clickable switch itself.
        titleLayout.setOnClickListener(onClickListener);
    }

    /**
     * Grey status text shown in place of the switch, with getRealPx(20) margins on both sides.
     */
    private TextView createAlwaysOnText(Context context) {
        TextView alwaysOnText = new TextView(context);
        alwaysOnText.setTextColor(0xffACACAC);
        alwaysOnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(25));
        LayoutParams alwaysOnTextParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        alwaysOnTextParams.gravity = Gravity.CENTER_VERTICAL;
        alwaysOnTextParams.setMargins(getRealPx(20),0,getRealPx(20),0);
        alwaysOnText.setLayoutParams(alwaysOnTextParams);
        alwaysOnText.setPadding(0,0,0,0);
        return alwaysOnText;
    }

    /**
     * Starts with tag false and the plus icon, matching the body, which createSingleSettingContent
     * creates as GONE.
     */
    private ImageView createPlusSymbol(Context context) {
        ImageView plusSymbol = new ImageView(context);
        plusSymbol.setTag(false);
        LayoutParams plusSymbolParams = new LayoutParams(
                getRealPx(26),
                getRealPx(26)
        );
        plusSymbolParams.gravity = Gravity.CENTER_VERTICAL;
        plusSymbol.setLayoutParams(plusSymbolParams);
        plusSymbol.setImageDrawable(XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_plus_symbol"));
        return plusSymbol;
    }

    /**
     * Hidden at first; its bottom margin separates an opened body from the next row.
     */
    private TextView createSingleSettingContent(Context context) {
        TextView singleSettingContent = new TextView(context);
        singleSettingContent.setTextColor(0xff000000);
        singleSettingContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(25));
        singleSettingContent.setGravity(Gravity.START);
        LayoutParams singleSettingContentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        singleSettingContentParams.setMargins(0,0,0,getRealPx(23));
        singleSettingContent.setLayoutParams(singleSettingContentParams);
        singleSettingContent.setPadding(0,0,0,0);
        singleSettingContent.setVisibility(GONE);
        return singleSettingContent;
    }

    private TextView createSingleSettingTitle(Context context) {
        TextView singleSettingTitle = new TextView(context);
        singleSettingTitle.setTextColor(0xff000000);
        singleSettingTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(25));
        singleSettingTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        singleSettingTitle.setGravity(Gravity.START);
        LayoutParams singleSettingTitleParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        singleSettingTitleParams.gravity = Gravity.CENTER_VERTICAL;
        singleSettingTitleParams.weight = 1;
        singleSettingTitleParams.setMargins(getRealPx(20),0,getRealPx(20),0);
        singleSettingTitle.setLayoutParams(singleSettingTitleParams);
        singleSettingTitle.setPadding(0,0,0,0);
        return singleSettingTitle;
    }

    /**
     * Empty on/off text with showText off leaves only the drawables. Each state list maps checked
     * to one image and, through the negated attribute, unchecked to the other.
     */
    private Switch createSwitchBtn(Context context) {
        Switch switchBtn = new Switch(context);
        switchBtn.setTextOn("");
        switchBtn.setTextOff("");
        switchBtn.setShowText(false);

        LayoutParams switchBtnParams = new LayoutParams(
                getRealPx(61),
                getRealPx(44)
        );
        switchBtnParams.gravity = Gravity.CENTER_VERTICAL;
        switchBtnParams.setMargins(0, 0, 0, 0);
        switchBtn.setLayoutParams(switchBtnParams);
        StateListDrawable trackStateDrawable = new StateListDrawable();
        trackStateDrawable.addState(new int[]{android.R.attr.state_checked}, XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_switch_track_check"));
        trackStateDrawable.addState(new int[]{-android.R.attr.state_checked}, XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_switch_track_uncheck"));
        StateListDrawable thumbStateDrawable = new StateListDrawable();
        thumbStateDrawable.addState(new int[]{android.R.attr.state_checked}, XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_switch_thumb_check"));
        thumbStateDrawable.addState(new int[]{-android.R.attr.state_checked}, XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_switch_thumb_uncheck"));

        switchBtn.setTrackDrawable(trackStateDrawable);
        switchBtn.setThumbDrawable(thumbStateDrawable);
        return switchBtn;
    }

    /**
     * Returns 1 when checked and 0 otherwise. Only valid for rows built with enableSwitch true.
     */
    public int getCookieState(){
        return switchBtn.isChecked() ? 1 : 0;
    }

    /**
     * button_status is applied only to a switch row, and button_status_txt only to a row without a
     * switch.
     */
    public void setSettingButton(PrivacyInfo.SettingButton settingButton){
        singleSettingTitle.setText(settingButton.button_name);
        singleSettingContent.setText(settingButton.button_value);

        if(enableSwitch){
            switchBtn.setChecked(settingButton.button_status);
        }else {
            alwaysOnText.setText(settingButton.button_status_txt);
        }
    }

}
