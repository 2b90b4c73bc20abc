package net.nortavan.logpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The library's start: Android calls it with each GCM push. A valid message is posted as the
 * notification that NotificationUtil builds; its big picture is loaded off the main thread.
 */
public class LPReceiver extends BroadcastReceiver {
    private static final String TAG = LPReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final LPMessage data = LPMessage.parse(intent);
        if (data == null) {
            return;
        }
        if (data.getBigPictureUrl() == null) {
            NotificationUtil.notify(context, NotificationUtil.buildNotification(context, intent, data, null));
            return;
        }
        // goAsync keeps the broadcast alive after onReceive returns, so the worker can still post.
        // Each result must be finished exactly once, after the notify.
        final PendingResult result = goAsync();
        // The picture is fetched on a new thread because a network read on the main thread throws
        // NetworkOnMainThreadException.
        new Thread(() -> {
            Bitmap picture = loadPicture(data.getBigPictureUrl());
            NotificationUtil.notify(context, NotificationUtil.buildNotification(context, intent, data, picture));
            result.finish();
        }).start();
    }

    /**
     * Returns null when the picture can't be loaded, so the text notification is posted alone.
     */
    private static Bitmap loadPicture(String url) {
        // A malformed or unknown-scheme URL throws MalformedURLException, an IOException, so it
        // also ends in null. If decodeStream cannot decode the bytes, it gives null too.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.lib.d(TAG, "Failed to load " + url, e);
            return null;
        }
    }
}
