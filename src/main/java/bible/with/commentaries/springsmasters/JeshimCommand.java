/*
 * Restores the daily verse alarm after a broadcast that carries an action.
 */
package bible.with.commentaries.springsmasters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.whereasheigh.PreferenceHelper;

/**
 * Re-runs startToolbarService, then reschedules the daily verse alarm targeting ConsecZachar. It uses
 * the saved time and frequency, falling back to getDefaultAlarmHourMinute hour:minute and "day".
 */
public class JeshimCommand extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // verTime and verFreq come from the default shared preferences, the same store
        // PushMessageHandler reads them from.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String action = intent.getAction();

        if (action != null) {

            PreferenceHelper helper = PreferenceHelper.INSTANCE;

            Context appContext = PhilistWorsh.getAppContext();
            helper.startToolbarService(appContext);

            // The fallback time joins the two getDefaultAlarmHourMinute elements with ":" and no
            // padding. Elements 9 and 5 would give "9:5".
            String defTime = sp.getString("verTime", helper.getDefaultAlarmHourMinute()[0] + ":" + helper.getDefaultAlarmHourMinute()[1]);
            String frequency = sp.getString("verFreq", "day");
            // This builds the same "springsmasters.ConsecZachar" string that PushMessageHandler
            // hard-codes, but from the class, so a rename carries through.
            String className = "springsmasters." + ConsecZachar.class.getSimpleName();
            helper.scheduleAlarm(1, defTime, context, frequency, className, 1, "verTime");
        }
    }
}
