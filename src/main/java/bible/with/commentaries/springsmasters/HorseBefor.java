/*
 * Keeps the toolbar service running by starting it again on each broadcast that carries an action.
 */
package bible.with.commentaries.springsmasters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.whereasheigh.PreferenceHelper;

/**
 * Re-runs startToolbarService on the application context for any broadcast with a non-null action.
 */
public class HorseBefor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // Unlike ConsecZachar, this receiver does not call isToolbarRunning first, so the
            // start call is made every time.
            Context appContext = PhilistWorsh.getAppContext();
            PreferenceHelper.INSTANCE.startToolbarService(appContext);
        }
    }
}
