/*
 * Checks that openWebView shows a WebDialog holding a JavaScript-enabled WebView on the given URL.
 * It also checks that a message through the "cocos" handler reaches the engine stub together with
 * the dialog's tag. A second test checks that a shown WebDialog hides navigation, stays focusable
 * and restores all its immersive flags after a system UI visibility change.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NativeActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxWebViewHelperTest {
    private final NativeActivity activity = Robolectric.buildActivity(NativeActivity.class).get();

    @Test
    public void pageOpensInWebDialogAndItsScriptMessagesReachTheEngine() {
        Cocos2dxWebViewHelper.openWebView(activity, 7, "https://example.com/event.html");

        // The test thread is the UI thread, so runOnUiThread ran the setup at once and the latest
        // dialog is the one it showed.
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = dialog.findViewById(android.R.id.content);
        WebView webView = (WebView) content.getChildAt(0);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("https://example.com/event.html", shadowOf(webView).getLastLoadedUrl());

        JsMessHandlerObject handler = (JsMessHandlerObject) shadowOf(webView).getJavascriptInterface("cocos");
        handler.sendMessage("app", "hi");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NativeInterface");
        // The stub logs instead of calling native code; the expected line shows that the handler
        // joins its two arguments with "|" and passes tag 7.
        assertEquals("NativeOnJsMessage: tag=7 message=app|hi", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void shownDialogHidesNavigationAndKeepsItHiddenAfterVisibilityChanges() {
        WebDialog dialog = new WebDialog(activity);
        dialog.show();

        View decor = dialog.getWindow().getDecorView();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        // A clear FLAG_NOT_FOCUSABLE bit means the shown dialog's window can take focus.
        assertEquals(0, dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Dispatching 0 stands for the system bringing the bars back; the expected value is the
        // full set of six flags, reapplied by the dialog.
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                decor.getSystemUiVisibility());
    }
}
