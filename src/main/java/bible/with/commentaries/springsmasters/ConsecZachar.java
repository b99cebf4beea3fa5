/*
 * Posts the daily verse notification when the alarm fires and keeps the toolbar service alive.
 * onReceive reads the isUpgraded flag from PreferenceHelper's preferences and restarts the toolbar
 * service when isToolbarRunning says it is stopped. For action "1" it pulls a random verse from
 * DatabaseHelper. The verse is stored under "dailyVerse", packed into extras for AssyriaDistr, and
 * drawn into collapsed and expanded RemoteViews whose layout and icon depend on the API level.
 */
package bible.with.commentaries.springsmasters;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.R;
import bible.with.commentaries.rejoixrmkf.AssyriaDistr;
import bible.with.commentaries.whereasheigh.IbhsxMembers;
import bible.with.commentaries.whereasheigh.PreferenceHelper;
import bible.with.commentaries.whereasheigh.DatabaseHelper;

import java.util.ArrayList;

/**
 * Receiver for the daily verse alarm. Action "1" posts a verse notification, but only for upgraded
 * users. Action "2" only re-runs startToolbarService. Null or empty actions are ignored.
 */
public class ConsecZachar extends BroadcastReceiver {
    /**
     * Set again on every onReceive from the tworseFamilia resource. It is used both as the
     * builder's channel and as the id of the channel created on API 26 and later.
     */
    public String notificationChannelId;
    /**
     * Built in onReceive on API 21 and later. It is attached through setCustomBigContentView from
     * API 24, or assigned directly to bigContentView on API 22 and 23.
     */
    private RemoteViews expandedView;

