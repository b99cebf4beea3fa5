/*
 * Delegates each broadcast to PreferenceHelper and keeps no state of its own.
 */
package bible.with.commentaries.springsmasters;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bible.with.commentaries.whereasheigh.PreferenceHelper;

/**
 * Hands every broadcast to handleCallStateChange without checking the action.
 */
public class TrustePresent extends BroadcastReceiver {

    private final PreferenceHelper helper = PreferenceHelper.INSTANCE;

    /**
     * Silences the lint warning for receivers that do not check the intent action.
     */
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        helper.handleCallStateChange(context);
    }
}
