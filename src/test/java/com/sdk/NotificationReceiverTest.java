/*
 * Checks com.sdk.NotificationReceiver under Robolectric. A broadcast whose "local" extra is true
 * posts one auto-cancelling notification that opens UnityPlayerActivity, and any other broadcast
 * posts nothing. A direct shownotification call replaces what was posted. Broadcasts are delivered
 * by idling the main looper, and the shadow notification manager is read for what was posted.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import jp.jaltetor.ghost.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records each notify call, so size() and getNotification(id) show exactly what the
     * receiver posted.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));

    /**
     * sendBroadcast only queues delivery on the main looper. Idling runs onReceive before
     * returning, so the asserts that follow see its notification.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpensLauncher(Notification notification) {
        // The content intent is a PendingIntent, so its saved Intent is read back to check that a
        // tap launches UnityPlayerActivity.
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void localBroadcastPostsUnderAppLabel() {
        send(new Intent(app, NotificationReceiver.class).putExtra("msg", "Ghosts are awake").putExtra("local", true));

        Notification notification = notifications.getNotification(0);
        assertEquals(1, notifications.size());
        assertEquals("Ghost", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ghosts are awake", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // The ticker is the title and the text joined by a newline.
        assertEquals("Ghost\nGhosts are awake", notification.tickerText);
        assertEquals(R.drawable.app_icon, notification.icon);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertOpensLauncher(notification);
    }

    @Test
    public void broadcastThatIsNotLocalPostsNothing() {
        // Both an explicit false and a missing "local" extra must be ignored.
        send(new Intent(app, NotificationReceiver.class).putExtra("msg", "a").putExtra("local", false));
        send(new Intent(app, NotificationReceiver.class).putExtra("msg", "b"));

        assertEquals(0, notifications.size());
    }

    @Test
    public void shownotificationReplacesLocalNotification() {
        send(new Intent(app, NotificationReceiver.class).putExtra("msg", "first").putExtra("local", true));
        new NotificationReceiver().shownotification(app, "Stage cleared");

        Notification notification = notifications.getNotification(0);
        // Size stays at one because the direct call posts under id 0, the same id the broadcast
        // used. Its title is the fixed string asserted here, not the app label.
        assertEquals(1, notifications.size());
        assertEquals("4452000", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Stage cleared", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals("4452000\nStage cleared", notification.tickerText);
        assertEquals(R.drawable.app_icon, notification.icon);
        assertOpensLauncher(notification);
    }
}
