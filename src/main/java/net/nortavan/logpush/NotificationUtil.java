/*
 * Builds and posts the notification for an LPMessage. buildNotification fetches the app's
 * ApplicationInfo with meta-data once, derives the small icon, title and optional accent color
 * from it, then attaches a PendingIntent to the launch activity and picks a big-text or
 * big-picture style. notify posts the result under a fixed id, so each new push replaces the last.
 * The icon and color can be overridden through the manifest meta-data keys declared at the bottom,
 * whose values may be resource ids or resource names.
 */
package net.nortavan.logpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import lombok.NonNull;

class NotificationUtil {
    /**
     * Precedence runs from lowest to highest: the platform default icon, the app icon, the
     * ICON_KEY meta-data, and then, on Lollipop or later with a Lollipop or later target, the
     * ALPHA_ONLY_ICON_KEY meta-data or else a resource named lp_ic_alpha_only. For example, with
     * no meta-data but an lp_ic_alpha_only mipmap on such a device, that mipmap wins. A null
     * appInfo yields DEFAULT_ICON.
     */
    private static int getIcon(ApplicationInfo appInfo, @NonNull Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        int icon = DEFAULT_ICON;
        if (appInfo != null) {
            Resources res = context.getResources();
            // Bundle.EMPTY lets both lookups run when the manifest declares no meta-data, since
            // getResourceIdFromMetaData rejects a null bundle.
            Bundle metaData = (appInfo.metaData != null) ? appInfo.metaData : Bundle.EMPTY;
            int metaIcon = getResourceIdFromMetaData(metaData, appInfo.packageName, res, ICON_DEF_TYPES,
                    ICON_KEY);
            if (metaIcon != NO_RESOURCE) {
                icon = metaIcon;
            } else {
                if (appInfo.icon != NO_RESOURCE) {
                    icon = appInfo.icon;
                }
            }
            // Both the device and the app's target SDK must be API 21 or higher before the
            // alpha-only icon is used.
            boolean alphaSupported = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    && (appInfo.targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP);
            if (alphaSupported) {
                int metaAlphaOnlyIcon = getResourceIdFromMetaData(metaData, appInfo.packageName, res,
                        ICON_DEF_TYPES, ALPHA_ONLY_ICON_KEY);
                if (metaAlphaOnlyIcon != NO_RESOURCE) {
                    icon = metaAlphaOnlyIcon;
                } else {
                    int resId = findIdentifier(res, DEFAULT_ALPHA_ONLY_RESOURCE, ICON_DEF_TYPES, appInfo.packageName);
                    if (resId != NO_RESOURCE) {
                        icon = resId;
                    }
                }
            }
        }
        return icon;
    }

