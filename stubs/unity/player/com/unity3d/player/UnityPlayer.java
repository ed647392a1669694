/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer. The real class ships with the Unity engine
 * (the host of this Android half) and no registry serves it. This one holds only what the project
 * calls: the game view as a FrameLayout whose first child stands for the rendering surface, the
 * running activity, and UnitySendMessage, which prints each message to Unity as one line on
 * standard output.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(ContextWrapper contextWrapper) {
        super(contextWrapper);
        if (contextWrapper instanceof Activity) {
            currentActivity = (Activity) contextWrapper;
        }
        View surface = new View(contextWrapper);
        surface.setBackgroundColor(Color.rgb(24, 48, 96));
        int description = getResources().getIdentifier("game_view_content_description", "string", getContext().getPackageName());
        if (description != 0) {
            surface.setContentDescription(getResources().getString(description));
        }
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + methodName + " " + message);
    }
}
