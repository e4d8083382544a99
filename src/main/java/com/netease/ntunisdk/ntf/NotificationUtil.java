/*
 * Shows one ongoing progress notification for the app and later removes it. init keeps a weak
 * reference to the context, gets the NotificationManager, requests the notification permission and
 * registers a channel on API 26 and later. update and dismiss log an error and return until init
 * has run. update builds the Notification.Builder on its first call and then reuses it, changing
 * only the title, text and progress. It posts under the fixed NOTICE_ID, so each call replaces the
 * previous notification, and dismiss cancels that same id. All state is static, so one such
 * notification exists per process.
 */
package com.netease.ntunisdk.ntf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.netease.ntunisdk.kas.ComebackActivity;

import java.lang.ref.WeakReference;

public class NotificationUtil {
    private final static String TAG = "NotificationUtil";

    /**
     * Used as the permission request code and as the id for both notify and cancel, so update and
     * dismiss always address the same notification.
     */
    public static final int NOTICE_ID = Math.abs(TAG.hashCode());

    /**
     * A non-null reference is the marker that init has run; the weak reference does not keep the
     * context alive.
     */
    private static WeakReference<Context> ctxRef;
    private static NotificationManager manager;
    private static NotificationChannel channel;
    private static Notification.Builder builder;
    private static final String CHANNEL_ID = "orbit-ntf";

    public static void init(Context context) {
        // Only the first call does anything; later calls with another context are ignored.
        if (ctxRef == null) {
            ctxRef = new WeakReference<>(context);
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and later, init must be given an Activity because of this cast.
                Activity activity = (Activity) context;
                activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, NOTICE_ID);

            }

            createNotificationChannel(context);
        }
    }

    public static boolean inited() {
        return ctxRef != null;
    }

    static String createNotificationChannel(Context context) {
        // Created once and only on API 26 and later; older versions have no channels but still get
        // CHANNEL_ID back.
        if (channel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            manager.createNotificationChannel(channel);
        }

        // Returned on every call so update can pass it straight to the builder.
        return CHANNEL_ID;
    }

    public static void update(String text, String description, int progress) {
        if (!inited()) {
            Log.e(TAG, "update but not inited");
            return;
        }

        Context context = ctxRef.get();

        // Configured once: later updates reuse this content intent, these flags and this icon.
        if (builder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, createNotificationChannel(context));
            } else {
                builder = new Notification.Builder(context);
            }

            final int pendingIntentFlags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                    PendingIntent.FLAG_IMMUTABLE : 0;

            // Tapping opens ComebackActivity, ongoing keeps the notification from being swiped
            // away, and alert-once keeps repeated updates silent.
            builder.setContentIntent(PendingIntent.getActivity(context, 0,
                    new Intent(context, ComebackActivity.class),
                    pendingIntentFlags))
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setSmallIcon(context.getApplicationInfo().icon);

            builder.setCategory(Notification.CATEGORY_PROGRESS);
        }

        builder.setContentTitle(text)
                .setContentText(description);

        // Clamped against the maximum of 100 for a determinate bar, so 150 becomes 100 and -5
        // becomes 0.
        progress = Math.max(0, Math.min(100, progress));
        builder.setProgress(100, progress, false);

        manager.notify(NOTICE_ID, builder.build());
    }

    public static void dismiss() {
        if (!inited()) {
            Log.e(TAG, "dismiss but not inited");
            return;
        }

        manager.cancel(NOTICE_ID);
    }
}
