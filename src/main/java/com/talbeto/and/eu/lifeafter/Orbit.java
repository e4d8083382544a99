/*
 * Connects the SDK download instance to native code for an Activity. The constructor sets the
 * context and registers a listener that logs each event. On progress the listener forwards the
 * JSON to NativeInterface. On finish it forwards the result JSON without its "filebytes" entry,
 * plus the bytes and their length. getVersion and extendFunc log and then delegate to the download
 * instance from SdkMgr.
 */
package com.talbeto.and.eu.lifeafter;

import android.app.Activity;
import android.util.Log;

import com.netease.download.listener.DownloadListener;
import com.netease.neox.NativeInterface;
import com.netease.ntunisdk.base.SdkDownload;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;

public class Orbit {
    private Activity m_context;

    public Orbit(Activity context) {
        m_context = context;
        SdkDownload dl = SdkMgr.getDLInst();
        dl.setContext(m_context);
        DownloadListener cb = new DownloadListener() {
            @Override
            public void onProgress(JSONObject progressRet) {
                String s = progressRet.toString();
                Log.i("Orbit", "onProgress: " + s);
                NativeInterface.NativeOrbitOnProgress(s);
            }
            
            @Override
            public void onFinish(JSONObject finishRet) {
                byte[] filebytes = (byte[]) finishRet.opt("filebytes");
                // Removed before toString so the bytes reach native code only as the array
                // argument.
                finishRet.remove("filebytes");
                String s = finishRet.toString();
                Log.i("Orbit", "onFinish: " + s);
                if (null != filebytes) {
                    NativeInterface.NativeOrbitOnFinish(s, filebytes, filebytes.length);
                } else {
                    // Without bytes, native code receives null and a length of 0.
                    NativeInterface.NativeOrbitOnFinish(s, null, 0);
                }
            }
        };
        dl.setDownloadCallback(cb);
    }

    public String getVersion() {
        Log.i("Orbit", "getVersion");
        return SdkMgr.getDLInst().getDownloadSDKVersion();
    }

    public void extendFunc(final String jsstr) {
        Log.i("Orbit", "extendFunc: " + jsstr);
        SdkMgr.getDLInst().extendFunc(jsstr);
    }
}
