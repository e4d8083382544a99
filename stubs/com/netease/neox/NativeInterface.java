/*
 * Stand-in for the native engine's JNI bridge. The engine is not built here, so each method only
 * logs what it received, tag "NativeInterface".
 */
package com.netease.neox;

import android.util.Log;

public class NativeInterface {
    private static final String TAG = "NativeInterface";

    public static void NativeOnJsMessage(int tag, String message) {
        Log.i(TAG, "NativeOnJsMessage: tag=" + tag + " message=" + message);
    }
}
