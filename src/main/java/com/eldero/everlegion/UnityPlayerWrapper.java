/*
 * Makes the Unity player view act as a text editor for the Android soft keyboard. Callers pick a
 * keyboard type and flags, which are turned into an Android input type. If that type changed, the
 * input method is restarted, so onCreateInputConnection passes the new type to the IME along with
 * a CustomInputConnection. The keyboardVisible flag gates hiding, back-key handling and finishing
 * composition, and the focusability of this view and its first child is switched along with it.
 */
package com.eldero.everlegion;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerWrapper extends UnityPlayer {
    public static final String TAG = "UnityPlayerWrapper";
     
    private EditorInfo editorInfo;
    private int contentHeight = 0;
    private int keyboardHeight = 0;
    // -1 means no input type has been chosen yet
    private int inputType = -1;
    private boolean keyboardVisible = false;

    public UnityPlayerWrapper(ContextWrapper contextWrapper) {
        super(contextWrapper);
    }

    /**
     * Returns the first child view, or null when there are none, so that toggleFocusable can
     * update that child together with this view.
     */
    private View GetSurface()
    {
        if (getChildCount() == 0)
            return null;
            
        return getChildAt(0);
    }

    /**
     * Builds the flag bits first, then ORs in the class and variation for the keyboard type. For
     * example, type 4 with secure set gives a number class, so the text password variation and the
     * class bits are cleared and replaced by the number class with the number password variation.
     */
    private int convertInputType(int keyboardType, boolean autoCorrect, boolean multiLine, boolean secure)
    {
        int result = InputType.TYPE_NULL;
        result |= autoCorrect ? InputType.TYPE_TEXT_FLAG_AUTO_CORRECT : 0;
        result |= multiLine ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0;
        result |= secure ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0;
        result |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        
        // Only indexes 0 to 7 exist in the table; any other value returns just the flags, with no
        // input class set.
        if (keyboardType < 0 || keyboardType > 7)
            return result;
   
        int[] lookupTable = new int[] {
            
            /* Default                   = 0  */ InputType.TYPE_CLASS_TEXT,
            /* ASCIICapable              = 1  */ InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
            /* NumbersAndPunctuation     = 2  */ InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
            /* URL                       = 3  */ InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
            /* NumberPad                 = 4  */ InputType.TYPE_CLASS_NUMBER,
            /* PhonePad                  = 5  */ InputType.TYPE_CLASS_PHONE,
            /* NamePhonePad              = 6  */ InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
            /* EmailAddress              = 7  */ InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        };
        
        result |= lookupTable[keyboardType];
        // Numeric and phone classes take the number password variation instead of the text one.
        if (secure && (lookupTable[keyboardType] & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT)
            result = (result & ~InputType.TYPE_TEXT_VARIATION_PASSWORD & ~InputType.TYPE_MASK_CLASS)
                    | InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        return result;
    }
    
    /**
     * The view must be focusable for requestFocus in the showKeyboard methods to take effect, and
     * hideKeyboard clears it again so the view stops holding focus.
     */
    private void toggleFocusable(boolean focusable)
    {

        setFocusable(focusable);
        setFocusableInTouchMode(focusable);
        View surface = GetSurface();
        
        if (surface == null)
            return;
            
        surface.setFocusable(focusable);
        surface.setFocusableInTouchMode(focusable);
    }
    
    public void UpdateKeyboardHeight()
    {
        Rect localRect = new Rect();
        getWindowVisibleDisplayFrame(localRect);
        View rootView = getRootView();
        // Scales the root height by the ratio of frame width to root width, then subtracts the
        // visible frame height. For example, a 1080x1920 root with a 1080x1100 visible frame gives
        // 1920*1080/1080 - 1100 = 820.
        keyboardHeight = (rootView.getHeight() * localRect.width() / rootView.getWidth()) - localRect.height();
        Log.w(TAG, "localRect: " + localRect.toString() + " keyboardHeight: "+ keyboardHeight + " rootViewHeight: "  + getRootView().getHeight());
    }
    
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event)
    {       
        // A released back key while the keyboard is up is consumed before the IME sees it, so it
        // only hides the keyboard and resets the flag and focus; every other event takes the
        // normal path.
        if (keyboardVisible && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
        {
            hideKeyboard();
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }
    
    public void forceFinishComposing()
    {
        // Does nothing unless the keyboard is shown and a CustomInputConnection instance exists.
        if (keyboardVisible && CustomInputConnection.Instance != null)
            CustomInputConnection.Instance.forceFinishComposingText();
    }

    public int getKeyboardHeight()
    {
        return keyboardHeight;
    }   
    
    public void hideKeyboard()
    {
        // The early return makes repeated calls no-ops, so focus and the input method are only
        // touched once per show.
        if (!keyboardVisible)
            return;
            
        keyboardVisible = false;
        toggleFocusable(false);
        Log.w(TAG, "hideKeyboard: inputType=" + inputType);
        ((InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);        
    }
    
    public boolean isKeyboardVisible()
    {
        return keyboardVisible;
    }
    
    @Override
    public boolean onCheckIsTextEditor() 
    {
        Log.w(TAG, "onCheckIsTextEditor");   
        // Returning true tells the framework this view takes text input, which is what leads the
        // IME to call onCreateInputConnection.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection (EditorInfo outAttrs) 
    {   
        Log.w(TAG, "onCreateInputConnection: inputType=" + inputType);
        
        // Clears the editor attributes so that only the input type chosen in the showKeyboard
        // methods reaches the IME.
        outAttrs.actionLabel = null;
        outAttrs.hintText = null;
        outAttrs.initialCapsMode = 0;
        outAttrs.initialSelEnd = -1;
        outAttrs.initialSelStart = -1;
        outAttrs.label = null;
        outAttrs.imeOptions = 0;
        outAttrs.inputType = inputType;
        editorInfo = outAttrs;
        return new CustomInputConnection(this, false);
    }

    public void showKeyboard()
    {
        Log.w(TAG, "showKeyboard");
        
        keyboardVisible = true;
        toggleFocusable(true);
        requestFocus();
        InputMethodManager manager = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // The default text type is set only on the first call; later calls keep whatever type was
        // last chosen and do not restart input.
        if (inputType == -1)
            inputType = convertInputType(0, false, false, false);

        manager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }
    
    public void showKeyboard(final int keyboardType, final boolean autoCorrect, final boolean multiLine, final boolean secure)
    {
        Log.w(TAG, "showKeyboard: keyboardType=" + keyboardType);
        
        keyboardVisible = true;
        toggleFocusable(true);
        requestFocus();
        InputMethodManager manager = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        int newType = convertInputType(keyboardType, autoCorrect, multiLine, secure);
            
        // restartInput makes the IME ask for a new connection and read the new type; when the type
        // is unchanged, the restart is skipped and the keyboard is only shown.
        if (inputType != newType)
        {
            inputType = newType;
            manager.restartInput(this);
        }
        
        manager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }
    
    /**
     * Toggles the soft input through the system only, leaving keyboardVisible and focusability
     * unchanged.
     */
    public void toggleKeyboard() {
        Log.w(TAG, "toggleKeyboard: inputType=" + inputType);
        ((InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
