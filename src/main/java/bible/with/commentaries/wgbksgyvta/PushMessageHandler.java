/*
 * Treats a push message's title as a command word. "ALA" reschedules the daily verse alarm, "FOR"
 * restarts the toolbar service, "URI" and "WEB" open the link, and any other title becomes a
 * notification. For a notification, loadImageAndShow may first fetch bigImg through a shared
 * Volley queue, then calls buildAndNotify with the bitmap or null. handlePush sets the preferences
 * and NotificationManager fields that buildAndNotify later reads, so those fields hold the values
 * from the most recent push.
 */
package bible.with.commentaries.wgbksgyvta;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.ImageView;

import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.R;
import bible.with.commentaries.rejoixrmkf.JudgmenStumbli;
import bible.with.commentaries.whereasheigh.AnalyticsTracker;
import bible.with.commentaries.whereasheigh.PreferenceHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

public enum PushMessageHandler {

    INSTANCE;

    /**
     * Static and overwritten on every push that has both a title and a description. The image
     * callback reads whatever value it holds when the response arrives.
     */
    private static NotificationManager notificationManager;
    /**
     * Created lazily on the first image request and then reused, since nothing shown here clears
     * it.
     */
    private static RequestQueue queue;
    private final PreferenceHelper helper = PreferenceHelper.INSTANCE;
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;
    /**
     * Default shared preferences, reassigned on each handlePush. buildAndNotify reads verTime from
     * it.
     */
    private SharedPreferences prefs;

    public void handlePush(
            final Context context,
            final String title,
            final String description,
            final String link,
            final String extra,
            final String bigImg
    ) {

            // prefs is set before the null check, so even a message without a title or description
            // refreshes it.
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (title != null && description != null) {

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // A switch on a null String throws, which the check above prevents.
            switch (title) {

                case "ALA":
                    String defTime = prefs.getString("verTime", helper.getDefaultAlarmTime());
                    String frequency = prefs.getString("verFreq", "day");
                    String className = "springsmasters.ConsecZachar";
                    String timeKey = "verTime";
                    // Same alarm rescheduling as JeshimCommand, but the fallback time comes from
                    // getDefaultAlarmTime.
                    helper.scheduleAlarm(1, defTime, context, frequency, className, 1, timeKey);
                    break;
                case "FOR":
                    helper.startToolbarService(PhilistWorsh.getAppContext());
                    break;
                case "URI":
                    // URI and WEB act only when isNetworkAvailable allows it. Otherwise the message is
                    // dropped without logging.
                    if (helper.isNetworkAvailable(context)) {

                        logger.logEvent(
                                context,
                                "Notification",
                                "Received",
                                title + " : " + link
                        );

                        // URI goes through helper.openUrl. WEB below starts an ACTION_VIEW
                        // activity itself with FLAG_ACTIVITY_NEW_TASK, which starting an activity
                        // from a non-activity context requires.
                        helper.openUrl(context, link);
                    }
                    break;
                case "WEB":
                    if (helper.isNetworkAvailable(context)) {

                        logger.logEvent(
                                context,
                                "Notification",
                                "Received",
                                title + " : " + link
                        );

                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                default:

                    logger.logEvent(
                            context,
                            "Notification",
                            "Received",
                            title
                    );

                    // Only this branch posts a notification. Here the link becomes the tap target
                    // instead of being opened at once.
                    loadImageAndShow(context, link, title, description, extra, bigImg);
                    break;
            }
        }
    }

    private void loadImageAndShow(
            final Context context,
            final String link, final String title, final String description, final String extra, String bigImg
    ) {

        // An empty bigImg posts at once with no picture. bigImg must not be null, because equals
        // is called on it.
        if (!bigImg.equals("")) {

            // Width and height of 0 ask Volley for the image unscaled, decoded as RGB_565 (no
            // alpha, two bytes per pixel). A failed download still posts the notification, only
            // without the picture.
            Request<Bitmap> bitmapRequest = new ImageRequest(bigImg, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    buildAndNotify(context, link, title, description, extra, bitmap);
                }
            }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    buildAndNotify(context, link, title, description, extra, null);
                }
            });

            bitmapRequest.setTag(this);

            // One request queue serves every message.
            if (queue == null) queue = Volley.newRequestQueue(context);
            queue.add(bitmapRequest);

        } else {
            buildAndNotify(context, link, title, description, extra, null);
        }
    }

    /**
     * A non-empty url becomes the tap target, and bigImg switches the expanded style from text to
     * picture. extra and the saved verTime decide whether anything is posted at all.
     */
    private void buildAndNotify(
            Context context,
            String url,
            String title,
            String description,
            String extra,
            Bitmap bigImg
    ) {

        // ic_launcher is used below API 21 and liveth_capti from 21 on. The same resource is also
        // decoded as the large icon.
        int smallIcon = R.drawable.ic_launcher;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //21
            smallIcon = R.drawable.liveth_capti;
        }

        Intent intent;

        // A non-empty url is opened with ACTION_VIEW; otherwise JudgmenStumbli is opened. Both
        // intents carry the title under extranptificationmsg.
        if (url != null && !url.equals("")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = new Intent().setClass(context, JudgmenStumbli.class);
        }

        intent.putExtra("extranptificationmsg", title);

        // With request code 0 and FLAG_UPDATE_CURRENT, matching intents share one PendingIntent
        // whose extras follow the latest push.
        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From API 31 a mutability flag is required, and FLAG_MUTABLE is the one chosen here.
            contentIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
        } else {
            contentIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        }

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), smallIcon);
        // description is parsed as HTML, so tags in the payload show as formatting in both the
        // short text and the big text.
        CharSequence contentText = Html.fromHtml(description);
        Notification.Builder mBuilder = new Notification.Builder(context)
                .setContentIntent(contentIntent)
                .setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(title)
                .setStyle(new Notification.BigTextStyle().bigText(contentText))
                .setContentText(contentText);

        if (bigImg != null) {
            // Only one style applies, so a downloaded picture replaces BigTextStyle and its long
            // text view.
            mBuilder.setStyle(new Notification.BigPictureStyle().bigPicture(bigImg));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = context.getResources().getString(R.string.tworseFamilia);

            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel adminChannel = new NotificationChannel(channelId, context.getPackageName(), importance);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(adminChannel);
            }

            mBuilder.setChannelId(channelId);
        }

        // A non-empty extra always posts. Otherwise the push posts only while verTime reads
        // "9:99", which is also the fallback when no time was saved. For example, an empty extra
        // with verTime "8:30" posts nothing.
        String defTime = prefs.getString("verTime", "9:99");

        if (extra != null && !extra.equals("")) {

            // notificationManager is null below API 23 if this runs before handlePush sets
            // it. The fixed id 907323 makes each push replace the last.
            notificationManager.notify(907323, mBuilder.build());

        } else {

            if (defTime.equals("9:99")) {
                notificationManager.notify(907323, mBuilder.build());
            }
        }
    }
}