    /**
     * Meta-data may hold an Integer, used as is, or a String such as "#FF0000", which
     * Color.parseColor converts. An unparseable string, any other type or a missing key returns
     * null, and the builder then sets no color.
     */
    private static Integer getAccentColor(ApplicationInfo appInfo) {
        Integer accentColor = null;
        if ((appInfo != null) && (appInfo.metaData != null) && appInfo.metaData.containsKey(ACCENT_COLOR_KEY)) {
            Object rawColor = appInfo.metaData.get(ACCENT_COLOR_KEY);
            if (rawColor instanceof Integer) {
                accentColor = (Integer) rawColor;
            } else if (rawColor instanceof String) {
                try {
                    accentColor = Color.parseColor((String) rawColor);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return accentColor;
    }

    /**
     * Returns null when the package has no launch activity; the caller then builds a notification
     * without a content intent.
     */
    private static PendingIntent createPendingIntent(final @NonNull Context context, final Intent bundleIntent) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        PendingIntent result = null;
        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();
        Intent appIntent = pm.getLaunchIntentForPackage(packageName);
        if (appIntent != null) {
            // Copies every extra of the received intent, including "logpush", onto the launch
            // intent so the opened activity receives the push payload.
            appIntent.putExtras(bundleIntent);
            // FLAG_UPDATE_CURRENT with the fixed request code keeps one PendingIntent whose extras
            // are overwritten by the latest push.
            PendingIntent pi = PendingIntent.getActivity(context, NOTIFICATION_ID, appIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            if (pi != null) {
                result = pi;
            }
        } else {
            Logger.user.e(TAG, "getLaunchIntentForPackage(" + packageName
                    + ") returns null. Please set a main activity for android.intent.category.INFO or android.intent.category.LAUNCHER in AndroidManifest.xml.");
        }
        return result;
    }

    /**
     * Falls back to an empty title when appInfo or its label is null.
     */
    private static CharSequence getTitle(@NonNull PackageManager pm, ApplicationInfo appInfo) {
        if (pm == null) {
            throw new NullPointerException("manager");
        }
        CharSequence title = "";
        if (appInfo != null) {
            CharSequence label = pm.getApplicationLabel(appInfo);
            if (label != null) {
                title = label;
            }
        }
        return title;
    }

    /**
     * Tries each type in array order and returns the first match, so with ICON_DEF_TYPES a mipmap
     * shadows a drawable of the same name. getIdentifier returns 0 when nothing matches, which
     * equals NO_RESOURCE.
     */
    private static int findIdentifier(@NonNull Resources res, @NonNull String name, @NonNull String[] defTypes,
            @NonNull String defPackage) {
        if (res == null) {
            throw new NullPointerException("resources");
        }
        if (name == null) {
            throw new NullPointerException("name");
        }
        if (defTypes == null) {
            throw new NullPointerException("defTypes");
        }
        if (defPackage == null) {
            throw new NullPointerException("defPackage");
        }
        for (String defType : defTypes) {
            int id = res.getIdentifier(name, defType, defPackage);
            if (id != NO_RESOURCE) {
                return id;
            }
        }
        return NO_RESOURCE;
    }

    /**
     * An Integer value, which is how a manifest resource reference arrives, is used directly. A
     * String is treated as a resource name and searched in defPackage. A missing key or any other
     * type yields NO_RESOURCE.
     */
    private static int getResourceIdFromMetaData(@NonNull Bundle metaData, @NonNull String defPackage,
            @NonNull Resources res, @NonNull String[] defTypes, @NonNull String metaDataKey) {
        if (metaData == null) {
            throw new NullPointerException("metaData");
        }
        if (defPackage == null) {
            throw new NullPointerException("packageName");
        }
        if (res == null) {
            throw new NullPointerException("resources");
        }
        if (defTypes == null) {
            throw new NullPointerException("defTypes");
        }
        if (metaDataKey == null) {
            throw new NullPointerException("metaDataKey");
        }
        int resId = NO_RESOURCE;
        Object rawVal = metaData.get(metaDataKey);
        if (rawVal instanceof Integer) {
            resId = (Integer) rawVal;
        } else if (rawVal instanceof String) {
            resId = findIdentifier(res, (String) rawVal, defTypes, defPackage);
        }
        return resId;
    }

    /**
     * context, intent and data must be non-null; largeIcon is optional and selects the style.
     */
    static Notification buildNotification(final @NonNull Context context, @NonNull Intent intent,
            final @NonNull LPMessage data, Bitmap largeIcon) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (intent == null) {
            throw new NullPointerException("intent");
        }
        if (data == null) {
            throw new NullPointerException("message");
        }
        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();
        ApplicationInfo appInfo = null;
        // If the lookup fails, appInfo stays null, which gives the default icon, an empty title
        // and no accent color.
        try {
            appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.lib.d(TAG, "Can't get ApplicationInfo", e);
        }
        final int icon = NotificationUtil.getIcon(appInfo, context);
        CharSequence title = getTitle(pm, appInfo);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // DEFAULT_ALL requests the default sound, vibration and lights, and the default
        // notification sound URI is also set explicitly.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_ALL).setSmallIcon(icon).setContentTitle(title)
                .setContentText(data.getMessage()).setTicker(data.getMessage()).setAutoCancel(true)
                .setSound(soundUri);
        Integer accentColor = NotificationUtil.getAccentColor(appInfo);
        if (accentColor != null) {
            notificationBuilder.setColor(accentColor);
        }
        PendingIntent contentIntent = NotificationUtil.createPendingIntent(context, intent);
        if (contentIntent != null) {
            notificationBuilder.setContentIntent(contentIntent);
        }
        // Without a bitmap, the full message expands as big text under the app title. With one,
        // the bitmap is shown as the big picture with the message as its summary, and it is also
        // used as the large icon.
        if (largeIcon == null) {
            notificationBuilder.setStyle(
                    new NotificationCompat.BigTextStyle().bigText(data.getMessage()).setBigContentTitle(title));
        } else {
            notificationBuilder
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeIcon)
                            .setSummaryText(data.getMessage()))
                    .setLargeIcon(largeIcon);
        }
        return notificationBuilder.build();
    }

    /**
     * RuntimeExceptions from posting are caught and logged, and a missing NotificationManager only
     * logs a warning, so the caller never sees a failure.
     */
    static void notify(final @NonNull Context context, Notification notification) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            try {
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            } catch (RuntimeException e) {
                Logger.user.e(TAG, e);
            }
        } else {
            Logger.user.w(TAG, "Failed to get NotificationManager");
        }
    }

    /**
     * Order matters: findIdentifier searches mipmap before drawable.
     */
    public static final String[] ICON_DEF_TYPES = new String[] { "mipmap", "drawable" };
    public static final String DEFAULT_ALPHA_ONLY_RESOURCE = "lp_ic_alpha_only";
    public static final String ALPHA_ONLY_ICON_KEY = "net.nortavan.logpush.icon.alphaOnly";
    public static final String ACCENT_COLOR_KEY = "net.nortavan.logpush.accent.color";
    public static final String ICON_KEY = "net.nortavan.logpush.icon";
    public static final int DEFAULT_ICON = android.R.drawable.sym_def_app_icon;
    /**
     * Resource id 0 means "not found", matching what getIdentifier returns and what an unset
     * appInfo.icon holds.
     */
    public static final int NO_RESOURCE = 0;
    /**
     * Serves as both the PendingIntent request code and the notification id, so every push
     * replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 0;

    private static final String TAG = NotificationUtil.class.getSimpleName();
}
