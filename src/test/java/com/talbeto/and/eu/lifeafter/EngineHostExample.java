/*
 * Runs one scripted session under Robolectric that prints what each part does, with no assertions.
 * First the web page opens and its script messages the "cocos" handler. Then the download
 * notification is shown, updated and dismissed. Next, watch-time reports go to a local HTTP
 * server, and finally the worker switches the launcher icon. ShadowLog.stream sends log lines,
 * such as those of the NativeInterface stub, to the same output.
 */
package com.talbeto.and.eu.lifeafter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NativeActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.netease.ntunisdk.ntf.NotificationUtil;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxWebViewHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.cc.media.player.log.WatchLogReport;

/**
 * Plays the hosts' part: the native engine, the media player and WorkManager call the project's
 * classes as they would in the game, and what each job gives back is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineHostExample {

    /**
     * Formats the notification under NOTICE_ID as "title / text / progress%", for example
     * "Downloading / 2 of 5 / 40%". It needs one to be shown, so it is called only between update
     * and dismiss.
     */
    private static String describe(NotificationManager manager) {
        Notification n = shadowOf(manager).getNotification(NotificationUtil.NOTICE_ID);
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " / " + n.extras.getInt(Notification.EXTRA_PROGRESS) + "%";
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        NativeActivity activity = Robolectric.buildActivity(NativeActivity.class).get();

        System.out.println("== engine: web page");
        Cocos2dxWebViewHelper.openWebView(activity, 7, "https://example.com/event.html");
        // The test runs on the UI thread, so runOnUiThread ran the setup directly and the dialog
        // already exists here.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        WebView webView = (WebView) content.getChildAt(0);
        System.out.println("dialog shows " + shadowOf(webView).getLastLoadedUrl());
        // The page's script calls the registered handler, as the WebView bridge does.
        Object handler = shadowOf(webView).getJavascriptInterface("cocos");
        // Reflection lets this package call sendMessage without naming the handler's class;
        // setAccessible allows the call even if that class is not public.
        Method sendMessage = handler.getClass().getMethod("sendMessage", String.class, String.class);
        sendMessage.setAccessible(true);
        sendMessage.invoke(handler, "app", "hi");

        System.out.println("== engine: download notification");
        NotificationUtil.init(activity);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtil.update("Downloading", "2 of 5", 40);
        System.out.println("shown: " + describe(manager));
        NotificationUtil.update("Downloading", "5 of 5", 100);
        System.out.println("updated: " + describe(manager));
        NotificationUtil.dismiss();
        System.out.println("after dismiss: " + shadowOf(manager).size() + " notifications");

        System.out.println("== media player: watch-time reports");
        // Port 0 lets the system pick a free port, which is read back for the report URL. The
        // handler prints each body and answers 200 with no body (-1).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            System.out.println("server got: " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        WatchLogReport report = new WatchLogReport();
        report.setInfo(true, "dev", "player@example", "", "uid-9", "mmo", "game-1", "feed-42",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/report");
        // The sleeps give roughly 300 ms of play, 200 ms paused and 400 ms more play, so the pause
        // and stop reports carry real durations.
        report.setStartTime();
        report.setVideoDuration(30000);
        Thread.sleep(300);
        report.send(WatchLogReport.WATCH_STATE_PAUSE);
        Thread.sleep(200);
        report.resume();
        Thread.sleep(400);
        report.send(WatchLogReport.WATCH_STATE_STOP);
        // Reports reach the server off this thread, so this wait gives them time to arrive before
        // stop(0) shuts the server.
        Thread.sleep(1000);
        server.stop(0);

        System.out.println("== WorkManager: launcher icon switch");
        Application app = RuntimeEnvironment.getApplication();
        // The worker acts only on ids listed in PendingIDs, each ending in a comma, so id 5 is
        // recorded first as "5,". commit() makes the write finish before doWork reads it.
        app.getSharedPreferences("neox_icon_switch", Context.MODE_PRIVATE).edit().putString("PendingIDs", "5,").commit();
        Map<String, Object> input = new HashMap<>();
        input.put("id", 5);
        input.put("icon_name", "Red");
        // The stub Worker has no scheduler, so doWork is called directly; its Result prints as
        // "Success" or "Failure".
        System.out.println("result: " + new IconSwitchWorker(app, new WorkerParameters(new Data(input))).doWork());
        PackageManager pm = app.getPackageManager();
        for (String name : new String[]{"android.app.NativeActivity",
                "com.talbeto.and.eu.lifeafter.LauncherAliasRed", "com.talbeto.and.eu.lifeafter.LauncherAliasBlue"}) {
            int state = pm.getComponentEnabledSetting(new ComponentName(app.getPackageName(), name));
            // DEFAULT means no state was set at run time, so the component's manifest setting
            // applies.
            System.out.println(name + ": " + (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? "enabled"
                    : state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? "disabled" : "manifest default"));
        }
        // Prints where the launcher intent resolves once NativeActivity is disabled and the Red
        // alias enabled.
        System.out.println("launcher opens: " + pm.getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
    }
}
