/*
 * Shows a panel that asks for an email address, checks every edit against the Android email
 * pattern, and sends a valid address on as an "email" window request. findViewByID must run first,
 * because every other method reads the views it stores. loadData fills the panel's texts from a
 * "windows" JSON object and then makes the panel visible. afterTextChanged calls validateEmail,
 * which sets canSubmit and swaps the confirm button's look, and the confirm listener submits only
 * while canSubmit is true. While the email field has focus the panel is lifted, and it drops back
 * when focus leaves.
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisView;
import xyd.platform.android.uianalysis.widget.CustomEditText;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

public class AgeMailConfirmView extends UIAnalysisView implements TextWatcher {
    private CustomRelativeLayout ageMailConfirmView, confirmBtn;
    private CustomTextView titleView, contentView, mailTitleView, tipTextView, confirmText;
    private CustomEditText mailTextView;
    /**
     * True only while the trimmed input matches Patterns.EMAIL_ADDRESS. It starts false, so a
     * field nobody has typed in cannot submit.
     */
    private boolean canSubmit = false;

    public AgeMailConfirmView(Activity activity, RelativeLayout layoutView, String layoutName) {
        super(activity, layoutView, layoutName);
    }

    @Override
    public void findViewByID() {
        ageMailConfirmView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("ageMailConfirmation");
        titleView = (CustomTextView) uiAnalysisHelper.getViewByName("amcTitle");
        contentView = (CustomTextView) uiAnalysisHelper.getViewByName("amcContent");
        mailTitleView = (CustomTextView) uiAnalysisHelper.getViewByName("amcMailTitle");
        mailTextView = (CustomEditText) uiAnalysisHelper.getViewByName("amcMailText");
        tipTextView = (CustomTextView) uiAnalysisHelper.getViewByName("amcTipText");
        confirmBtn = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("amcConfirmBg");
        confirmText = (CustomTextView) uiAnalysisHelper.getViewByName("amcConfirmText");
    }

    @Override
    public HashMap<String, View.OnClickListener> initListeners() {
        // Tapping the panel background clears the field's focus, which fires the focus listener
        // below and resets the panel's translation to 0. The soft keyboard is then hidden.
        ageMailConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mailTextView.clearFocus();
                hideKeyboard();
            }
        });

        mailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XinydUtils.logE("mailTextView foucus -> " + v.isFocused());
            }
        });
        mailTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The 430 value is converted to pixels for the current screen, and the panel
                    // is moved up by that amount while the field holds focus.
                    float yPosition = XinydUtils.getPXHeight(mActivity, 430);
                    ageMailConfirmView.setTranslationY(-yPosition);
                } else {
                    ageMailConfirmView.setTranslationY(0);
                }
            }
        });
        // Registering this view as the TextWatcher sends every edit through afterTextChanged and
        // so through validateEmail.
        mailTextView.addTextChangedListener(this);

        HashMap<String, View.OnClickListener> mListener = new HashMap<String, View.OnClickListener>();
        mListener.put("confimAction", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideKeyboard();
                // canSubmit reflects the last edit, so with an empty or malformed address the tap
                // only hides the keyboard.
                if (canSubmit) {
                    // The tapped view is disabled and re-enabled 1000 ms later on the main looper,
                    // so repeat taps within that second are dropped.
                    arg0.setEnabled(false);
                    String inputEmail = mailTextView.getText().toString().trim();
                    BigDataTrack.logMinorEvent("collect_email_submit", inputEmail);
                    try {
                        JSONObject inputData = new JSONObject();
                        inputData.put("email", inputEmail);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("windows_type", "email");
                        map.put("input_data", inputData.toString());

                        XinydMinorUtils.showWindow(map);

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> arg0.setEnabled(true), 1000);
                    } catch (Exception ignore) {
                    }
                }
            }
        });

        return mListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        validateEmail();
    }

    /**
     * Runs on every edit rather than at submit time. Index 1 is applied to the button and its
     * label when the address matches and index 0 otherwise, so the look and canSubmit always
     * change together.
     */
    private void validateEmail() {
        String email = mailTextView.getText().toString().trim();

        boolean isEmailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (isEmailValid) {
            canSubmit = true;
            confirmBtn.changeImageByIndex(1);
            confirmText.changeTextColorByIndex(1);
            confirmText.changeStrokeColorByIndex(1);
        } else {
            canSubmit = false;
            confirmBtn.changeImageByIndex(0);
            confirmText.changeTextColorByIndex(0);
            confirmText.changeStrokeColorByIndex(0);
        }
    }

    /**
     * A null or empty "windows" object leaves the current texts unchanged, and any exception stops
     * the remaining fields from being filled; the panel is still shown at the end. Only the first
     * "button" entry is read, and if it is not a JSON object getJSONObject throws, so
     * "input_button" is skipped.
     */
    public void loadData(final JSONObject data) {
        try {
            JSONObject windows = data.optJSONObject("windows");
            if (windows != null && windows.length() > 0) {
                titleView.setText(windows.optString("title", ""));
                contentView.setText(windows.optString("body", ""));
                tipTextView.setText(windows.optString("tip_text", ""));

                JSONArray button = windows.optJSONArray("button");
                if (button != null && button.length() > 0) {
                    JSONObject btn = button.getJSONObject(0);
                    if (btn != null && btn.length() > 0)
                        confirmText.setText(btn.optString("text", ""));
                }

                JSONObject inputButton = windows.optJSONObject("input_button");
                if (inputButton != null && inputButton.length() > 0) {
                    mailTitleView.setText(inputButton.optString("input", ""));
                    // The "placeholder" value becomes the field's hint, which shows only while the
                    // field is empty.
                    mailTextView.setHint(inputButton.optString("placeholder", ""));
                }
            }
        } catch (Exception ignore) {
        }
        showOrHide(true);
    }

    /**
     * Showing the panel also makes the email field focusable, enabled and clickable again. Hiding
     * changes only visibility and leaves the field's state as it is.
     */
    public void showOrHide(boolean isShow) {
        if (isShow) {
            ageMailConfirmView.setVisibility(View.VISIBLE);
            mailTextView.setFocusable(true);
            mailTextView.setEnabled(true);
            mailTextView.setClickable(true);
        } else {
            ageMailConfirmView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the input method service to close the keyboard for the window that holds the panel;
     * flag 0 requests no special hide behaviour.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ageMailConfirmView.getWindowToken(), 0);
    }
}