    @Override
    public void onReceive(Context context, Intent intent) {

        String channel_id = context.getResources().getString(R.string.tworseFamilia);
        // The channel id is the first four characters of the tworseFamilia string. substring
        // throws if that resource is shorter than four characters. PushMessageHandler uses the whole
        // string, so the two classes register different channel ids.
        notificationChannelId = channel_id.substring(0, 4);

        String action = intent.getAction();

        if (action != null) {
            if (!action.equals("")) {
                PreferenceHelper helper = PreferenceHelper.INSTANCE;
                SharedPreferences prefs = helper.getPreferences(context);
                // isUpgraded defaults to false, so a device that never stored the flag gets no
                // verse notification.
                boolean isUpgraded = prefs.getBoolean("isUpgraded", false);

                // When isToolbarRunning reports false, startToolbarService is re-run on the application
                // context, whatever action arrived.
                if (!helper.isToolbarRunning(context)) {
                    Context appContext = PhilistWorsh.getAppContext();
                    helper.startToolbarService(appContext);
                }

                // For action "1" without the upgrade, this test fails and the else-if tests "2",
                // which also fails, so only the toolbar check above has run.
                if (action.equals("1") && isUpgraded) {

                    DatabaseHelper bDb = DatabaseHelper.getInstance(context);

                    // getRandomBless returns the verse as a list read by position. An empty list
                    // skips the whole notification.
                    bDb.acquireDatabase();
                    ArrayList<String> rand = bDb.getRandomBless();

                    if (rand.size() > 0) {

                        // Positions in the row are 0 verse number, 1 book id, 2 chapter number, 3
                        // book name and 4 verse text. parseInt throws NumberFormatException if a
                        // numeric field is not an integer.
                        String vText = rand.get(4);
                        String bName = rand.get(3);
                        int vNumber = Integer.parseInt(rand.get(0));
                        int cNumber = Integer.parseInt(rand.get(2));
                        int bID = Integer.parseInt(rand.get(1));
                        int ChapQuant = bDb.getChapterCount(bID);

                        // Summary line. For example, book John, chapter 3, verse 16 and text T
                        // give: John 3:16 "T".
                        String n_msg = bName + " " + cNumber + ":" + vNumber + " " + "\"" + vText + "\"";

                        // One background index serves both RemoteViews and is also sent to
                        // AssyriaDistr as the imgBg extra.
                        int imgBg = helper.getRandomBackground(context);

                        String title = context.getResources().getString(R.string.ibeersheBegin);
                        // Pipe-separated record:
                        // id|getBookNumberById|chapter|verse|imgBg|ChapQuant|name|text. The verse text
                        // goes last, so a reader splitting on "|" must treat everything after the
                        // seventh field as the text in case it contains pipes.
                        String msgData = bID
                                + "|"
                                + bDb.getBookNumberById(bID)
                                + "|"
                                + cNumber
                                + "|"
                                + vNumber
                                + "|"
                                + imgBg
                                + "|"
                                + ChapQuant
                                + "|"
                                + bName
                                + "|"
                                + vText;

                        // apply writes asynchronously. The record is stored before any
                        // notification work starts, so it is kept even if a later step throws.
                        prefs.edit().putString("dailyVerse", msgData).apply();

                        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Intent verseIntent = new Intent(context, AssyriaDistr.class);
                        verseIntent.putExtra("ChapQuant", ChapQuant);
                        verseIntent.putExtra("v_text", vText);
                        verseIntent.putExtra("b_name", bName);
                        verseIntent.putExtra("v_number", vNumber);
                        verseIntent.putExtra("c_number", cNumber);
                        verseIntent.putExtra("b_id", bID);
                        verseIntent.putExtra("imgBg", imgBg);
                        verseIntent.putExtra("from", "daily");
                        // Intent.filterEquals ignores extras but compares the action. A unique
                        // action therefore stops PendingIntent matching from returning an older
                        // intent that carries an earlier verse.
                        verseIntent.setAction(Long.toString(System.currentTimeMillis()));
                        Intent intentTap = new Intent(context, IbhsxMembers.class);
                        // NO_HISTORY drops IbhsxMembers from the back stack once the user leaves
                        // it.
                        intentTap.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intentTap.putExtra("Daily", 1);

                        PendingIntent versePendingIntent;
                        PendingIntent tapPendingIntent;

                        // From API 31 every PendingIntent must declare its mutability, so
                        // FLAG_IMMUTABLE is added there. FLAG_ONE_SHOT allows each intent to be
                        // sent once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            // Both request codes come from the millisecond clock cast to int. That
                            // keeps them distinct across days, though two made in the same
                            // millisecond can collide. tapPendingIntent (the tap intent to IbhsxMembers)
                            // is built but never attached to the notification.
                            versePendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), verseIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

                            tapPendingIntent = PendingIntent.getActivity(
                                    context, (int) System.currentTimeMillis(), intentTap,
                                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

                        } else {
                            versePendingIntent = PendingIntent.getActivity(
                                    context,
                                    (int) System.currentTimeMillis(), verseIntent,
                                    PendingIntent.FLAG_ONE_SHOT
                            );

                            tapPendingIntent = PendingIntent.getActivity(
                                    context,
                                    (int) System.currentTimeMillis(), intentTap,
                                    PendingIntent.FLAG_ONE_SHOT
                            );

                        }

                        NotificationManager notManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        // where_advocat stays the small icon only on API 31 and later. Older
                        // levels switch to ic_launcher.
                        int smallIcon = R.drawable.where_advocat;
                        int layoutID;

                        // Collapsed layout: prosper_beloved on API 31 and later, themsel_zechar on
                        // API 21 to 30, inhabit_despi below 21.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            layoutID = R.layout.prosper_beloved;
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 21
                            smallIcon = R.drawable.ic_launcher;
                            layoutID = R.layout.themsel_zechar;
                        } else {
                            smallIcon = R.drawable.ic_launcher;
                            layoutID = R.layout.inhabit_despi;
                        }

                        // Below API 21 no expanded view is built.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            expandedView = new RemoteViews(context.getPackageName(), R.layout.assyri_shaarai);
                            expandedView.setTextViewText(R.id.robeyeWrought, "\"" + vText + "\"");
                            String verse_ref = bName + " " + cNumber + ":" + vNumber;
                            expandedView.setTextViewText(R.id.wnojysArqpd, verse_ref);
                            // drawableToBitmap turns the chosen background into the Bitmap that
                            // setImageViewBitmap takes. The collapsed view repeats this
                            // conversion.
                            expandedView.setImageViewBitmap(R.id.xheavensImposs, helper.drawableToBitmap(helper.getBackgroundDrawable(context, imgBg)));
                        }

                        RemoteViews collapsedView = new RemoteViews(context.getPackageName(), layoutID);
                        // The collapsed text adds a " (+)" marker after the quoted verse, which
                        // the expanded view leaves out.
                        collapsedView.setTextViewText(R.id.robeyeWrought, "\"" + vText + "\"" + " (+)");
                        String verse_ref = bName + " " + cNumber + ":" + vNumber;
                        collapsedView.setTextViewText(R.id.wnojysArqpd, verse_ref);
                        collapsedView.setImageViewBitmap(R.id.xheavensImposs, helper.drawableToBitmap(helper.getBackgroundDrawable(context, imgBg)));

                        // PRIORITY_HIGH and the sound take effect below API 26. From API 26 the
                        // channel's importance governs instead.
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, notificationChannelId)
                                .setSmallIcon(smallIcon)
                                .setContentTitle(title)
                                .setContentText(n_msg)
                                .setAutoCancel(true)
                                .setContent(collapsedView)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setSound(uri);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //24
                            mBuilder.setCustomBigContentView(expandedView);
                        }
                        mBuilder.setContentIntent(versePendingIntent);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //26

                            int importance = NotificationManager.IMPORTANCE_HIGH;

                            // The channel is named after the package. Creating a channel whose id
                            // already exists keeps its original importance, so IMPORTANCE_HIGH
                            // applies only when the channel is first made.
                            NotificationChannel adminChannel = new NotificationChannel(notificationChannelId, context.getPackageName(), importance);
                            if (notManager != null) {
                                notManager.createNotificationChannel(adminChannel);
                            }
                            mBuilder.setChannelId(notificationChannelId);
                        }
                        Notification notification = mBuilder.build();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            notification.bigContentView = expandedView;
                        }

                        if (notManager != null) {
                            // The fixed id 3010 replaces any verse notification still showing.
                            notManager.notify(3010, notification);
                        }
                    }

                } else if (action.equals("2")) {
                    Context appContext = PhilistWorsh.getAppContext();
                    helper.startToolbarService(appContext);
                }
            }
        }
    }
}
