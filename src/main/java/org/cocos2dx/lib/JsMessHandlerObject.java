/*
 * Forwards JavaScript calls to the native helper as one "scheme|message" string, tagged with the
 * owning view's tag.
 */
package org.cocos2dx.lib;

import android.webkit.JavascriptInterface;

class JsMessHandlerObject {
    private final int mViewTag;

    JsMessHandlerObject(int viewTag) {
        mViewTag = viewTag;
    }

    @JavascriptInterface
    public void sendMessage(final String scheme, final String message) {
        final String msg = scheme + "|" + message;
        Cocos2dxWebViewHelper._onJsMessage(mViewTag, msg);
    }
}
