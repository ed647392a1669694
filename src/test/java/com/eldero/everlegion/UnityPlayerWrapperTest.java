package com.eldero.everlegion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerWrapperTest {
    private final ByteArrayOutputStream unityOut = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void captureUnityMessages() {
        stdout = System.out;
        System.setOut(new PrintStream(unityOut, true));
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    // S2: the keyboard type Unity asks for reaches the IME, and typed text reaches Unity.
    @Test
    public void keyboardTypeReachesImeAndCommittedTextReachesUnity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayerWrapper wrapper = new UnityPlayerWrapper(activity);
        activity.setContentView(wrapper);

        wrapper.showKeyboard(4, false, false, false);
        EditorInfo info = new EditorInfo();
        InputConnection connection = wrapper.onCreateInputConnection(info);

        assertTrue(wrapper.isKeyboardVisible());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, info.inputType);
        connection.commitText("42", 1);
        assertTrue(unityOut.toString().contains("UnitySendMessage XYDSDK KeyboardCommitText 42"));
    }
}
