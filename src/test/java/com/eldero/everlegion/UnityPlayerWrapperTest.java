package com.eldero.everlegion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerWrapperTest {

    // S2: the keyboard type Unity asks for reaches the IME, typed text reaches Unity, back closes the
    // keyboard, and a secure number pad hides the digits typed.
    @Test
    public void keyboardBridgesImeAndUnity() throws Exception {
        UnityHost.launch();
        UnityHost.command("UnityPlayerWrapper.showKeyboard [4, false, false, false]");
        UnityPlayerWrapper player = UnityHost.activity.mUnityPlayer;
        EditorInfo info = new EditorInfo();
        player.onCreateInputConnection(info);
        assertTrue(player.isKeyboardVisible());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, info.inputType);

        UnityHost.command("type 42");
        assertNotNull(UnityHost.waitForMessage("XYDSDK KeyboardCommitText 42", 1000));

        UnityHost.command("back");
        assertFalse(player.isKeyboardVisible());

        // a secure number pad hides the digits typed, as a PIN field does
        UnityHost.command("UnityPlayerWrapper.showKeyboard [4, false, false, true]");
        player.onCreateInputConnection(info);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, info.inputType);
    }
}
