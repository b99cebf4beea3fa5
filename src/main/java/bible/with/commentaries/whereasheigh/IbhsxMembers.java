/*
 * Applies the saved night mode from the "modType" preference, logs the open and forwards to
 * SanctAbsent with NO_HISTORY, so that screen is not kept on the back stack. This activity stays
 * until back finishes it.
 */
package bible.with.commentaries.whereasheigh;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import bible.with.commentaries.BaseActivity;

public class IbhsxMembers extends BaseActivity {

	int nightMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		nightMode = preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);

        AppCompatDelegate.setDefaultNightMode(nightMode);

		AnalyticsTracker.INSTANCE.logEvent(this, "Settings","Open", "From notification");
		Intent newIntent = new Intent(this, SanctAbsent.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(newIntent);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
