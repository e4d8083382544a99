package org.cocos2dx.lib;

import android.app.NativeActivity;
import android.webkit.WebView;

import com.netease.neox.NativeInterface;

/**
 * Entry the engine calls to open a web page in a WebDialog over its activity. A page's script
 * reaches the engine through the handler registered as "cocos".
 */
public class Cocos2dxWebViewHelper {

    public static void openWebView(final NativeActivity activity, final int tag, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(activity);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new JsMessHandlerObject(tag), "cocos");
                webView.loadUrl(url);

                WebDialog dialog = new WebDialog(activity);
                dialog.setContentView(webView);
                dialog.show();
            }
        });
    }

    static void _onJsMessage(int tag, String message) {
        NativeInterface.NativeOnJsMessage(tag, message);
    }
}
