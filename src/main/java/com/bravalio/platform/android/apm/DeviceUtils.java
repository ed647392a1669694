/*
 * Gathers the device facts APM reports: the GPU renderer name read from a short-lived EGL context,
 * plus CPU type, brand and model, and app version taken from the SDK's utilities. Only getGpuType
 * does its own work; it creates its EGL objects, reads one string and tears them down in finally,
 * so it leaves no context bound on the calling thread.
 */
package com.bravalio.platform.android.apm;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;

import com.bravalio.platform.android.utils.SystemInfoUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class DeviceUtils {

    /**
     * The GL renderer's name, read through a 1x1 off-screen context of its own; "" when the
     * device has no usable EGL.
     */
    public static String getGpuType() {
        EGLDisplay display = null;
        EGLContext context = null;
        EGLSurface surface = null;
        try {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // eglInitialize writes the major version into slot 0 and the minor into slot 1 of the
            // same array.
            if (display == null || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                return "";
            }
            // Asks for an ES 2 config that supports a pbuffer, since only a 1x1 off-screen surface
            // is needed to make a context current.
            int[] configAttribs = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                return "";
            }
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
                return "";
            }
            // glGetString answers only with a current context, which is why the pbuffer and
            // eglMakeCurrent come first.
            String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            return renderer == null ? "" : renderer;
        } catch (Throwable e) {
            XydApmLog.logE("getGpuType: " + e);
            return "";
        } finally {
            // Unbinds before destroying, and runs on every return path once a context exists.
            if (display != null && context != null) {
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (surface != null) {
                    EGL14.eglDestroySurface(display, surface);
                }
                EGL14.eglDestroyContext(display, context);
            }
        }
    }

    public static String getCpuType() {
        return SystemInfoUtils.getCpuType();
    }

    public static String getDeviceType() {
        // Brand "brandx" and model "M1" give "brandx:M1".
        return Build.BRAND + ":" + Build.MODEL;
    }

    public static String getVersionName(Context context) {
        return XinydUtils.getVersionName(context);
    }
}
