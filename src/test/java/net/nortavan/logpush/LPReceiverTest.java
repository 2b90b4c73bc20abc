/*
 * Drives the push path under Robolectric: a GCM-shaped broadcast reaches LPReceiver, which parses
 * the logpush JSON and posts through NotificationUtil, and the posted notification is read back
 * from the shadow manager. Pushes with a big picture post from LPReceiver's worker thread, so
 * receive polls. The meta-data tests edit the app's mutable ApplicationInfo and call
 * buildNotification directly. They cover icon choice by id or name, the target-SDK rule for the
 * alpha-only icon, and accent color parsing.
 */
package net.nortavan.logpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jp.jaltetor.ghost.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LPReceiverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /**
     * Mirrors a GCM delivery: the receive action, the app's package as category and the payload as
     * JSON in the logpush extra.
     */
    private static Intent push(String logpush) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("jp.jaltetor.ghost")
                .putExtra("logpush", logpush);
    }

    private void send(Intent push) {
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the push as GCM would and waits for the receiver's worker, if any, to post. */
    private Notification receive(Intent push) throws InterruptedException {
        send(push);
        // Without a big picture, LPReceiver posts inside onReceive, so the loop ends at once. With
        // one, the worker thread posts later, and the loop waits up to 100 × 50 ms = 5 seconds.
        for (int i = 0; i < 100 && notifications.size() == 0; i++) {
            Thread.sleep(50);
        }
        return notifications.getNotification(NotificationUtil.NOTIFICATION_ID);
    }

    @Test
    public void validPushPostsNotificationThatOpensLauncher() throws Exception {
        // The from extra checks that the push's extras reach the content intent.
        Notification notification = receive(push("{\"push_token\":\"t1\",\"message\":\"A new ghost appeared\"}")
                .putExtra("from", "gcm"));

        assertEquals(1, notifications.size());
        assertEquals("Ghost", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A new ghost appeared", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("gcm", opened.getStringExtra("from"));
    }

    @Test
    public void bigPictureIsLoadedOrLeftOut() throws Exception {
        File png = folder.newFile("picture.png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file: URI takes the same URL.openStream path in loadPicture as a web address.
        Notification notification = receive(push("{\"push_token\":\"t\",\"message\":\"m\",\"big_picture_url\":\""
                + png.toURI() + "\"}"));
        assertEquals(6, ((Bitmap) notification.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        // The loaded bitmap serves as both the big picture and the large icon.
        assertEquals(6, notification.getLargeIcon().getBitmap().getWidth());

        // Clearing first is required because receive stops polling as soon as any notification
        // exists. Otherwise it would return the old one before the worker posts.
        manager.cancelAll();
        // The missing file makes loadPicture catch an IOException and return null, so only the
        // text is posted, with no picture or large icon.
        notification = receive(push("{\"push_token\":\"t\",\"message\":\"still here\",\"big_picture_url\":\""
                + new File(folder.getRoot(), "missing.png").toURI() + "\"}"));
        assertEquals("still here", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertNull(notification.getLargeIcon());
    }

    @Test
    public void invalidPushesPostNothing() {
        // A missing logpush extra, malformed JSON and JSON without push_token must each be
        // rejected, so that LPReceiver returns before posting.
        send(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("jp.jaltetor.ghost"));
        send(push("{not json"));
        send(push("{\"message\":\"no token\"}"));

        assertEquals(0, notifications.size());
    }

    private Notification build(ApplicationInfo appInfo, String key, Object value) {
        // All three keys are cleared each time so that a case sees only the one key it sets.
        appInfo.metaData.remove(NotificationUtil.ICON_KEY);
        appInfo.metaData.remove(NotificationUtil.ALPHA_ONLY_ICON_KEY);
        appInfo.metaData.remove(NotificationUtil.ACCENT_COLOR_KEY);
        if (value instanceof Integer) {
            appInfo.metaData.putInt(key, (Integer) value);
        } else {
            appInfo.metaData.putString(key, (String) value);
        }
        Intent intent = push("{\"push_token\":\"t\",\"message\":\"m\"}");
        return NotificationUtil.buildNotification(app, intent, LPMessage.parse(intent), null);
    }

    @Test
    public void iconAndColorFollowMetaData() throws Exception {
        // This is the package manager's own ApplicationInfo, so the edits made here are what
        // NotificationUtil reads.
        ApplicationInfo appInfo = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // With no app icon, the app icon fallback cannot hide a key that was ignored.
        appInfo.icon = 0;
        int star = android.R.drawable.star_on;

        assertEquals(star, build(appInfo, NotificationUtil.ICON_KEY, star).getSmallIcon().getResId());
        // A string value is looked up as a drawable name, which gives R.drawable.app_icon.
        assertEquals(R.drawable.app_icon,
                build(appInfo, NotificationUtil.ICON_KEY, "app_icon").getSmallIcon().getResId());
        assertEquals(star, build(appInfo, NotificationUtil.ALPHA_ONLY_ICON_KEY, star).getSmallIcon().getResId());
        // The alpha-only icon is used at the default target SDK but skipped at 20. With no app
        // icon, sym_def_app_icon is what remains.
        appInfo.targetSdkVersion = 20;
        assertEquals(android.R.drawable.sym_def_app_icon,
                build(appInfo, NotificationUtil.ALPHA_ONLY_ICON_KEY, star).getSmallIcon().getResId());

        // An int color is used as is, a #RRGGBB string is parsed (here to 0xFFFF0000), and an
        // unparsable string gives COLOR_DEFAULT.
        assertEquals(0xFF112233, build(appInfo, NotificationUtil.ACCENT_COLOR_KEY, 0xFF112233).color);
        assertEquals(0xFFFF0000, build(appInfo, NotificationUtil.ACCENT_COLOR_KEY, "#FF0000").color);
        assertEquals(Notification.COLOR_DEFAULT, build(appInfo, NotificationUtil.ACCENT_COLOR_KEY, "red-ish").color);

        // Null meta-data must not fail; the small icon then falls back to the app's own icon.
        appInfo.metaData = null;
        appInfo.targetSdkVersion = 21;
        appInfo.icon = R.drawable.app_icon;
        Intent intent = push("{\"push_token\":\"t\",\"message\":\"m\"}");
        assertEquals(R.drawable.app_icon,
                NotificationUtil.buildNotification(app, intent, LPMessage.parse(intent), null).getSmallIcon().getResId());
    }
}
