/*
 * Runs as a foreground service whose ongoing notification is a custom toolbar with six buttons,
 * each sending its own action to BattlGarde. onCreate and onStartCommand both call
 * startForegroundNotification. The foregroundStarted flag means setup is repeated only until
 * startForeground succeeds once. Each time setup runs, the service marks the toolbar as running in
 * PreferenceHelper and stops BehinHumbled. The flag is cleared on destroy and when the task is
 * removed.
 */
package bible.with.commentaries.whereasheigh;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bible.with.commentaries.GentileReigned;
import bible.with.commentaries.R;

public class HearkeXovbp extends Service {

    /**
     * Built from the package name in startForegroundNotification and read by
     * createNotificationChannel, so it must be set before the channel is created.
     */
    public String notificationChannelId;

    private final PreferenceHelper preferenceHelper = PreferenceHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    /**
     * Stays false if startForeground throws, so the next onStartCommand repeats the whole setup.
     */
    private boolean foregroundStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification(this);

        // A null intent means the system restarted the service after killing it. In that case it
        // asks not to be restarted again, while a normal start is sticky.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        } else {
            return Service.START_STICKY;
        }
    }

    private void startForegroundNotification(Context context){
        if(!foregroundStarted) {
            notificationChannelId = getPackageName() + ".toolbarService";
            createNotificationChannel();

            Intent intent = new Intent(context, GentileReigned.class);
            PendingIntent pIntent = null;
            RemoteViews remoteViewCollapsed;

            // The toolbar layout depends on the API level: one layout for Android 12 and up, one
            // for 5.0 to 11, and one for older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                remoteViewCollapsed = new RemoteViews(context.getPackageName(), R.layout.calle_sayin);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remoteViewCollapsed = new RemoteViews(context.getPackageName(), R.layout.sponge_herew);
            } else {
                remoteViewCollapsed = new RemoteViews(context.getPackageName(), R.layout.neverth_commend);
            }

            Intent intentToolBible = new Intent(this, BattlGarde.class);
            Intent intentToolFavorites = new Intent(this, BattlGarde.class);
            Intent intentToolNotes = new Intent(this, BattlGarde.class);
            Intent intentToolDaily = new Intent(this, BattlGarde.class);
            Intent intentToolRandom = new Intent(this, BattlGarde.class);
            Intent intentToolSettings = new Intent(this, BattlGarde.class);

            intentToolBible.setAction("Bible");
            intentToolFavorites.setAction("Favorites");
            intentToolNotes.setAction("Notes");
            intentToolDaily.setAction("Daily");
            intentToolRandom.setAction("Random");
            intentToolSettings.setAction("Settings");

            // Android 12 and up require an explicit mutability flag, so FLAG_MUTABLE is added
            // there. FLAG_UPDATE_CURRENT refreshes an existing PendingIntent that matches the same
            // request and intent.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;

            PendingIntent pIntentToolBible = PendingIntent.getService(this, 0, intentToolBible, flags);
            PendingIntent pIntentToolFavorites = PendingIntent.getService(this, 1, intentToolFavorites, flags);
            PendingIntent pIntentToolNotes = PendingIntent.getService(this, 2, intentToolNotes, flags);
            PendingIntent pIntentToolDaily = PendingIntent.getService(this, 3, intentToolDaily, flags);
            PendingIntent pIntentToolRandom = PendingIntent.getService(this, 4, intentToolRandom, flags);
            PendingIntent pIntentToolSettings = PendingIntent.getService(this, 5, intentToolSettings, flags);

            remoteViewCollapsed.setOnClickPendingIntent( R.id.hunrigZrnh, pIntentToolBible );
            remoteViewCollapsed.setOnClickPendingIntent( R.id.gspoonsLiars, pIntentToolFavorites );
            remoteViewCollapsed.setOnClickPendingIntent( R.id.espendEdom, pIntentToolNotes );
            remoteViewCollapsed.setOnClickPendingIntent( R.id.udczySongs, pIntentToolDaily );
            remoteViewCollapsed.setOnClickPendingIntent( R.id.nmajesLocusts, pIntentToolRandom );
            remoteViewCollapsed.setOnClickPendingIntent( R.id.rholydaTwcoa, pIntentToolSettings );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Tapping the notification body opens GentileReigned. The mutability flag is again
                // required from Android 12 on.
                pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            } else{
                pIntent = PendingIntent.getActivity(context, 0, intent, 0);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId)
                    .setContentTitle(getResources().getString(R.string.ibeersheBegin))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pIntent)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContent(remoteViewCollapsed)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.ibeersheBegin)))
                    .setContentIntent(pIntent);

            Notification notification = builder.build();
            // The same RemoteViews is reused as the expanded view, so the toolbar looks the same
            // when the notification is expanded.
            notification.bigContentView = remoteViewCollapsed;

            try {
                // A failure here is only logged. The service keeps running without foreground
                // status.
                startForeground(1, notification);
                foregroundStarted = true;
            } catch (Exception e){
                analytics.logEvent(context, "Tool service", "User country", "Error: " + e);
            }

            preferenceHelper.setToolbarRunning(getApplicationContext(), true);

            // Stops the BehinHumbled service, if it is running, once the toolbar has been set up.
            context.stopService(new Intent(this, BehinHumbled.class));
        }
    }

    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getPackageName() + ".service";
            // IMPORTANCE_LOW shows the notification without sound. Creating a channel whose id
            // already exists does not replace it, so repeated calls leave the first channel in
            // place.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(notificationChannelId, name, importance);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        preferenceHelper.setToolbarRunning(getApplicationContext(), false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        preferenceHelper.setToolbarRunning(getApplicationContext(), false);
        preferenceHelper.setActive(getApplicationContext(), false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
