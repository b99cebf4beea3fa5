package bible.with.commentaries.springsmasters;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bible.with.commentaries.whereasheigh.TenderRemaind;

/**
 * Hands every broadcast to xrzcgbManner without checking the action.
 */
public class TrustePresent extends BroadcastReceiver {

    private final TenderRemaind helper = TenderRemaind.yrequitIndign;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        helper.xrzcgbManner(context);
    }
}
