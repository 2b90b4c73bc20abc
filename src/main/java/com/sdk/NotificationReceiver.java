/*
 * Turns broadcast intents into a status-bar notification. onReceive reads a "msg" string and a
 * "local" flag, and only when the flag is true hands the text to SendLocalMessage, which uses the
 * app's own label and icon. shownotification builds a similar notification from resource values
 * but is not called from this class. Both builders post under id 0, so a new notification replaces
 * the previous one, and tapping it opens the app's launch activity and dismisses it.
 */
package com.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.jaltetor.ghost.R;

public class NotificationReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        String msg = intent.getStringExtra("msg");
        // "local" defaults to false when the extra is absent, so an intent without it posts
        // nothing.
        boolean isLocal = intent.getBooleanExtra("local", false);
        
        if(isLocal){
            
            SendLocalMessage(msg, context);
        }
         
             
    }

    public void shownotification(Context ctx, String text){
        
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
        
        String tickerString = ctx.getString(R.integer.google_play_services_version);
        // The ticker is the resource string, a newline, then the caller's text.
        tickerString = tickerString + "\n" + text;        
      
        Notification buildnotification = new Notification();        
        buildnotification.icon = R.drawable.app_icon;
        buildnotification.tickerText =tickerString;
        buildnotification.when = System.currentTimeMillis();
        
        Intent notificationintent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getApplicationInfo().packageName);        
        
        // Request code 0 with no flags lets the system reuse an existing PendingIntent for the
        // same launch intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, notificationintent, 0);
        buildnotification.extras.putCharSequence(Notification.EXTRA_TITLE, ctx.getString(R.integer.google_play_services_version));
        buildnotification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
        buildnotification.contentIntent = pendingIntent;
        buildnotification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        // Uses the same id 0 as SendLocalMessage, so whichever runs last replaces the other.
        notificationManager.notify(0, buildnotification);
    }
    

    void SendLocalMessage(String msg, Context ctx){
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
        
        
        Notification buildnotification = new Notification();
        // The app label is loaded through the PackageManager and cast to String; for a label
        // "MyApp" and msg "Hi", the ticker becomes "MyApp\nHi".
        String tickerString = (String) ctx.getApplicationInfo().loadLabel(ctx.getPackageManager());
        tickerString = tickerString+"\n"+msg;
        // The small icon is the application's launcher icon resource id.
        buildnotification.icon = ctx.getApplicationInfo().icon;
        buildnotification.tickerText = tickerString;
         
        Intent notificationintent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getApplicationInfo().packageName);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, notificationintent, 0);
         
        // Title and text go into the extras bundle directly because the notification is built
        // without a builder.
        buildnotification.extras.putCharSequence(Notification.EXTRA_TITLE, ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
        buildnotification.extras.putCharSequence(Notification.EXTRA_TEXT, msg);
        buildnotification.contentIntent = pendingIntent;
        
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        buildnotification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        notificationManager.notify(0, buildnotification);
        
    }
      

}
