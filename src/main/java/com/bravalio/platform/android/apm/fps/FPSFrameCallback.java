package com.bravalio.platform.android.apm.fps;

import android.view.Choreographer;

/**
 * Watches every frame of a Choreographer and hands its listener each frame's duration in ms
 * (the time since the previous frame), not the frame's timestamp.
 */
public class FPSFrameCallback implements Choreographer.FrameCallback {
    private final Choreographer choreographer;
    private Choreographer.FrameCallback fpsListener;
    private long lastFrameTimeNanos = 0;

    public FPSFrameCallback(Choreographer choreographer) {
        this.choreographer = choreographer;
    }

    public void setFpsListener(Choreographer.FrameCallback listener) {
        fpsListener = listener;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // The first frame has no previous one, so it only sets the start.
        if (lastFrameTimeNanos != 0 && fpsListener != null) {
            fpsListener.doFrame((frameTimeNanos - lastFrameTimeNanos) / 1000000);
        }
        lastFrameTimeNanos = frameTimeNanos;
        choreographer.postFrameCallback(this);
    }
}
