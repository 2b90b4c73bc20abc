package jp.jaltetor.ghost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sdk.NotificationReceiver;
import com.sdk.sdkmanager.SDKTool;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start: does the host's part only, as the game, its engine and the push service would, and
 * prints what the app did. Run by README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void printNotifications() {
        // Every posted notification is listed after each step, so a replaced one shows as gone.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void run() throws ReflectiveOperationException {
        // The game's local notification, then its script's call.
        broadcast(new Intent(app, NotificationReceiver.class).putExtra("msg", "Your ghosts miss you")
                .putExtra("local", true));
        printNotifications();
        // This takes the local notification's slot and replaces it.
        new NotificationReceiver().shownotification(app, "Stage 3 cleared");
        printNotifications();

        // The engine reaches SDKTool's package-private methods as JNI does; /sdcard stands in for
        // the device's storage.
        ShadowStatFs.registerStats("/sdcard", 1000000, 800000, 600000);
        Method readFreeSpace = SDKTool.class.getDeclaredMethod("readFreeSpace", String.class);
        Method openURL = SDKTool.class.getDeclaredMethod("OpenURL", String.class, Context.class);
        // These methods are package-private and this class is in another package. Reflection needs
        // setAccessible before invoke.
        readFreeSpace.setAccessible(true);
        openURL.setAccessible(true);
        System.out.println("Free space: " + readFreeSpace.invoke(new SDKTool(), "/sdcard") + " bytes");
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        openURL.invoke(new SDKTool(), "https://example.com/ghost", activity);
        // getNextStartedActivity takes the intent off the queue, so a second call would not see it
        // again.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("Started: " + started.getAction() + " " + started.getDataString());

        // A push as the push service delivers it.
        broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("jp.jaltetor.ghost")
                .putExtra("logpush", "{\"push_token\":\"token-1\",\"message\":\"A new ghost appeared\"}"));
        // This push has no big picture, so LPReceiver posts on the main thread and the idle above
        // is enough.
        printNotifications();
    }
}
