/*
 * Checks under Robolectric the single progress notification that NotificationUtil posts. It covers
 * the notification's channel, title, text, progress and ongoing flag. It checks that a tap opens
 * ComebackActivity, which relaunches the launcher activity and finishes. Later updates must
 * replace the notification under the same id, with progress clamped to 0..100, and dismiss must
 * remove it.
 */
package com.netease.ntunisdk.ntf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NativeActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.kas.ComebackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

    // NotificationUtil keeps its manager in static fields, so all cases share one init.
    @Test
    public void progressNotificationShowsUpdatesAndBringsTheGameBack() {
        // The activity is built but not created; it serves only as the context, and in this test
        // manifest NativeActivity is the launcher activity.
        NativeActivity activity = Robolectric.buildActivity(NativeActivity.class).get();
        NotificationUtil.init(activity);
        ShadowNotificationManager manager =
                shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

        NotificationUtil.update("Downloading", "2 of 5", 40);
        Notification n = manager.getNotification(NotificationUtil.NOTICE_ID);
        assertEquals("orbit-ntf", n.getChannelId());
        assertEquals("Downloading", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("2 of 5", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(40, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // getSavedIntent gives the Intent wrapped by the PendingIntent, so the tap can be replayed
        // without the system.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ComebackActivity.class.getName(), tap.getComponent().getClassName());
        // create() runs onCreate, which starts the launch intent and calls finish, so both can be
        // checked right after.
        ComebackActivity comeback = Robolectric.buildActivity(ComebackActivity.class, tap).create().get();
        assertEquals("android.app.NativeActivity",
                shadowOf(comeback).getNextStartedActivity().getComponent().getClassName());
        assertTrue(comeback.isFinishing());

        // 150 and, below, -5 come back as 100 and 0; a size of 1 shows that the update reuses
        // NOTICE_ID instead of adding a notification.
        NotificationUtil.update("Unpacking", "5 of 5", 150);
        assertEquals(1, manager.size());
        n = manager.getNotification(NotificationUtil.NOTICE_ID);
        assertEquals("Unpacking", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS));
        NotificationUtil.update("Unpacking", "5 of 5", -5);
        assertEquals(0, manager.getNotification(NotificationUtil.NOTICE_ID).extras.getInt(Notification.EXTRA_PROGRESS));

        NotificationUtil.dismiss();
        assertEquals(0, manager.size());
    }
}
