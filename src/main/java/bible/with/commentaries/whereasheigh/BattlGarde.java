/*
 * Handles taps on the notification toolbar buttons. Each tap arrives as an intent whose action
 * names the button, and the service turns it into an activity launch on its worker thread. The
 * action is logged and stored in preferences under ExtraData before routing. When the app is not
 * active and the splash is enabled, every action goes to JudgmenStumbli with the action as an
 * extra. Otherwise the action selects the target screen, and an unknown action launches nothing.
 */
package bible.with.commentaries.whereasheigh;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import bible.with.commentaries.GentileReigned;
import bible.with.commentaries.rejoixrmkf.AssyriaDistr;
import bible.with.commentaries.rejoixrmkf.GathereThirty;
import bible.with.commentaries.rejoixrmkf.JudgmenStumbli;
import bible.with.commentaries.rejoixrmkf.SixteeBitter;

import java.util.ArrayList;

public class BattlGarde extends IntentService {

    private final PreferenceHelper preferenceHelper = PreferenceHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    public BattlGarde() {
        // The string only names the worker thread.
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        final Context context = getApplicationContext();

        // Below Android 12 the notification shade is collapsed so the opened screen is visible.
        // From Android 12 on, apps may no longer send this broadcast, so the step is skipped.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e){
                analytics.logEvent(context, "Tool service", "Close notification", "Error: " + e);
            }
        }

        String action = null;
        Intent newIntent;
        if(intent != null) {
            action = intent.getAction();
            analytics.logEvent(context, "Toolbar", "Action", action);
        }

        // A null action is written too, and SharedPreferences treats a null string as removing the
        // key.
        preferenceHelper.getPreferences(context).edit().putString("ExtraData", action).apply();

        if(action != null){
            if(!preferenceHelper.isActive(context) && preferenceHelper.isSplashEnabled(context)){
                newIntent = new Intent(context, JudgmenStumbli.class);
                newIntent.putExtra("Action", action);
            } else {
                switch (action) {
                    case "Settings":
                        newIntent = new Intent(context, SanctAbsent.class);
                        break;
                    case "Notes":
                        newIntent = new Intent(context, SixteeBitter.class);
                        break;
                    case "Favorites":
                        newIntent = new Intent(context, GathereThirty.class);
                        break;
                    case "Daily":
                        newIntent = new Intent(context, AssyriaDistr.class);

                        // The list is read by position: 0 chapter count, 1 text, 2 book id, 3 book
                        // name, 4 verse number, 5 chapter number and 7 background image. The
                        // numeric entries must parse as ints, otherwise the service throws. An
                        // empty list still opens the screen, only without extras.
                        ArrayList<String> verseSet = preferenceHelper.getDailyVerse(context);
                        if( verseSet.size() > 0 ) {

                            int chapQuant = Integer.parseInt(verseSet.get(0));
                            String verseText = verseSet.get(1);
                            int bookId = Integer.parseInt(( verseSet.get(2)) );
                            String bookName = verseSet.get(3);
                            int verseNumber = Integer.parseInt(( verseSet.get(4)) );
                            int chapNumber = Integer.parseInt(( verseSet.get(5)) );
                            int imgBg = Integer.parseInt(( verseSet.get(7)) );

                            newIntent.putExtra("ChapQuant", chapQuant);
                            newIntent.putExtra("v_text", verseText);
                            newIntent.putExtra("b_name", bookName);
                            newIntent.putExtra("v_number", verseNumber);
                            newIntent.putExtra("c_number", chapNumber);
                            newIntent.putExtra("b_id", bookId);
                            newIntent.putExtra("imgBg", imgBg);
                            newIntent.putExtra("from", "daily");
                        }
                        break;
                    case "Random":
                        newIntent = new Intent(context, AssyriaDistr.class);
                        break;
                    case "Bible":
                        newIntent = new Intent(context, GentileReigned.class);
                        break;
                    default:
                        newIntent = null;
                        break;
                }
            }

            if (newIntent != null) {
                // NEW_TASK is required to start an activity from a service. CLEAR_TOP closes any
                // activities above an existing instance of the target.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newIntent);
            }
        }
    }

}
