/*
 * Bridges a downloader library to the host player through static state. initDL reads the current
 * activity from the UnityPlayer class by reflection and initialises DownloadManager with it. It
 * also creates an internal callback that forwards progress and finish results as JSON strings to
 * the U3dDlCallback set with setU3dDlCallback. extendFuncDL hands a JSON request and that internal
 * callback to DownloadManager.process, so initDL must run first or the callback passed is null.
 */
package com.netease.ntunisdk.orbitv3.unity;

import android.content.Context;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.callback.DownloadJobCallback;

import org.json.JSONObject;

public class DownloadUnity {
    private static Class<?> UnityPlayerClass;
    
    /**
     * The class is cached after the first successful lookup; a ClassNotFoundException propagates
     * to the caller.
     */
    private static Class<?> getUnityPlayerClass() throws ClassNotFoundException {
        if (null == UnityPlayerClass) {
            UnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
        }
        return UnityPlayerClass;
    }


    public static void initDL(){
        try{
            // Reflection failures are only printed, so the internal callback below is created even
            // when DownloadManager was not initialised.
            setContext((Context) getUnityPlayerClass().getField("currentActivity").get(null));
        }catch (IllegalAccessException e) {
            e.printStackTrace();
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }catch (NoSuchFieldException e) {
            e.printStackTrace();
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        sInternalCallback = new DownloadJobCallback() {
            @Override
            public void onProgress(JSONObject progressRet) {
                // The passed callback is read at each event, so it may be set before or after
                // initDL; events that arrive while it is null are dropped.
                if (sPassedCallback != null) {
                    sPassedCallback.onProgress(progressRet.toString());
                }
            }

            @Override
            public void onFinish(JSONObject finishRet) {
                if (sPassedCallback != null) {
                    Object filebytes = finishRet.opt("filebytes");
                    // An SdkDlBytes wrapper is passed even when there are no bytes.
                    byte[] bytes = filebytes instanceof byte[] ? (byte[]) filebytes : null; //is not byte[] ? null
                    sPassedCallback.onFinish(finishRet.toString(), new SdkDlBytes(bytes));
                }
            }
        };
    }

    public static void setContext(Context context){
        DownloadManager.init(context);
    }

    public static String getOrbitSessionId(){
        return DownloadManager.getCurrentSessionId();
    }

    public static String getDownloadSDKVersion(){
        // A fixed string, not read from DownloadManager.
        return "3.11.1";
    }

    private static DownloadJobCallback sInternalCallback;
    private static U3dDlCallback sPassedCallback;

    public static void setU3dDlCallback(U3dDlCallback callback){
        sPassedCallback = callback;
    }

    public static void extendFuncDL(final String jsonStr){
        DownloadManager.process(jsonStr, sInternalCallback);
    }
}
