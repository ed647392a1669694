/*
 * Forwards Android soft-keyboard editing to the Unity player by turning input-method callbacks
 * into UnityPlayer.UnitySendMessage calls, while most overrides only log and delegate to
 * BaseInputConnection. Text-changing callbacks (commitText, deleteSurroundingText,
 * setComposingText, setComposingRegion, replaceText, finishComposingText and sendKeyEvent) also
 * send a message, and several still let the base class update its own editable. Two static fields
 * are shared: Instance holds the most recently constructed connection, and ignoreNextKeys, which
 * the constructor clears, skips one whole sendKeyEvent call and suppresses the finish-composing
 * message while it is true.
 */
package com.eldero.everlegion;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.TextAttribute;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class CustomInputConnection extends BaseInputConnection
{
    /**
     * Static, so other code can reach the live connection without holding a reference; each
     * constructor call overwrites it.
     */
    public static CustomInputConnection Instance;

    private final String TemplateString = "";

    public static final String TAG = "CustomInputConnection";
    private CharSequence _composing = "";

    protected final View mTargetView;
    protected final InputMethodManager mIMM;

    /**
     * Package-private and static, so it is shared by every instance; sendKeyEvent clears it after
     * skipping one call, and finishComposingText only reads it.
     */
    static boolean ignoreNextKeys;

    /**
     * The InputMethodManager is looked up once from the view's context here and is used later by
     * forceFinishComposingText.
     */
    public CustomInputConnection(View targetView, boolean mutable)
    {
        super(targetView, mutable);
        Log.w(TAG, "Ctor.v1");
        mTargetView = targetView;
        mIMM = (InputMethodManager)targetView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Instance = this;
        ignoreNextKeys = false;
    }

    /**
     * These static helpers hide the base class's static methods of the same name; they add a log
     * line and then delegate.
     */
    public static int getComposingSpanEnd(Spannable text)
    {
        Log.w(TAG, "getComposingSpanEnd");
        return BaseInputConnection.getComposingSpanEnd(text);
    }

    public static int getComposingSpanStart(Spannable text)
    {
        Log.w(TAG, "getComposingSpanStart");
        return BaseInputConnection.getComposingSpanStart(text);
    }

    public static void setComposingSpans(Spannable text)
    {
        Log.w(TAG, "setComposingSpans");
        BaseInputConnection.setComposingSpans(text);
    }

    public boolean beginBatchEdit()
    {
        Log.w(TAG, "beginBatchEdit");
        return super.beginBatchEdit();
    }

    public boolean clearMetaKeyStates(int states)
    {
        Log.w(TAG, "clearMetaKeyStates");
        return super.clearMetaKeyStates(states);
    }

    public boolean commitCompletion(CompletionInfo text)
    {
        Log.w(TAG, "commitCompletion");
        return super.commitCompletion(text);
    }

    public boolean commitCorrection(CorrectionInfo correctionInfo)
    {
        Log.w(TAG, "commitCorrection");
        return super.commitCorrection(correctionInfo);
    }

    /**
     * The base commit runs first so the editable is updated before the committed text is
     * forwarded; text.toString() means a null text throws.
     */
    public boolean commitText(CharSequence text, int newCursorPosition){
        boolean r = super.commitText(text, newCursorPosition);
        Log.w(TAG, "commitText: result="+r+", text="+text+", newcursor:"+newCursorPosition);
        UnityPlayer.UnitySendMessage("XYDSDK", "KeyboardCommitText", text.toString());
        return r;
    }

    /**
     * For before=2, after=3 one "2:3" message is sent, then three DeleteEvent messages, so the
     * after count reaches the receiver twice; with before=0 only the DeleteEvent loop sends.
     */
    public boolean deleteSurroundingText(int before, int after){
        boolean r = super.deleteSurroundingText(before, after);
        Log.w(TAG, "deleteSurroundingText: before="+before+", after="+after+", r="+r);
        if(before>0)
        {
            UnityPlayer.UnitySendMessage("XYDSDK", "DeleteSurroundingText", String.valueOf(before) +":"+ String.valueOf(after) );
        }
        // One forward-delete event per character after the cursor
        for(int i=0;i<after;i++){
            UnityPlayer.UnitySendMessage("XYDSDK", "DeleteEvent", "1");
        }
        return r;
    }

    public boolean endBatchEdit()
    {
        Log.w(TAG, "endBatchEdit");
        return super.endBatchEdit();
    }

    /**
     * The base call runs even when the message is suppressed, so the composing span is still
     * cleared.
     */
    public boolean finishComposingText()
    {
        Log.w(TAG, "finishComposingText: ignoreNextKeys=" + ignoreNextKeys);
        if(!ignoreNextKeys) {
            UnityPlayer.UnitySendMessage("XYDSDK", "FinishComposingTextEvent", "");
        }
        return super.finishComposingText();
    }

    /**
     * Restarting input makes the IME rebuild its state, and the selection is then reported as
     * -1,-1 with an empty 0,0 candidate range; no base method is called.
     */
    public void forceFinishComposingText()
    {
        Log.w(TAG, "forceFinishComposingText: ignoreNextKeys=" + ignoreNextKeys);
        mIMM.restartInput(mTargetView);
        mIMM.updateSelection(mTargetView, -1, -1, 0, 0);
    }

    public int getCursorCapsMode(int reqModes)
    {
        Log.w(TAG, "getCursorCapsMode");
        return super.getCursorCapsMode(reqModes);
    }

    public Editable getEditable()
    {
        Log.w(TAG, "getEditable");
        return super.getEditable();
    }

    /**
     * The request is ignored and a new, empty ExtractedText is returned on every call.
     */
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags)
    {
        Log.w(TAG, "getExtractedText");

        // Only the flags are reported; no text is extracted
        ExtractedText text = new ExtractedText();
        text.flags = flags;

        return text;
    }

    public CharSequence getSelectedText(int flags)
    {
        Log.w(TAG, "getSelectedText");
        return super.getSelectedText(flags);
    }

    public CharSequence getTextAfterCursor(int length, int flags)
    {
        Log.w(TAG, "getTextAfterCursor");
        return super.getTextAfterCursor(length, flags);
    }

    public CharSequence getTextBeforeCursor(int length, int flags)
    {
        Log.w(TAG, "getTextBeforeCursor");
        return super.getTextBeforeCursor(length, flags);
    }

    public boolean performContextMenuAction(int id)
    {
        Log.w(TAG, "performContextMenuAction");
        return super.performContextMenuAction(id);
    }

    public boolean performEditorAction(int actionCode)
    {
        Log.w(TAG, "performEditorAction");
        return super.performEditorAction(actionCode);
    }

    public boolean performPrivateCommand(String action, Bundle data)
    {
        Log.w(TAG, "performPrivateCommand");
        return super.performPrivateCommand(action, data);
    }

    /**
     * For start=0, end=3 and text "abc" the payload holds content "abc", start 0 and end 3, and it
     * goes to SdkInterface rather than the object the other callbacks use. Any exception while
     * building or sending it is swallowed, so the base replace still runs.
     */
    public boolean replaceText(int start, int end, CharSequence text, int newCursorPosition, TextAttribute textAttribute)
    {
        Log.w(TAG, "replaceText, start: "+start+", end: "+end+", text: "+text+", newCursorPosition: "+newCursorPosition);

        try {
            JSONObject jo = new JSONObject();
            jo.put("content", text);
            jo.put("start", start);
            jo.put("end", end);
            Log.w(TAG, "replaceText, json: "+jo.toString());
            UnityPlayer.UnitySendMessage("SdkInterface", "KeyboardReplaceText", jo.toString());

        } catch (Exception e) { }
        return super.replaceText(start, end, text, newCursorPosition, textAttribute);
    }

    public boolean reportFullscreenMode(boolean enabled)
    {
        Log.w(TAG, "reportFullscreenMode");
        return super.reportFullscreenMode(enabled);
    }

    public boolean requestCursorUpdates(int cursorUpdateMode)
    {
        Log.w(TAG, "requestCursorUpdates");

        return super.requestCursorUpdates(cursorUpdateMode);
    }

    /**
     * Every path returns true and the base sendKeyEvent is never called, so the target view
     * receives none of these key events. Any stored composing text is dropped first.
     */
    public boolean sendKeyEvent(KeyEvent ev)
    {
        Log.w(TAG, "sendKeyEvent: shift=" + ev.isShiftPressed() + ", event=" + ev.toString());

        _composing = "";

        boolean r = true;
        Log.w(TAG, "sendKeyEvent: result=" + r);

        // One-shot skip: the flag is cleared and the event is consumed without being forwarded.
        if(ignoreNextKeys) {
            ignoreNextKeys = false;
            return r;
        }

        // Only key-down events are forwarded, so a press followed by its release produces one
        // message and not two.
        if(ev.getAction() == ev.ACTION_DOWN)
        {
            int keyCode = ev.getKeyCode();
            String chars = ev.getCharacters();
            int flags = ev.getFlags();
            // The branches are checked in order: soft-keyboard character strings, backspace,
            // forward delete, left and right arrows, then any other soft-keyboard key. A hardware
            // key that matches none of these is consumed and dropped.
            if((chars != null) && ((flags & android.view.KeyEvent.FLAG_SOFT_KEYBOARD) != 0))
            {
                Log.w(TAG, "sendKeyEvent.CharsEvent: length="+chars.length()+", chars=" + chars);
                UnityPlayer.UnitySendMessage("XYDSDK", "KeyboardCommitText", chars);
            }
            else if(keyCode == KeyEvent.KEYCODE_DEL)
            {
                Log.w(TAG, "sendKeyEvent.BackspaceEvent: keyCode=" + keyCode);
                UnityPlayer.UnitySendMessage("XYDSDK", "KeyboardCommitText", "\b");
            }
            else if(keyCode == KeyEvent.KEYCODE_FORWARD_DEL)
            {
                Log.w(TAG, "sendKeyEvent.DeleteEvent: keyCode=" + keyCode);
                UnityPlayer.UnitySendMessage("XYDSDK", "DeleteEvent", "1");
            }
            else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            {
                Log.w(TAG, "sendKeyEvent.DPadLeft: keyCode=" + keyCode);
                // The repeat count is 0 on the first press and grows while the key is held, so the
                // receiver can tell auto-repeat apart from a new press.
                UnityPlayer.UnitySendMessage("XYDSDK", "DPadLeftEvent", Integer.toString(ev.getRepeatCount()));
            }
            else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            {
                Log.w(TAG, "sendKeyEvent.DPadRight: keyCode=" + keyCode);
                UnityPlayer.UnitySendMessage("XYDSDK", "DPadRightEvent", Integer.toString(ev.getRepeatCount()));
            }
            else if((flags & android.view.KeyEvent.FLAG_SOFT_KEYBOARD) != 0)
            {
                // getUnicodeChar returns 0 for keys with no printable character, so such keys send
                // a one-character string holding '\0'.
                char c = (char)ev.getUnicodeChar();
                String str = "" + c;
                Log.w(TAG, "sendKeyEvent.KeyEvent: keyCode=" + keyCode + ", str=" + str);
                UnityPlayer.UnitySendMessage("XYDSDK", "KeyboardCommitText", str);
            }

        }

        return true;
    }

    /**
     * Only the region length is sent: start=2, end=5 sends "3". It returns false without calling
     * the base, so the region is never applied to the editable.
     */
    public boolean setComposingRegion(int start, int end)
    {
        Log.w(TAG, "setComposingRegion:start="+start+",end="+end);
        UnityPlayer.UnitySendMessage("XYDSDK", "ComposingRegionEvent", String.valueOf(end - start));
        return false;
    }

    /**
     * The text is stored and forwarded before the base call, which then updates the composing span
     * in the editable.
     */
    public boolean setComposingText(CharSequence text, int newCursorPosition)
    {
        Log.w(TAG, "setComposingText: text=" + text + ", newcursor:" + newCursorPosition);
        _composing = text;
        UnityPlayer.UnitySendMessage("XYDSDK", "ComposingTextEvent", text.toString());
        return super.setComposingText(text, newCursorPosition);
    }

    public boolean setSelection(int start, int end)
    {
        Log.w(TAG, "setSelection");
        return super.setSelection(start, end);
    }
}
