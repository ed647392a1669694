/*
 * Loads the native breakpad library, then passes a directory to its native entry point.
 */
package com.bravalio.utils;

public class CrashUtils {
    public native static void breakpad(String dir);

    public static void initbreakpad(String dir) {
        System.loadLibrary("breakpad");
        breakpad(dir);
    }
}
